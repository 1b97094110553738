package androidx.activity.result;

import android.os.Parcel;
import android.os.Parcelable;

import app.multifile.ui.ProcessResult;

/** Parcelable creator chosen by kind: 15 reads a ProcessResult (path, message, status, errorCode). */
@SuppressWarnings("rawtypes")
public final class a_2 implements Parcelable.Creator {
    public final int kind;

    public a_2(int kind) {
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
        return new ProcessResult[size];
    }
}
