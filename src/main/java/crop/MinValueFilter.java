package crop;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses an edit that would leave a number below min (or no number) in the field; an empty field is let be. */
public final class MinValueFilter implements InputFilter {
    public final int min;

    public MinValueFilter(int min) {
        this.min = min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            if (text.isEmpty() || Integer.parseInt(text) >= min) {
                return null;
            }
        } catch (NumberFormatException ignore) {
            // no number: refused below
        }
        return dest.subSequence(dstart, dend);
    }
}
