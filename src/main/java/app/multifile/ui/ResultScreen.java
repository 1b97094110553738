/*
 * Builds the end-of-batch screen from the BatchController. It counts failures with status -1 and
 * error code 4, sets the visibility of the share button and result section, writes a summary of
 * processed files and total sizes, and wires the exit, share and delete buttons to
 * ResultButtonListener. bind must run before any button or item click, since those read the
 * controller it stores. As an item click listener, it opens a directory chooser named after the
 * app with request code 2211 for the activity's result handling.
 */
package app.multifile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.R;

import java.util.ArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

public final class ResultScreen implements ItemClickListener {
    public BatchController state;

    public void bind(BatchController controller) {
        this.state = controller;
        Activity activity = controller.activity;
        activity.setContentView(R.layout.activity_multiple_end);
        View view = activity.findViewById(R.id.resizedFilesSection);
        Button shareBtn = activity.findViewById(R.id.buttonShare);
        
        // Count files that were skipped because they became too small after cropping
        ArrayList<ProcessResult> results = controller.failures;
        int errorsTooSmall = 0;
        if (results != null) {
            for (ProcessResult err : results) {
                if (err.status == -1 && err.errorCode == 4) {
                    errorsTooSmall++;
                }
            }
        }
        
        // This check hides share when there is nothing to report. The next check decides on
        // results alone, so share is visible only when result URIs exist.
        if ((controller.resultUris == null || controller.resultUris.isEmpty()) && errorsTooSmall == 0) {
            shareBtn.setVisibility(View.GONE);
        }
        
        if (controller.resultUris != null && !controller.resultUris.isEmpty()) {
            view.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
        } else {
            shareBtn.setVisibility(View.GONE);
        }
        
        ((TextView) activity.findViewById(R.id.textTitle)).setText(R.string.app_name);
        TextView textView = activity.findViewById(R.id.textSelectedFilesNo2);
        
        if (controller.resultUris != null) {
            // Byte totals are shown in kB, e.g. 2560000 bytes appear as 2500kB.
            textView.setText("Processed files: " + controller.resultUris.size() + 
                    "\nTotal orginal size: " + ((int) Math.round((double) (controller.bytesBefore / 1024))) + "kB" + 
                    "\nTotal reduced size: " + ((int) Math.round((double) (controller.bytesAfter / 1024))) + "kB" + 
                    (errorsTooSmall != 0 ? "\n\n" + errorsTooSmall + " files were too small after cropping. \n" : ""));
        } else {
            textView.setText("Processed files: 0" + 
                    (errorsTooSmall != 0 ? "\n\n" + errorsTooSmall + " files were too small after cropping. \n" : ""));
        }
        
        ((ImageButton) activity.findViewById(R.id.buttonExit)).setOnClickListener(new ResultButtonListener(this, 0));
        shareBtn.setOnClickListener(new ResultButtonListener(this, 1));
        
        ImageButton deleteBtn = activity.findViewById(R.id.deleteButton);
        // Delete is hidden from API 29 (Android 10) onward but still gets its listener.
        if (Build.VERSION.SDK_INT >= 29) {
            deleteBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new ResultButtonListener(this, 2));
        // Delete stays disabled when the result list is empty.
        deleteBtn.setEnabled(controller.resultUris.size() > 0);
    }

    @Override
    public void onItemClick(PropertyItem itemClicked, View view) {
        BatchController state = this.state;
        Intent intent = new Intent(state.activity, (Class<?>) DirectoryChooserActivity.class);
        intent.putExtra("directory_name", state.activity.getString(R.string.app_name));
        state.activity.startActivityForResult(intent, 2211);
    }
}
