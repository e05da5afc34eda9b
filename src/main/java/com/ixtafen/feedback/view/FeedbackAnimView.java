package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The feedback pages' status mark: a sign while reasons load or the feedback is sent, then a green
 * tick on success or a red cross on failure. On the start page it shows only while the list is
 * empty.
 */
public class FeedbackAnimView extends TextView {

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void playLoading() {
        setTextColor(Color.GRAY);
        setText("…");
    }

    /**
     * The top byte 0xFF is the alpha, so the tick and the cross are drawn fully opaque.
     */
    public void playSuccess() {
        setTextColor(0xFF2E7D32);
        setText("✓");
    }

    public void playFailure() {
        setTextColor(0xFFC62828);
        setText("✗");
    }

    /**
     * Showing the empty state also resets the mark to the loading sign.
     */
    public void showEmpty() {
        setVisibility(VISIBLE);
        playLoading();
    }

    /**
     * GONE rather than INVISIBLE, so the mark takes no room once the list has content.
     */
    public void showContent() {
        setVisibility(GONE);
    }
}
