/*
 * An identity function: decode returns its argument, null included.
 */
package app;

public class StringHelper {
    // The strings that this source hides stay hidden: nothing is decoded.
    public static String decode(String hidden) {
        return hidden;
    }
}
