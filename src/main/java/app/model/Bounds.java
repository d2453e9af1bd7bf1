/*
 * Holds a mutable left and top integer pair with getters, alongside two public integer constants.
 */
package app.model;

public class Bounds {
    public static final int BASE_YEAR = 2009;
    public static final int DEFAULT_LIMIT = 5;
    public int left;
    public int top;

    public Bounds(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }
}
