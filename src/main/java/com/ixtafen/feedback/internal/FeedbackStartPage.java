/*
 * Shows the first step of the feedback flow: up to four buttons, one per reason in
 * FeedbackManager's tips, over an animation view that shows an empty state when there are no tips.
 * A button click routes on its reason: the other reason opens the compact feedback dialog, a
 * reason that cannot skip scenes opens the tip page, and any remaining reason records its type and
 * goes straight to the finish page. bind fills the buttons again from the current tips.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import app.feedback.CompactFeedbackDialog;
import page.FeedbackPage;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackPage<FeedbackStartPage> {

    private Button[] optionButtons;
    private FeedbackAnimView animView;

    @LayoutRes
    static int getLayoutResource() {
        return R.layout.f;
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The type id is written to the store before the dialog or the finish page opens. The tip page
     * gets isAllowCustom for both of its flags.
     */
    private static void handleOptionClick(FeedbackReason reason, FeedbackController controller, View v) {
        if (reason.isOtherReason()) {
            controller.hide();
            controller.session.store.setFeedbackTypeId(reason.getId(), reason.isAllowCustom());
            new CompactFeedbackDialog(v.getContext(), controller, controller.session.settings).show();
        } else if (!reason.canSkipScenes()) {
            controller.showTipPage(reason, reason.isAllowCustom(), reason.isAllowCustom());
        } else {
            controller.session.store.setFeedbackTypeId(reason.getId(), reason.isAllowCustom());
            controller.showFinishPage();
        }
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        final T view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout preview no views are looked up, so the fields stay null.
        if (isInEditMode()) return;

        optionButtons = new Button[] {
                findView(R.id.r),
                findView(R.id.s),
                findView(R.id.t),
                findView(R.id.u),
        };
        animView = findView(R.id.I);

        if (FeedbackManager.getInstance().getTips().isEmpty()) {
            animView.showEmpty();
        } else {
            animView.showContent();
        }

        populateButtons();
    }

    /**
     * Does nothing until the manager has a controller. Buttons are filled in tip order and filling
     * stops after four, so a fifth tip gets no button; buttons past the tip count keep their
     * layout visibility.
     */
    private void populateButtons() {
        final FeedbackManager manager = FeedbackManager.getInstance();
        final FeedbackController controller = manager.getController();
        if (controller == null) return;

        int i = 0;
        for (FeedbackReason reason : manager.getTips()) {
            Button optionButton = optionButtons[i];
            optionButton.setVisibility(View.VISIBLE);
            optionButton.setText(FeedbackUtils.findLocalized(controller.attachmentPaths, reason.getDescriptions()));
            optionButton.setOnClickListener(v -> handleOptionClick(reason, controller, v));

            ++i;
            if (i >= 4) {
                break;
            }
        }
        if (!manager.getTips().isEmpty()) {
            animView.showContent();
        }
    }

    @Override
    public int getLayoutId() {
        return getLayoutResource();
    }

    @Override
    public void bind() {
        populateButtons();
    }

    @Override @NonNull
    public FeedbackStartPage getSelf() {
        return this;
    }
}
