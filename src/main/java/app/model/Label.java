/*
 * Holds a single mutable label string with a getter.
 */
package app.model;

public class Label {

    public String label;

    public Label(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
