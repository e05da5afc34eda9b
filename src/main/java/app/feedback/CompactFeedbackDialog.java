/*
 * Shows the compact feedback layout in a dialog that the user cannot cancel, pads its host view by
 * the option margins converted from dp, and sets the window width from those margins, the device
 * type and the orientation. Each dismissal is handed to a FeedbackClickHandler built in onCreate,
 * which submits through the FeedbackController passed in by the caller.
 */
package app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackClickHandler;
import com.ixtafen.feedback.internal.FeedbackController;
import com.ixtafen.feedback.internal.FeedbackUtils;

public class CompactFeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final FeedbackLauncher.Options options;
    private final FeedbackController controller;
    private FeedbackClickHandler clickHandler;

    public CompactFeedbackDialog(@NonNull Context context, @NonNull FeedbackController controller, @NonNull FeedbackLauncher.Options options) {
        super(context, options.themeRes);
        this.controller = controller;
        this.options = options;
        // Back presses and outside touches are turned off, so the dialog closes only through
        // dismiss calls, each of which reaches onDismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_compact_dialog);

        // The click handler is created before the window check, so onDismiss can always submit once
        // onCreate has run.
        clickHandler = new FeedbackClickHandler(this, controller);

        Window window = getWindow();
        if (window == null) {
            return;
        }

        boolean isTablet = FeedbackUtils.isTablet(getContext());
        // Device type alone picks the margin set: tablets use landscapeMargins and phones use
        // portraitMargins, whatever the current orientation.
        Margins margin = !isTablet ? options.portraitMargins : options.landscapeMargins;
        ViewGroup dialogHost = findViewById(R.id.dialog_host);
        dialogHost.setPadding(FeedbackUtils.dpToPx(getContext(), margin.left),
                FeedbackUtils.dpToPx(getContext(), margin.top),
                FeedbackUtils.dpToPx(getContext(), margin.right),
                FeedbackUtils.dpToPx(getContext(), margin.bottom));


        // Forces the host to wrap its content vertically, so the dialog height follows the
        // layout's content.
        ViewGroup.LayoutParams lp = dialogHost.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogHost.setLayoutParams(lp);

        // Widths are in dp, made from a base plus the horizontal margins and then capped. Example
        // with left and right of 10: tablet min(380, 370) = 370, phone min(320, 310) = 310.
        int floorWidth = Math.min(380, (int) (350F + margin.left + margin.right));
        int ceilWidth = Math.min(320, (int) (290F + margin.left + margin.right));
        int windowWidth = isTablet ? floorWidth : ceilWidth;
        int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Landscape replaces the device-type width on phones and tablets alike. With the same
        // margins this gives min(420, 420) = 420.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            windowWidth = Math.min(420, (int) (400F + margin.left + margin.right));
        }

        // Only the width is converted to pixels. Height stays WRAP_CONTENT, and removing the
        // window background leaves only the layout's own drawing.
        window.setLayout(FeedbackUtils.dpToPx(getContext(), windowWidth), windowHeight);
        window.setBackgroundDrawable(null);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Throws if the dialog is dismissed before onCreate created the click handler.
        clickHandler.submit();
    }
}
