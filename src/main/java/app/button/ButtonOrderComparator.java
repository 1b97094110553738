/*
 * Orders the buttons of a toggle group: by the j0_3 flag with false first, then by pressed state
 * with unpressed first, and only when both tie by child index in the group, so equal buttons keep
 * their layout order.
 */
package app.button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonOrderComparator implements Comparator {

    public final MaterialButtonToggleGroup group;

    public ButtonOrderComparator(MaterialButtonToggleGroup group) {
        this.group = group;
    }

    @Override
    public final int compare(Object first, Object second) {
        MaterialButton button1 = (MaterialButton) first;
        MaterialButton button2 = (MaterialButton) second;
        int value = Boolean.valueOf(button1.j0_3).compareTo(Boolean.valueOf(button2.j0_3));
        if (value != 0) {
            return value;
        }

        value = Boolean.valueOf(button1.isPressed()).compareTo(Boolean.valueOf(button2.isPressed()));
        if (value != 0) {
            return value;
        }

        return Integer.valueOf(group.indexOfChild(button1))
                .compareTo(Integer.valueOf(group.indexOfChild(button2)));
    }
}
