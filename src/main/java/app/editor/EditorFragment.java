/*
 * Builds the editor's toolbars on attach and shows the current image's dimensions. attach stores
 * the shared EditorState, then clears and re-inflates the bottom and top bars, choosing the top
 * layout by pickMode. It then wires the listener fields to the new buttons and refreshes the size
 * label. detach clears the state reference, and ImageSaveTask checks that reference before it
 * touches the UI.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;
import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

import fragments.EditorBaseFragment;

public final class EditorFragment extends EditorBaseFragment {
    /**
     * Set by attach and null after detach; every other method here dereferences it, so each needs
     * an attached fragment.
     */
    public EditorState editor;
    /**
     * The listener fields are read only when attach runs, so they must be assigned before attach.
     * A field still null at that point leaves its button with no listener.
     */
    public ToolbarClickListener cropListener;
    public ToolbarClickListener flipHorizontalListener;
    public ToolbarClickListener flipVerticalListener;
    public ToolbarClickListener pickListener;
    public ToolbarClickListener resizeListener;
    public ToolbarClickListener rotateListener;
    public ToolbarClickListener saveListener;
    public ToolbarClickListener shareListener;

    @Override
    public final void attach(EditorState editorState) {
        this.editor = editorState;
        ((CropImageView) editorState.activity.findViewById(R.id.cropImageView1)).setInEditMode(false);
        // Existing children are removed before inflating, so repeated attach calls do not stack
        // duplicate toolbars.
        ViewGroup viewGroup = (ViewGroup) this.editor.activity.findViewById(R.id.bottomComponent);
        viewGroup.removeAllViews();
        View.inflate(this.editor.activity, R.layout.main_ui_bottom, viewGroup);
        ViewGroup viewGroup2 = (ViewGroup) this.editor.activity.findViewById(R.id.topComponent);
        viewGroup2.removeAllViews();
        if (this.editor.pickMode) {
            View.inflate(this.editor.activity, R.layout.pick_top_toolbar, viewGroup2);
        } else {
            View.inflate(this.editor.activity, R.layout.main_top_toolbar, viewGroup2);
        }
        // Listeners are looked up after inflation because the buttons exist only in the freshly
        // inflated layouts. Pick mode wires only the pick button; otherwise save and share are
        // wired.
        if (this.editor.pickMode) {
            ((ImageButton) this.editor.activity.findViewById(R.id.buttonPick)).setOnClickListener(this.pickListener);
        } else {
            ((ImageButton) this.editor.activity.findViewById(R.id.buttonSave)).setOnClickListener(this.saveListener);
            ((ImageButton) this.editor.activity.findViewById(R.id.buttonShare)).setOnClickListener(this.shareListener);
        }
        ((ImageButton) this.editor.activity.findViewById(R.id.buttonCrop1)).setOnClickListener(this.cropListener);
        ((ImageButton) this.editor.activity.findViewById(R.id.buttonRotate)).setOnClickListener(this.rotateListener);
        ((ImageButton) this.editor.activity.findViewById(R.id.buttonResize)).setOnClickListener(this.resizeListener);
        ((ImageButton) this.editor.activity.findViewById(R.id.buttonFlipH)).setOnClickListener(this.flipHorizontalListener);
        ((ImageButton) this.editor.activity.findViewById(R.id.buttonFlipV)).setOnClickListener(this.flipVerticalListener);
        viewGroup.invalidate();
        // Needs editor already set, which the first statement of attach ensures.
        updateSizeText();
    }

    @Override
    public final void detach() {
        ((ImageButton) this.editor.activity.findViewById(R.id.buttonCrop1)).setOnClickListener(null);
        // Only the crop button's listener is cleared here; from now until the next attach, editor
        // is null.
        this.editor = null;
    }

    @Override
    public final void updateSizeText() {
        TextView textView = (TextView) this.editor.activity.findViewById(R.id.textViewSize);
        ILvImage iLvImage = this.editor.image;
        if (iLvImage != null) {
            // For a 640 by 480 image this shows Size: 640×480.
            textView.setText("Size: " + iLvImage.width() + "×" + iLvImage.height());
            return;
        }
        // With no image loaded, the label keeps just the prefix.
        textView.setText("Size: ");
    }
}
