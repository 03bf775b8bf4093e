/*
 * Two static getters, each returning a constant and reading no state.
 */
package a.a;

// The expected package name and app label, hidden in this source and left blank.
public class rp {
    public static String rppack() {
        return "";
    }

    public static String rpname() {
        return "";
    }
}
