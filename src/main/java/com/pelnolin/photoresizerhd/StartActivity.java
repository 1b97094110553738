package com.pelnolin.photoresizerhd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelnolin.photoresizerhd.multi.MultipleFilesActivity;

import compat.OreoIntents;

import ui.WindowHelper;

import java.io.File;
import java.util.ArrayList;

import app.editor.ViewClickHandler;

import util.ClickThrottle;

import files.FileUris;

public class StartActivity extends Activity {
	/**
	 * All five click handlers share it; each checks it first and records the click only when not
	 * throttled.
	 */
	public final ClickThrottle throttle;
	/**
	 * Destination of the next single picked image: 0 from the open button, -1 from the editor
	 * button and external picks, 1 from the batch button; only 1 changes routing.
	 */
	public int pickTarget = -1;
	/**
	 * True while this screen serves another app's GET_CONTENT or PICK request; cleared once the
	 * pick is forwarded to MainActivity, which stops onStart from reopening the chooser.
	 */
	public boolean externalPick = false;

	public StartActivity() {
		ClickThrottle clickThrottle = new ClickThrottle();
		clickThrottle.lastClickTime = 0L;
		throttle = clickThrottle;
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowHelper.setDecorFitsSystemWindows(getWindow(), false);

		// Check if portrait only is enabled in resources
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.activity_start);
		// Read once from the launching intent; onStart uses it to hide the checkbox and open the
		// chooser straight away.
		if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || Intent.ACTION_PICK.equals(getIntent().getAction())) {
			externalPick = true;
		}

		CheckBox checkbox = (CheckBox) findViewById(R.id.forceBatchCheckbox);
		if (checkbox != null) {
			checkbox.setOnClickListener(new ViewClickHandler(this, 0, checkbox));
		}
	}

	public final boolean isForceBatchMode() {
		// On API 30 and above force batch mode is always off, whatever is stored; below that the
		// "force_batch_mode" preference decides, defaulting to false.
		if (android.os.Build.VERSION.SDK_INT >= 30) {
			return false;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getBoolean("force_batch_mode", false);
	}
	
	public void onClickOpenButton(View view) {
		// Returning before recordClick leaves the throttle's record unchanged for a dropped click.
		if (throttle.isThrottled()) {
			return;
		}
		throttle.recordClick();

		String message = getResources().getString(R.string.select_image_to_shrink);
		// Multiple selection with target 0: one image opens the editor unless force batch mode is
		// on, and several open the batch screen.
		openFilePicker(message, true, 0);
	}
	
	public void onClickOpenEditorButton(View view) {
		if (throttle.isThrottled()) {
			return;
		}
		throttle.recordClick();

		String message = getResources().getString(R.string.select_image_to_shrink);
		// Single selection with target -1, so the image opens the editor unless force batch mode
		// is on.
		openFilePicker(message, false, -1);
	}
	
	public void onClickOpenBatchButton(View view) {
		if (throttle.isThrottled()) {
			return;
		}
		throttle.recordClick();

		String message = getResources().getString(R.string.select_image_to_shrink);
		// Target 1 sends even a single picked image to the batch screen.
		openFilePicker(message, true, 1);
	}

	public void onClickPrefsButton(View view) {
		if (throttle.isThrottled()) {
			return;
		}
		throttle.recordClick();

		startActivity(new Intent(this, PrefsActivity.class));
	}
	
	public void onNuButton(View view) {
		if (throttle.isThrottled()) {
			return;
		}
		throttle.recordClick();

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/en/"));
		startActivity(browserIntent);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		CheckBox checkbox = (CheckBox) findViewById(R.id.forceBatchCheckbox);
		if (checkbox != null) {
			if (externalPick) {
				// Hide checkbox for external pick requests
				checkbox.setVisibility(View.GONE);
			} else {
				checkbox.setVisibility(View.VISIBLE);
				// Re-read on every return to the screen, so it always shows unchecked on API 30
				// and above.
				checkbox.setChecked(isForceBatchMode());
			}
		}
		
		// onStart runs each time the screen becomes visible, so the chooser reopens until a pick
		// clears externalPick or a cancel finishes the activity.
		if (externalPick) {
			String message = getResources().getString(R.string.select_image_to_shrink);
			openFilePicker(message, false, -1);
		}
	}
	
	/**
	 * Open file picker with specified title, multiple selection and target
	 * @param title Chooser title
	 * @param multiple Allow multiple file selection
	 * @param target Where a single picked image goes: 1 always opens the batch screen, other values open the editor unless force batch mode is on
	 */
	public final void openFilePicker(String title, boolean multiple, int target) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Kept in a field because the chooser result does not carry it back.
		pickTarget = target;
		if (multiple)
		{
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}

		try
        {
        	// Every picker uses request code 2, handled in onActivityResult.
        	startActivityForResult(Intent.createChooser(intent, title), 2);
        }
        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent;
		
		// Code 0 routes a single returned URI like the single-file case of code 2, with no
		// ClipData handling.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("bitmap", uri);

				// An external pick overrides force batch mode and pickTarget, and uses code 3 so
				// MainActivity's result comes back here.
				if (externalPick) {
					// Called from external app in pick mode: launch MainActivity for editing
					intent.setAction("com.pelnolin.action.PICK");
					if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
						startActivityForResult(intent, 3);
					}
					externalPick = false;
					return;
				}
				
				// Check if force batch mode is enabled
				if (isForceBatchMode() || pickTarget == 1) {
					// Convert single selection to batch format
					ArrayList<Uri> uris = new ArrayList<>();
					uris.add(uri);
					
					// The editor intent is replaced by a batch intent whose EXTRA_STREAM holds the
					// one URI, the same shape as a multi-select result.
					intent = new Intent();
					intent.setClass(this, MultipleFilesActivity.class);
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.setType("image/*");
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
							&& (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
						startActivity(intent);
					return;
				} else {
					// Default behavior: open in editor
					intent.setAction("com.pelnolin.action.OPEN");
					if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
						startActivity(intent);
					return;
				}
			}
			
			// A cancelled pick finishes the activity only when another app launched it to pick,
			// returning control to that app; from the launcher the screen stays.
			if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || Intent.ACTION_PICK.equals(getIntent().getAction())) {
				finish();
				return;
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// A non-null data URI is handled as one file; otherwise the selection is read from
				// ClipData below.
				if (uri != null) {
					// Single file selected - use normal flow
					intent = new Intent();
					intent.setClass(this, MainActivity.class);
					intent.putExtra("bitmap", uri);

					if (externalPick) {
						// Called from external app in pick mode: launch MainActivity for editing
						intent.setAction("com.pelnolin.action.PICK");
						if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0) {
							startActivityForResult(intent, 3);
						}
						externalPick = false;
						return;
					}
					
					// Check if force batch mode is enabled
					if (isForceBatchMode() || pickTarget == 1) {
						// Convert single selection to batch format
						ArrayList<Uri> uris = new ArrayList<>();
						uris.add(uri);
						
						intent = new Intent();
						intent.setClass(this, MultipleFilesActivity.class);
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.setType("image/*");
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
								&& (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
							startActivity(intent);
						return;
					} else {
						// Default behavior: open in editor
						intent.setAction("com.pelnolin.action.OPEN");
						if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 && (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
							startActivity(intent);
						return;
					}
				} else {
					// Multiple files selected - use clipData
					android.content.ClipData clipData = data.getClipData();
					// With neither a data URI nor ClipData nothing usable came back, so a load
					// failure is shown and the screen stays.
					if (clipData == null)
					{
						Toast.makeText(this, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
						return;
					}
					
					ArrayList<Uri> uris = new ArrayList<>();
					// Example: three selected images give three ClipData items, and all three URIs
					// go to MultipleFilesActivity in one list, whatever pickTarget or force batch
					// mode say.
					for (int i = 0; i < clipData.getItemCount(); i++) {
						android.content.ClipData.Item item = clipData.getItemAt(i);
						uris.add(item.getUri());
					}
					
					intent = new Intent();
					intent.setClass(this, MultipleFilesActivity.class);
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.setType("image/*");
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
							&& (intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
						startActivity(intent);
					return;
				}
			}
			
			if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction()) || Intent.ACTION_PICK.equals(getIntent().getAction())) {
				finish();
				return;
			}
		} else if (requestCode == 3) {
			// Result from MainActivity started in pick mode; a non-OK result does nothing, leaving
			// this screen open.
			if (resultCode == RESULT_OK) {
				Intent outIntent = new Intent();
				String path = data.getStringExtra("path");
				// Read access is granted so the calling app can open the returned URI.
				outIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= 26) {
					OreoIntents.prepare(outIntent);
				}
				Uri bestUri;
				try {
					bestUri = FileUris.getUri(this, new File(path));
				} catch (Exception ex) {
					bestUri = Uri.parse("file://" + path);
				}
				outIntent.setData(bestUri);
				// The result is set before finish so it reaches the app that asked for the pick.
				setResult(RESULT_OK, outIntent);
				finish();
				return;
			}
		}
	}
}
