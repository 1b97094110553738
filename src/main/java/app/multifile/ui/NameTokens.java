package app.multifile.ui;

import android.app.Activity;

import common.SelectableHolder;

/**
 * The tokens of the output name template, each a SelectableHolder with its regex pattern: the file
 * name, the number, the number in two digits and in three.
 */
public final class NameTokens {
    public SelectableHolder fileName;
    public SelectableHolder number;
    public SelectableHolder twoDigitNumber;
    public SelectableHolder threeDigitNumber;

    public NameTokens(Activity activity) {
        fileName = token(activity, "#filename#", "File name");
        number = token(activity, "#n#", "Number");
        twoDigitNumber = token(activity, "#nn#", "Number, 2 digits");
        threeDigitNumber = token(activity, "#nnn#", "Number, 3 digits");
    }

    private static SelectableHolder token(Activity activity, String pattern, String caption) {
        SelectableHolder holder = new SelectableHolder(activity, 0, pattern + " - " + caption);
        holder.pattern = pattern;
        return holder;
    }
}
