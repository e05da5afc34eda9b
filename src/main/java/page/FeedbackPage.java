package page;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * A page of the feedback dialog: the view itself, inflated from its layout. The pages implement the
 * first three; the controller also asks for the view and tells the page when the reasons arrive.
 */
public interface FeedbackPage<V extends View> {

    @LayoutRes
    int getLayoutId();

    /** Fills the page from the feedback manager's current state. */
    void bind();

    @NonNull
    V getSelf();

    @NonNull
    default V getView() {
        // By default the view is the page itself.
        return getSelf();
    }

    /**
     * By default the whole page is filled again when the reasons arrive.
     */
    default void onTipsLoaded() {
        bind();
    }
}
