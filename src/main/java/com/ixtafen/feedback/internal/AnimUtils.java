package com.ixtafen.feedback.internal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Moves the feedback pages and panels sideways. The direction says where the view ends: 1 in place,
 * 2 one width to the right, 3 one width to the left. A hidden view comes in from the right, and a
 * view that ends out of place is hidden.
 */
final class AnimUtils {

    static void slideIn(@NonNull View view, short direction, int duration) {
        move(view, direction, duration, null);
    }

    static void slideOut(@NonNull View view, short direction, int duration) {
        move(view, direction, duration, null);
    }

    static void animateIn(@NonNull View view, short direction, int duration) {
        move(view, direction, duration, null);
    }

    static void animateOut(@NonNull View view, short direction, int duration, @Nullable Runnable endAction) {
        move(view, direction, duration, endAction);
    }

    private static void move(View view, short direction, int duration, Runnable endAction) {
        View parent = (View) view.getParent();
        // The slide distance is the parent's width, or the view's own width when it has no parent.
        int width = parent != null ? parent.getWidth() : view.getWidth();
        // A view that is not yet visible is first placed one width to the right, so it slides in
        // from there instead of appearing at its resting place.
        if (view.getVisibility() != View.VISIBLE) {
            view.setTranslationX(width);
            view.setVisibility(View.VISIBLE);
        }
        float target = direction == 2 ? width : direction == 3 ? -width : 0;
        view.animate().translationX(target).setDuration(duration).withEndAction(() -> {
            // Every direction except 1 ends out of place, so the view is hidden before the end
            // action runs.
            if (direction != 1) view.setVisibility(View.INVISIBLE);
            if (endAction != null) endAction.run();
        });
    }
}
