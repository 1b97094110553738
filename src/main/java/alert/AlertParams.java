package alert;

import android.content.DialogInterface;

/**
 * What an AlertBuilder shows: a title and a list of items with their click listener.
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence[] items;
    public DialogInterface.OnClickListener onClickListener;
}
