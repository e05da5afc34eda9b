/*
 * Shows a second list of reasons, FeedbackManager's extra tips, as up to four radio buttons with a
 * text field and a submit button. The manager's tips watcher handles both checked changes and the
 * field's focus, and each button carries its reason id as its tag. Options are filled on inflation
 * and again on each bind.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import page.FeedbackPage;

public class FeedbackTipsPage extends RelativeLayout implements FeedbackPage<FeedbackTipsPage> {

    AppCompatRadioButton[] optionButtons;
    EditText contentInput;
    Button submitButton;
    FeedbackAnimView animView;

    @LayoutRes
    static int getLayoutResource() {
        return R.layout.g;
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        T view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return getLayoutResource();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout preview nothing is looked up, and the fields stay null.
        if (isInEditMode()) return;

        optionButtons = new AppCompatRadioButton[] {
                findView(R.id.r),
                findView(R.id.s),
                findView(R.id.t),
                findView(R.id.u),
        };
        animView = findView(R.id.N);
        contentInput = findView(R.id.O);
        submitButton = findView(R.id.J);

        if (FeedbackManager.getInstance().getExtraTips().isEmpty()) {
            animView.showEmpty();
        } else {
            animView.showContent();
        }

        populateOptions();
    }

    @Override
    public void bind() {
        populateOptions();
    }

    /**
     * Stops early when there is no watcher or no extra tip, leaving the field and submit button at
     * their layout visibility. Otherwise it shows them and fills buttons in tip order, at most
     * four.
     */
    private void populateOptions() {
        final FeedbackManager manager = FeedbackManager.getInstance();
        final FeedbackTipsWatcher watcher = manager.getTipsWatcher();

        if (watcher == null) return;
        if (manager.getExtraTips().isEmpty()) return;

        contentInput.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        contentInput.setOnFocusChangeListener(watcher);

        int i = 0;
        for (FeedbackReason reason : manager.getExtraTips()) {
            AppCompatRadioButton featureButton = optionButtons[i];
            featureButton.setVisibility(View.VISIBLE);
            featureButton.setText(FeedbackUtils.findLocalized(watcher.tags, reason.getDescriptions()));
            // The same watcher listens to every button, and the tag set below carries the reason
            // id.
            featureButton.setOnCheckedChangeListener(watcher);
            featureButton.setTag(reason.getId());

            ++i;
            if (i >= 4) {
                break;
            }
        }

        animView.showContent();
    }

    @NonNull
    @Override
    public FeedbackTipsPage getSelf() {
        return this;
    }
}
