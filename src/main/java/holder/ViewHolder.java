package holder;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Holds one part of a feedback page and finds the views inside it. Its users read the held view as
 * root or as view; both are the same view.
 */
public class ViewHolder<V extends View> {

    @NonNull
    public final V root;
    @NonNull
    public final V view;

    /**
     * Both fields hold the same view.
     */
    public ViewHolder(@NonNull V view) {
        this.root = view;
        this.view = view;
    }

    @NonNull
    protected <T extends View> T findView(@IdRes int id) {
        // A missing id throws a NullPointerException with "View is null" here, not later at first
        // use.
        return Objects.requireNonNull(root.findViewById(id), "View is null");
    }
}
