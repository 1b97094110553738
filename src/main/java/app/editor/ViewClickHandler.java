/*
 * Handles view clicks, branching on kind, with owner and target cast to the types each branch
 * expects. Kind 1 reacts to crop ratio buttons: plain ratio types set the crop view's mode, while
 * types 5 and 6 open a tabbed dialog for a custom size in pixels or a custom ratio. Kind 0 stores
 * a check box state in the force_batch_mode preference. Kind 2 lists four file name tokens in a
 * choice dialog, and any other kind toggles a check box.
 */
package app.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import app.multifile.ui.NameTokens;

import alert.AlertBuilder;
import alert.AlertParams;
import app.multifile.ui.CheckBoxProperty;
import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;
import com.pelnolin.photoresizerhd.StartActivity;
import common.SelectableHolder;
import crop.AspectRatio;
import crop.CropPanel;
import crop.EmojiTextWatcher;
import dialogs.ChoiceClickListener;
import dialogs.DialogButtonListener;
import sizing.SizeDialogHolder;

public final class ViewClickHandler implements android.view.View.OnClickListener {
	/**
	 * owner and target hold different types for each kind, and a mismatch throws
	 * ClassCastException in onClick.
	 */
	public final Object owner;
	public final Object target;
	public final int kind;

	public ViewClickHandler(Object owner, int kind, Object target) {
		this.kind = kind;
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 1:
				CropPanel cropPanel = (CropPanel) owner;
				Button bb = (Button) view;
				AspectRatio source = (AspectRatio)target;
				final int type = source.type;
				// Types 5 and 6 open the custom crop dialog
				if (5 != type && 6 != type) {
					if (view instanceof Button) {
						// Tapping the active type again flips the reversal flag; a different type,
						// or type 1, resets it to false.
						if (cropPanel.cropView.getMode().type != type || cropPanel.cropView.getMode().type == 1) {
							cropPanel.cropView.setModeRev(false);
						} else {
							cropPanel.cropView.setModeRev(!cropPanel.cropView.modeReversed);
						}
						cropPanel.cropView.setMode(source);
						cropPanel.cropView.invalidate();
						cropPanel.updateRatioButtons((Button)view);
					}
					break;
				}
				EditorState editorState = cropPanel.editor;
				// This holder carries the editor and the dialog, and is shared by the show
				// listener and the four text watchers.
				final SelectableHolder cropState = new SelectableHolder(15,false);
				cropState.editor = editorState;
				// Values of the previous custom crop. -1 means there is none, and then the pixel
				// fields show the image size and the ratio fields show 1:1.
				final int prevW = cropPanel.previousRatioWidth;
				final int prevH = cropPanel.previousRatioHeight;
				final int prevX = cropPanel.previousPixelWidth;
				final int prevY = cropPanel.previousPixelHeight;
				// The px tab is added first (index 0) and the ratio tab second, so a previous type
				// 6 reopens on the ratio tab.
				final int initialTab = cropPanel.previousType == 6 ? 1 : 0;
				// Holds this handler and the tapped button, and is passed to the show listener.
				SelectableHolder copy = new SelectableHolder(this, 14, bb);
				AlertDialog.Builder build = new AlertDialog.Builder(editorState.activity);
				ILvImage image = editorState.image;
				View doubleInputView = editorState.activity.getLayoutInflater().inflate(R.layout.custom_crop_view, null);
				TabHost tabHost = (TabHost) doubleInputView.findViewById(R.id.TabHost1);
				tabHost.setup();
				TabHost.TabSpec pxTabSpec = tabHost.newTabSpec("tab1");
				pxTabSpec.setIndicator("px");
				pxTabSpec.setContent(R.id.custom_crop_px);
				tabHost.addTab(pxTabSpec);
				TabHost.TabSpec ratioTabSpec = tabHost.newTabSpec("tab2");
				ratioTabSpec.setIndicator("ratio");
				ratioTabSpec.setContent(R.id.custom_crop_ratio);
				tabHost.addTab(ratioTabSpec);
				tabHost.setCurrentTab(initialTab);
				build.setView(doubleInputView);
				build.setPositiveButton(R.string.ok, new DialogButtonListener(5));
				build.setNegativeButton(R.string.cancel, new DialogButtonListener(6));
				Dialog cropDialog = build.create();
				// Stored before the show listener is set and before show() below reads it back
				// from the holder.
				cropState.dialog = cropDialog;
				cropDialog.setOnShowListener(new ShowListener(cropState, 1, copy));
				TextView textViewInfo = (TextView) doubleInputView.findViewById(R.id.textViewInfo);
				textViewInfo.setText("");
				EditText pxDualWidth = (EditText) doubleInputView.findViewById(R.id.editTextWidth);
				pxDualWidth.setText(Integer.toString(prevX == -1 ? image.width() : prevX));
				// Each watcher is added after its own field's setText, so filling the field does
				// not trigger it. All four watchers report to the same info text.
				pxDualWidth.addTextChangedListener(new EmojiTextWatcher(cropState,textViewInfo));
				EditText pxDualHeight = (EditText) doubleInputView.findViewById(R.id.editTextHeight);
				pxDualHeight.setText(Integer.toString(prevY == -1 ? image.height() : prevY));
				pxDualHeight.addTextChangedListener(new EmojiTextWatcher(cropState,textViewInfo));
				EditText ratioDualWidth = (EditText) doubleInputView.findViewById(R.id.editTextWidthRatio);
				ratioDualWidth.setText(Integer.toString(prevW == -1 ? 1 : prevW));
				ratioDualWidth.addTextChangedListener(new EmojiTextWatcher(cropState,textViewInfo));
				EditText ratioDualHeight = (EditText) doubleInputView.findViewById(R.id.editTextHeightRatio);
				ratioDualHeight.setText(Integer.toString(prevH == -1 ? 1 : prevH));
				ratioDualHeight.addTextChangedListener(new EmojiTextWatcher(cropState,textViewInfo));
				((AlertDialog) cropState.dialog).show();
				break;
			case 0:
				StartActivity startActivity = (StartActivity)owner;
				boolean isChecked = ((CheckBox)target).isChecked();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(startActivity.getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("force_batch_mode", isChecked);
				// apply() writes the value asynchronously.
				editor.apply();
				break;
			case 2:
				SizeDialogHolder holderDialog = (SizeDialogHolder) owner;
				Activity activity = (Activity)target;
				NameTokens optionListAdapter = (NameTokens)holderDialog.choices;
				// The four tokens are offered in this order, and each caption comes from that
				// token's toString.
				SelectableHolder[] options = new SelectableHolder[]{optionListAdapter.fileName,optionListAdapter.number,optionListAdapter.twoDigitNumber,optionListAdapter.threeDigitNumber};
				String[] captions = new String[]{options[0].toString(),options[1].toString(),options[2].toString(),options[3].toString()};
				AlertBuilder builder = new AlertBuilder(activity);
				AlertParams params = (AlertParams) builder.params;
				params.title = "Make your selection";
				// The listener receives the same options array that the captions are built from.
				ChoiceClickListener listener = new ChoiceClickListener(holderDialog,2, options);
				params.items = captions;
				params.onClickListener = listener;
				builder.create().show();
				break;
			default:
				CheckBoxProperty pi = (CheckBoxProperty)owner;
				// The box is toggled only when the row has a listener for the change.
				if (pi.listener != null) {
					CheckBox box = (CheckBox)target;
					box.setChecked(!box.isChecked());
				}
				break;
		}
	}
}
