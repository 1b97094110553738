/*
 * Handles the three buttons of the batch result screen. Action 0 closes the activity, and action 1
 * shares every result URI through a chooser; any exception while starting the share is reported
 * with a toast. Any other action asks for confirmation before deleting the results, and the
 * dialog's Yes button hands the ResultScreen to DialogClickHandler mode 1.
 */
package app.multifile.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import dialogs.DialogButtonListener;
import app.editor.DialogClickHandler;

import com.pelnolin.photoresizerhd.R;

import java.io.File;

public final class ResultButtonListener implements View.OnClickListener {
    public final int action;
    public final ResultScreen screen;

    public ResultButtonListener(ResultScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.screen.state.activity.finish();
                return;
            case 1:
                try {
                    if (screen.state.activity != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("image/*");
                        // The whole result list goes into EXTRA_STREAM, as ACTION_SEND_MULTIPLE
                        // takes a list of streams.
                        intent.putExtra(Intent.EXTRA_STREAM, screen.state.resultUris);
                        screen.state.activity.startActivity(Intent.createChooser(intent, "Share Images"));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (screen.state.activity != null) {
                        Toast.makeText(screen.state.activity.getApplicationContext(), R.string.image_share_failed, Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                }
            default:
                // Nothing happens when there are no results, so the dialog never offers to delete
                // 0 files.
                if (screen.state.resultUris != null && !screen.state.resultUris.isEmpty()) {
                    // All results are written to the same folder; show it from the first one
                    Uri uri = (Uri) screen.state.resultUris.get(0);
                    // The URI path is treated as a file path, e.g. /sdcard/Pictures/out/a.jpg
                    // gives /sdcard/Pictures/out.
                    String path = new File(uri.getPath()).getParentFile().getPath();
                    int size = screen.state.resultUris.size();
                    AlertDialog.Builder builder = new AlertDialog.Builder(screen.state.activity);
                    builder.setMessage("Are you sure you want to delete " + size + " files from directory: " + path);
                    builder.setPositiveButton("Yes", new DialogClickHandler(1, screen));
                    builder.setNegativeButton("No", new DialogButtonListener(10));
                    builder.create().show();
                    return;
                }
                return;
        }
    }
}
