/*
 * Saved view state that adds one checked flag to the base state, stored as an int after whatever
 * the base class writes.
 */
package app.button;

import android.os.Parcel;
import android.os.Parcelable;

import savedstate.SavedStateBase;
import widgets.StateCreator;

public final class CheckedSavedState extends SavedStateBase {

    public static final Parcelable.Creator<CheckedSavedState> CREATOR = new StateCreator(5);

    public boolean checked;

    public CheckedSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        if (loader == null) {
            CheckedSavedState.class.getClassLoader();
        }
        // Read after the base state, matching the order writeToParcel uses; 1 means checked and
        // any other value unchecked.
        checked = source.readInt() == 1;
    }

    public CheckedSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checked ? 1 : 0);
    }
}
