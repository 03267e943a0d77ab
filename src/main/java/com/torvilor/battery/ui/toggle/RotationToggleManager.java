/*
 * Extends the base toggle set with a rotation toggle and an EBS toggle. Both are appended after
 * the ten base toggles, so every batch call in ToggleManager visits them last.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;

import com.torvilor.battery.R;

/*
 * Toggle manager that also adds the rotation and EBS toggles.
 */
public class RotationToggleManager extends ToggleManager {
    
    public RotationToggleManager(View parent) {
        super(parent);

        toggles.add(new RotationToggle(parent.findViewById(R.id.toggle_rotation_parent)));
        toggles.add(new EbsToggle(parent.findViewById(R.id.toggle_ebs_parent)));
    }

    /** ROTATION */
    public static int getRotationIcon(int state) {
        // State 1 gives the on icon. State 0 and any unknown value give the off icon.
        int iconId = R.drawable.rotation_off;
        if (state == 1) {
            iconId = R.drawable.rotation_on;
        } else if (state == 0) {
            iconId = R.drawable.rotation_off;
        }
        return iconId;
    }
}
