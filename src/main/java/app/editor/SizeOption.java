/*
 * One entry of a size list. Its toString shows only the label for the custom entry (maxSize 0),
 * and otherwise shows the size the editor's current image would get, followed by the label.
 */
package app.editor;

import com.pelnolin.imagelib.java.ILvImage;

import sizing.SizeDialogHolder;

public final class SizeOption {
	public final SizeDialogHolder holder;
	public final int maxSize;
	public final String label;
	public SizeOption(SizeDialogHolder holder, int maxSize, String label) {
		this.holder = holder;
		this.maxSize = maxSize;
		this.label = label;
	}
	@Override
	public final String toString() {
		if (maxSize == 0) {
			return label;
		}
		ILvImage srcImage = ((EditorState) this.holder.editor).image;
		int w = srcImage.width();
		int h = srcImage.height();
		int neww;
		int newh;
		// The longer side gets maxSize: 3000×4000 with 1024 shows "768×1024 (label)".
		if (w < h) {
			neww = (int) Math.round(((double) w) * (((double) maxSize) / ((double) h)));
			newh = maxSize;
		} else {
			neww = maxSize;
			newh = (int) Math.round(((double) h) * (((double) maxSize) / ((double) w)));
		}
		return ""+neww+"×"+newh+" ("+label+")";
	}
}
