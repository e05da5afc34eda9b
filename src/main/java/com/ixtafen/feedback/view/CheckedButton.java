package com.ixtafen.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A reason button that stays chosen; the chosen one shows as selected.
 */
public class CheckedButton extends Button {

    private boolean checked;

    public CheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Keeps the flag and the selected state together, so the chosen look always matches isChecked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }
}
