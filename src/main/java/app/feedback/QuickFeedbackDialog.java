/*
 * A preliminary dialog that the user cannot cancel, with a negative and a positive button. It is
 * padded and sized like the other dialogs but has no landscape width override. Either button
 * dismisses it and then forwards the click to the listener given by the launcher; the negative
 * button first resets FeedbackManager.
 */
package app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;
import com.ixtafen.feedback.internal.FeedbackUtils;

public final class QuickFeedbackDialog extends Dialog implements View.OnClickListener {

    private final FeedbackLauncher.Options options;
    private final View.OnClickListener listener;

    QuickFeedbackDialog(@NonNull Context context, @NonNull FeedbackLauncher.Options options, @NonNull View.OnClickListener listener) {
        super(context, options.themeRes);
        this.options = options;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The reset runs before dismissal and forwarding, so the manager is already reset when the
        // listener acts on the click.
        if (view.getId() == R.id.negative_button) {
            FeedbackManager.getInstance().reset();
        }
        // Dismissing first closes this dialog before the listener shows the next one.
        dismiss();
        listener.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_quick_dialog);

        boolean isTablet = FeedbackUtils.isTablet(getContext());
        Margins margin = !isTablet ? options.portraitMargins : options.landscapeMargins;
        ViewGroup dialogHost = findViewById(R.id.dialog_host);
        dialogHost.setPadding(FeedbackUtils.dpToPx(getContext(), margin.left),
                FeedbackUtils.dpToPx(getContext(), margin.top),
                FeedbackUtils.dpToPx(getContext(), margin.right),
                FeedbackUtils.dpToPx(getContext(), margin.bottom));

        // The button listeners are attached before the window check, so the buttons still respond
        // when onCreate returns early.
        View negative = findViewById(R.id.negative_button);
        View positive = findViewById(R.id.positive_button);
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);

        Window window = getWindow();
        if (window == null) {
            return;
        }

        // With zero margins a phone gets 290dp and a tablet 350dp. Orientation is not checked, so
        // a phone in landscape also gets 290dp.
        int floorWidth = Math.min(380, (int) (350F + margin.left + margin.right));
        int ceilWidth = Math.min(320, (int) (290F + margin.left + margin.right));
        int windowWidth = isTablet ? floorWidth : ceilWidth;
        int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setLayout(FeedbackUtils.dpToPx(getContext(), windowWidth), windowHeight);
        window.setBackgroundDrawable(null);

        // The banner is shown only when showBanner is set. Otherwise it is left as the layout
        // defines it.
        if (options.showBanner) {
            View banner = findViewById(R.id.banner);
            banner.setBackgroundResource(R.drawable.banner_background);
            banner.setVisibility(View.VISIBLE);
        }
    }
}
