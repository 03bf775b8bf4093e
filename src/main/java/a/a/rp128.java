/*
 * One static identity function, so a null argument comes back as null.
 */
package a.a;

public class rp128 {
    // Nothing is decoded: the hidden string is given back as it is.
    public static String u(String hidden) {
        return hidden;
    }
}
