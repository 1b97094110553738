/*
 * Runs the editor's crop screen: open swaps in the crop toolbars, resets the crop view to a
 * centered box, and wires the six ratio buttons plus apply and cancel. Ratio buttons pass an
 * AspectRatio of type 0 to 5 to a ViewClickHandler, while the size label and ratio captions are
 * refreshed from the crop view's state. onClose detaches the change listener that open attached.
 */
package crop;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;
import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

import actions.DelayedAction;

import base.BaseCallback;

import app.editor.EditorState;
import app.editor.ViewClickHandler;

import java.util.LinkedList;

public final class CropPanel extends BaseCallback {
    public LinkedList<Button> ratioButtons;
    public CropImageView cropView;

    public ButtonClickListener applyListener, cancelListener;
    public DelayedAction cropChangeListener;
    public EditorState editor;
    public int previousRatioWidth, previousRatioHeight, previousPixelWidth, previousPixelHeight, previousType;

    @Override
    public void onClose() {
        cropView.setOnChangeListener(null);
    }

    @Override
    public void updateSizeText() {
        // Does nothing once the activity is gone or finishing, because the label lookup below
        // needs a live activity.
        if (editor == null || editor.activity == null || editor.activity.isFinishing()) {
            return;
        }
        TextView text = editor.activity.findViewById(R.id.textViewSize);

        ILvImage image = editor.image;
        if (cropView == null) {
            text.setText("");
        } else if (image != null) {
            // Shows the width and height of the same rectangle the apply button passes to
            // cropRegion, for example "Size: 800×600".
            Rect windowCrop = cropView.computeCropRect(image);
            text.setText("Size: " + windowCrop.width() + "×" + windowCrop.height());
        } else {
            text.setText("");
        }
    }

    public void updateRatioButtons(Button activeButton) {
        for(Button button: ratioButtons) {
            String textStr;
            // Captions of the three fixed non-square ratios flip with modeReversed: normally the
            // wider form (3:2, 4:3, 16:9), when reversed the taller one.
            boolean reversed = cropView.modeReversed;
            switch (button.getId()) {
                case R.id.buttonFree:
                    textStr = editor.activity.getApplicationContext().getString(R.string.free);
                    break;
                case R.id.button_1_1:
                    textStr = "1:1";
                    break;
                case R.id.button_2_3:
                    textStr = reversed ? "2:3" : "3:2";
                    break;
                case R.id.button_3_4:
                    textStr = reversed ? "3:4" : "4:3";
                    break;
                case R.id.button_9_16:
                    textStr = reversed ? "9:16" : "16:9";
                    break;
                case R.id.button_xy:
                    textStr = "X:Y";
                    break;
                default:
                    textStr = "";
            }

            // Every button is first reset to the plain background, so only the button passed in
            // ends up highlighted; passing null highlights none.
            button.setText(textStr);
            button.setBackgroundResource(R.drawable.button_rounded_background);
        }
        if (activeButton != null) {
            activeButton.setBackgroundResource(R.drawable.button_selected_rounded_background);
        }
    }

    @Override
    public void open(EditorState editorState) {
        this.editor = editorState;
        // Each opening clears and re-inflates both toolbar containers, so views from an earlier
        // opening do not stay behind.
        ViewGroup bottomGroup = (ViewGroup) editor.activity.findViewById(R.id.bottomComponent);
        bottomGroup.removeAllViews();
        View.inflate(editor.activity, R.layout.crop_view_buttons, bottomGroup);

        ViewGroup topGroup = (ViewGroup) editor.activity.findViewById(R.id.topComponent);
        topGroup.removeAllViews();
        View.inflate(editor.activity, R.layout.crop_top_toolbar, topGroup);

        cropView = editor.activity.findViewById(R.id.cropImageView1);
        // Crop edges are fractions of the image from 0 to 1; 0.1 to 0.9 gives a centered box
        // covering 80% of each side. The saved copies get the same values so a drag that restores
        // them starts from this box.
        cropView.cropTop = 0.1;
        cropView.cropBottom = 0.9;
        cropView.cropLeft = 0.1;
        cropView.cropRight = 0.9;
        cropView.savedCropTop = 0.1;
        cropView.savedCropBottom = 0.9;
        cropView.savedCropLeft = 0.1;
        cropView.savedCropRight = 0.9;
        cropView.setOnChangeListener(cropChangeListener);
        cropView.setInEditMode(true);

        // The buttons of an earlier opening are gone with its views.
        ratioButtons.clear();
        final Button freeRatio = editor.activity.findViewById(R.id.buttonFree);
        // Type numbers follow the button order: 0 free, 1 for 1:1, 2 for 2:3, 3 for 3:4, 4 for
        // 9:16, 5 for X:Y; the pinch code treats 0 and 5 specially.
        freeRatio.setOnClickListener(new ViewClickHandler(this, 1, new AspectRatio(0)));
        ratioButtons.add(freeRatio);

        final Button oneToOneRatio = editor.activity.findViewById(R.id.button_1_1);
        oneToOneRatio.setOnClickListener(new ViewClickHandler(this, 1, new AspectRatio(1)));
        ratioButtons.add(oneToOneRatio);

        final Button twoToThreeRatio = editor.activity.findViewById(R.id.button_2_3);
        twoToThreeRatio.setOnClickListener(new ViewClickHandler(this, 1, new AspectRatio(2)));
        ratioButtons.add(twoToThreeRatio);

        final Button threeToFourRatio = editor.activity.findViewById(R.id.button_3_4);
        threeToFourRatio.setOnClickListener(new ViewClickHandler(this, 1, new AspectRatio(3)));
        ratioButtons.add(threeToFourRatio);

        final Button nineToSixteenRatio = editor.activity.findViewById(R.id.button_9_16);
        nineToSixteenRatio.setOnClickListener(new ViewClickHandler(this, 1, new AspectRatio(4)));
        ratioButtons.add(nineToSixteenRatio);

        final Button xTimesYRatio = editor.activity.findViewById(R.id.button_xy);
        xTimesYRatio.setOnClickListener(new ViewClickHandler(this, 1, new AspectRatio(5)));
        ratioButtons.add(xTimesYRatio);

        ImageButton applyButton = editor.activity.findViewById(R.id.buttonApply);
        applyButton.setOnClickListener(applyListener);

        ImageButton cancelButton = editor.activity.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(cancelListener);

        // The free ratio starts highlighted, and the size label is filled for the initial box.
        updateRatioButtons(freeRatio);
        updateSizeText();
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves the crop screen like cancel, without applying the crop.
        editor.showPanel(editor.homePanel);
        return true;
    }
}
