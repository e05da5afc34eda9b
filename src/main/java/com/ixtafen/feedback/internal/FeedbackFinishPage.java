/*
 * Defines the closing page of the feedback flow as a layout-inflated view that exposes its finish
 * button and animation view. Both views are looked up once in onFinishInflate, and their getters
 * throw until that has run.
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

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

import page.FeedbackPage;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackPage<FeedbackFinishPage> {

    private Button finishButton;
    private FeedbackAnimView animView;

    @LayoutRes
    static int getLayoutResource() {
        return R.layout.d;
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        // Throws NullPointerException when the id is not in this layout, so a missing view fails
        // at inflation rather than on first use.
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishButton = findView(R.id.i);
        animView = findView(R.id.h);
    }

    @NonNull
    public Button getFinishButton() {
        return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
    }

    @Override
    public int getLayoutId() {
        return getLayoutResource();
    }

    @Override
    public void bind() {

    }

    @NonNull
    @Override
    public FeedbackFinishPage getSelf() {
        return this;
    }

}
