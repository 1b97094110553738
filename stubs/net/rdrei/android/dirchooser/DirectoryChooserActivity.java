package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the DirectoryChooser library's DirectoryChooserActivity (net.rdrei.android
 * .dirchooser), which can't be had here. A small folder chooser built in code: it starts at
 * external storage, lists the sub-folders of the current folder, a tap enters one, Back goes
 * up again, and the button returns the current folder as the library does: result code 1
 * (RESULT_CODE_DIR_SELECTED) with its absolute path in extra "selected_dir". The library's
 * "directory_name" extra names a folder its "new folder" button would create; that button is
 * not here, so the extra is not read.
 */
public class DirectoryChooserActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    public static final int RESULT_CODE_DIR_SELECTED = 1;

    public File root;
    public File current;
    public TextView pathView;
    public ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button select = new Button(this);
        select.setText(android.R.string.ok);
        select.setOnClickListener(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        layout.addView(pathView);
        layout.addView(select);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    /** Makes folder the current one and lists its sub-folders by name. */
    public void show(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        ArrayList<String> names = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        show(new File(current, adapter.getItem(position)));
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        data.putExtra(RESULT_SELECTED_DIR, current.getAbsolutePath());
        setResult(RESULT_CODE_DIR_SELECTED, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root) || current.getParentFile() == null) {
            super.onBackPressed();
        } else {
            show(current.getParentFile());
        }
    }
}
