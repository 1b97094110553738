/*
 * Handles the crop panel's two buttons: action 0 cancels back to the home panel, and any other
 * action crops the editor image to the current crop rectangle and then returns home.
 */
package crop;

import android.graphics.Rect;
import android.view.View;

import com.pelnolin.imagelib.java.ILvImage;

public final class ButtonClickListener implements View.OnClickListener {

    public final CropPanel owner;
    public final int action;

    public ButtonClickListener(CropPanel owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                // cancel
                owner.editor.showPanel(owner.editor.homePanel);
                break;
            }
            default: {
                // apply
                ILvImage imageLvOld = owner.editor.image;
                // The rectangle is read from the old image before that image is released, and the
                // cropped image takes its place only after the release.
                Rect windowCrop = owner.cropView.computeCropRect(imageLvOld);

                ILvImage imageLvNew = imageLvOld.cropRegion(windowCrop.left, windowCrop.top, windowCrop.width(), windowCrop.height());
                imageLvOld.release(null);

                owner.cropView.setModeRev(false);

                owner.editor.replaceImage(imageLvNew);

                // refreshes the new image
                owner.editor.refreshPreview();

                // back to home panel again
                owner.editor.showPanel(owner.editor.homePanel);
            }
        }
    }
}
