package com.ixtafen.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The step of the main feedback page: 1 choosing the reason, 2 writing it.
 */
public class FeedbackIndicator extends TextView {

    public FeedbackIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The step goes straight into the text: 1 shows as "1 / 2". Nothing checks its range.
     */
    public void setCurrentState(int state) {
        setText(state + " / 2");
    }
}
