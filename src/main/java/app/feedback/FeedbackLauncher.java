/*
 * Entry point that checks its arguments, fills in default Options, and picks one of two flows
 * depending on whether FeedbackManager reports ready. When it is ready, a QuickFeedbackDialog
 * appears first, and a click on either of its buttons opens the full FeedbackDialog. Otherwise the
 * FeedbackDialog opens directly. Both flows attach the full dialog to a LifecycleFragment that is
 * found on, or added to, the activity.
 */
package app.feedback;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;

import java.util.Map;
import java.util.Objects;

public final class FeedbackLauncher {

    /**
     * Reached from the quick dialog's click after that dialog has dismissed itself. It reuses the
     * activity's lifecycle fragment if one is present.
     */
    private static void showFromClick(FragmentActivity activity, String title, String content,
                                      Options options, ResultListener listener, View view) {
        FeedbackDialog dialog = new FeedbackDialog(activity,
                title, content, options, getLifecycleFragment(activity)
                , listener);
        dialog.show();
    }

    @NonNull
    private static LifecycleFragment getLifecycleFragment(@NonNull FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        LifecycleFragment lifecycleFragment = null;
        // The loop keeps the last LifecycleFragment in the manager's list, so if there are
        // duplicates the last one listed wins.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof LifecycleFragment) {
                lifecycleFragment = (LifecycleFragment) fragment;
            }
        }
        if (lifecycleFragment == null) {
            lifecycleFragment = LifecycleFragment.create();
            // The fragment is added without a container under the tag FeedbackLifecycle and
            // returned at once. The commit runs later, and state loss is allowed so the add does
            // not throw after the activity's state has been saved.
            fm.beginTransaction().add(lifecycleFragment, "FeedbackLifecycle").commitAllowingStateLoss();
        }
        return lifecycleFragment;
    }

    public static void show(@NonNull FragmentActivity activity, @NonNull String title, @NonNull String content) {
        showWithOptions(activity, title, content, null, null);
    }

    public static void showWithOptions(@NonNull FragmentActivity activity, @NonNull String title, @NonNull String content, @Nullable Options options, @Nullable ResultListener listener) {
        Objects.requireNonNull(activity, "Activity must be non-null.");
        // Null options become defaults before any dialog reads themeRes, the margins or
        // showBanner.
        if (options == null) {
            options = new Options();
        }
        Objects.requireNonNull(title);
        Objects.requireNonNull(content);
        if (FeedbackManager.getInstance().isReady()) {
            // An effectively final copy that the click lambda can capture, since options may be
            // reassigned above.
            Options finalOptions = options;
            QuickFeedbackDialog dialog = new QuickFeedbackDialog(
                    activity, options
                    , view -> showFromClick(activity, title, content, finalOptions, listener, view)
            );
            dialog.show();
        } else {
            FeedbackDialog dialog = new FeedbackDialog(activity,
                    title, content, options, getLifecycleFragment(activity)
                    , listener);
            dialog.show();
        }
    }

    public interface ResultListener {
        void onResult(int result);
    }

    /**
     * Defaults are zero margins, the FeedbackDialogTheme style, banner off and null params. The
     * fields are package-private, and params is the only one with a public getter.
     */
    public static final class Options {
        final Margins portraitMargins = new Margins();
        final Margins landscapeMargins = new Margins();
        Map<String, Object> params = null;
        int themeRes = R.style.FeedbackDialogTheme;
        boolean showBanner = false;

        @Nullable
        public Map<String, Object> getParams() {
            return params;
        }

    }

}
