/*
 * Rebuilds a ProcessResult from a Parcel by reading path, message, status and errorCode in that
 * order, which must be the order they were written in; kinds other than 15 yield null.
 */
package app.multifile.ui;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable creator chosen by kind: 15 reads a ProcessResult (path, message, status, errorCode). */
@SuppressWarnings("rawtypes")
public final class ProcessResultCreator implements Parcelable.Creator {
    public final int kind;

    public ProcessResultCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (kind) {
            case 15:
                ProcessResult result = new ProcessResult();
                result.path = in.readString();
                result.message = in.readString();
                result.status = in.readInt();
                result.errorCode = in.readInt();
                return result;
            default:
                return null;
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is a ProcessResult array whatever the kind.
        return new ProcessResult[size];
    }
}
