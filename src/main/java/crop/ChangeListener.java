package crop;

/**
 * Listener of crop box changes on a CropImageView; its holder (an actions.DelayedAction) carries
 * the panel to update.
 */
public interface ChangeListener {
}
