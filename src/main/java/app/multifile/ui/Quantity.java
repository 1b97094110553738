/*
 * Number with an optional unit or replacement text, which toString turns into display text.
 */
package app.multifile.ui;

public final class Quantity {
    public int value;
    public String unit;
    public String text;

    public Quantity(int value, String text) {
        this.unit = "";
        this.value = value;
        this.text = text;
    }

    public Quantity(int value, int unitCode) {
        this.text = "";
        this.value = value;
        this.unit = "px";
    }

    public Quantity(int value) {
        this.text = "";
        this.unit = "";
        this.value = value;
    }

    public Quantity() {
    }

    @Override
    public final String toString() {
        String unit = this.unit;
        String text = this.text;
        int value = this.value;
        // Text wins unless value is nonzero and text is empty. Quantity(800, 0) gives "800 px",
        // Quantity(5) gives "5", and Quantity(0) gives the empty text.
        if (value != 0 && text.length() <= 0) {
            if (unit.length() > 0) {
                return value + " " + unit;
            }
            return "" + value;
        }
        return text;
    }
}
