/*
 * A per-image failure record that can be parcelled; the two-argument constructor sets status -1,
 * the value ResizeTask collects into the failure list.
 */
package app.multifile.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProcessResult implements Parcelable {

    public String path;
    public String message;
    public int status;
    public int errorCode = 0;

    public ProcessResult(String path, String message) {
        this.path = path;
        this.message = message;
        this.status = -1;
    }

    public ProcessResult() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.message);
        dest.writeInt(this.status);
        dest.writeInt(this.errorCode);
    }

    public static final Creator<ProcessResult> CREATOR = new ProcessResultCreator(15);
}
