/*
 * Holds per-session feedback state: a single worker thread, a four-entry bitmap cache, the request
 * being edited and the result for the caller. startSubmit swaps the button for a loading animation
 * and sends the request on the worker, and submitInBackground then plays success or failure on the
 * main thread. finish cancels pending work and, only when the user hid the page, stops the worker,
 * drops incomplete requests and gives resultCode to the listener.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feedback.FeedbackLauncher;

import com.ixtafen.android.feedback.R;
import com.ixtafen.android.telemetry.DeviceIdentifier;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

public class FeedbackSession {

    final TaskExecutor worker = new TaskExecutor();
    final Map<String, Bitmap> bitmapCache = FeedbackUtils.createLruCache(4);

    /**
     * Starts at 1 and becomes 0 only after a successful submit; finish reports it.
     */
    public int resultCode = 1;
    @NonNull
    final HttpClient throttler = new HttpClient();
    @Nullable
    final FeedbackLauncher.ResultListener listener;
    @NonNull
    public final FeedbackLauncher.Options settings;
    @NonNull
    final String reportId;
    @NonNull
    final FeedbackRequest store;
    Future<?> pendingTask;

    public FeedbackSession(@Nullable FeedbackLauncher.ResultListener listener, @NonNull FeedbackLauncher.Options settings, @NonNull String feedbackId, @NonNull FeedbackRequest store) {
        this.listener = listener;
        this.settings = settings;
        this.reportId = feedbackId;
        this.store = store;
        this.store.setExtraFields(settings.getParams());
    }

    private void showSuccess(FeedbackAnimView animView, Runnable submitCallback) {
        animView.playSuccess();
        worker.runDelayed(1300, submitCallback);
    }

    private static void showFailure(FeedbackAnimView animView, Context context) {
        animView.playFailure();
        Toast.makeText(context, R.string.g, Toast.LENGTH_SHORT).show();
    }

    private static void restoreButton(Button button, FeedbackAnimView animView) {
        button.setVisibility(View.VISIBLE);
        animView.setVisibility(View.INVISIBLE);
    }

    private void submitInBackground(boolean submitAttachments, Context context, FeedbackAnimView animView, Runnable submitCallback, Button button) {
        try {
            String deviceId = DeviceIdentifier.getIdentifier(context).id;
            // A false result or an IOException falls through to the failure path below.
            boolean success = FeedbackApi.submitFeedback(throttler, store, submitAttachments, deviceId);
            if (success) {
                resultCode = 0;
                FeedbackManager.getInstance().reset();
                // The success animation plays, and submitCallback runs 1300 ms later on the main
                // thread.
                worker.runOnMain(() -> showSuccess(animView, submitCallback));
                return;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        worker.runOnMain(() -> showFailure(animView, context));
        // The button returns 1200 ms after failure, while the failure animation is visible.
        worker.runDelayed(1200, () -> restoreButton(button, animView));
    }

    public void finish(boolean hiddenByUser) {
        cancelPending();
        if (!hiddenByUser) return;

        worker.shutdownWorker();

        FeedbackRequest form = this.store;
        // Drop the stored request when it holds nothing worth keeping
        boolean incompleteForm = form.getFeedbackTypeId() == null || !form.isDetailed() || form.getDescription() == null && form.getAttachments().isEmpty();
        if (incompleteForm) {
            FeedbackManager.getInstance().setRequest(null);
        }

        FeedbackLauncher.ResultListener listener = this.listener;
        if (listener != null) {
            listener.onResult(resultCode);
        }
    }

    void cancelPending() {
        // The field is cleared before cancelling, so a second call does nothing; cancel(true)
        // interrupts a task that is already running.
        Future<?> future = pendingTask;
        if (future != null) {
            pendingTask = null;
            future.cancel(true);
        }
    }

    void startSubmit(Button button, FeedbackAnimView animView, Runnable submitCallback, boolean submitAttachments) {
        button.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.playLoading();

        Context context = animView.getContext();
        // The worker gets the application context rather than the view's context.
        context = context.getApplicationContext();
        Context finalContext = context;

        // Read before the worker starts, so it reflects the request as it was at submit time.
        boolean clearRequest = store.getFeedbackType() == null;
        worker.execute(() -> submitInBackground(submitAttachments, finalContext, animView, submitCallback, button));
        if (clearRequest) {
            FeedbackManager.getInstance().setRequest(null);
        }
    }

}
