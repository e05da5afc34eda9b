/*
 * Shows the full feedback dialog, padded and sized like the compact variant. In landscape it also
 * caps the height and decides whether the controller may lay content out sideways. onCreate builds
 * a FeedbackController from the title, content, lifecycle fragment, options, result listener and
 * that sideways flag, and every dismissal cancels that controller. onDismiss therefore needs
 * onCreate to have reached the controller creation, which happens only after a non-null window is
 * found.
 */
package app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackController;
import com.ixtafen.feedback.internal.FeedbackUtils;

public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final FeedbackLauncher.Options options;
    private final String title;
    private final String content;
    private final LifecycleFragment lifecycle;
    private FeedbackController controller;
    private final FeedbackLauncher.ResultListener listener;

    FeedbackDialog(@NonNull Context context, @NonNull String title, @NonNull String content, @NonNull FeedbackLauncher.Options options, @NonNull LifecycleFragment lifecycle,
                   @Nullable FeedbackLauncher.ResultListener listener) {
        super(context, options.themeRes);
        this.options = options;
        this.title = title;
        this.content = content;
        this.lifecycle = lifecycle;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_dialog);

        Window window = getWindow();
        if (window == null) {
            return;
        }

        boolean isTablet = FeedbackUtils.isTablet(getContext());
        // Tablets take landscapeMargins and phones take portraitMargins, chosen by device type
        // rather than orientation.
        Margins margin = !isTablet ? options.portraitMargins : options.landscapeMargins;
        ViewGroup dialogHost = findViewById(R.id.dialog_host);
        dialogHost.setPadding(FeedbackUtils.dpToPx(getContext(), margin.left),
                FeedbackUtils.dpToPx(getContext(), margin.top),
                FeedbackUtils.dpToPx(getContext(), margin.right),
                FeedbackUtils.dpToPx(getContext(), margin.bottom));

        // Base width plus horizontal margins, capped. With zero margins a phone gets 290dp and a
        // tablet 350dp.
        int floorWidth = Math.min(380, (int) (350F + margin.left + margin.right));
        int ceilWidth = Math.min(320, (int) (290F + margin.left + margin.right));
        int windowWidth = isTablet ? floorWidth : ceilWidth;
        int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Stays false in portrait, so sideways layout is only possible in landscape.
        boolean canDrawLaterally = false;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowWidth = Math.min(420, (int) (400F + margin.left + margin.right));
            // The cap is 420dp in pixels. Example at density 2: the cap is 840px. A 1000px display
            // gets an 840px window and the flag stays false. A 720px display keeps WRAP_CONTENT
            // and sets the flag to true.
            int displayHeight = FeedbackUtils.getDisplayHeight(window);
            int maxHeight = FeedbackUtils.dpToPx(getContext(), 420F);
            if (displayHeight > maxHeight) {
                windowHeight = maxHeight;
            }
            canDrawLaterally = displayHeight <= maxHeight;
        }

        // The controller is built after setContentView and receives this dialog, so it works with
        // the inflated layout.
        controller = new FeedbackController(this, title, content, lifecycle, options, listener, canDrawLaterally);
        window.setLayout(FeedbackUtils.dpToPx(getContext(), windowWidth), windowHeight);
        window.setBackgroundDrawable(null);

        // The banner gets its background and is shown only when showBanner is set. Otherwise it
        // keeps whatever visibility the layout gives it.
        if (options.showBanner) {
            View banner = findViewById(R.id.banner);
            banner.setBackgroundResource(R.drawable.banner_background);
            banner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whatever caused it.
        controller.cancel();
    }
}
