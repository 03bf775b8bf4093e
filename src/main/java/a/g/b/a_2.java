package a.g.b;

import android.content.Context;

public class a_2 {
    // The colour of a colour resource.
    public static int a(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
