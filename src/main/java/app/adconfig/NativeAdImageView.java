/*
 * Ad image view that reports one show per attachment to a window and at most one click per
 * attachment, sending each to NativeAdManager's trackers and then to the callback. Detaching
 * re-arms both. Both reports are skipped while no callback is set, and setPromptApp supplies the
 * ad they carry.
 */
package app.adconfig;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NativeAdImageView extends AppCompatImageView {
    private AdConfig.AppAd promptApp;

    public interface ImageViewCallback {
        void onAdClick(AdConfig.AppAd app);
        void onAdShow(AdConfig.AppAd app);
    }

    private boolean canShow = true;
    private boolean canClick = true;
    private ImageViewCallback callback;
    private long lastAttachTime;

    /**
     * Called from outside on a tap; canClick stays false until the view is detached, so repeated
     * taps during one attachment report once.
     */
    public void reportClick() {
        if (!canClick || callback == null) {
            return;
        }
        canClick = false;
        NativeAdManager.trackClick(promptApp);
        callback.onAdClick(promptApp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!canShow || callback == null) {
            return;
        }
        // lastAttachTime is written only when a show is reported, so a reattach within 1000 ms of
        // that show, say 400 ms later, is ignored and leaves canShow true for the next attach.
        long now = SystemClock.elapsedRealtime();
        // 防连续重复触发
        if (now - lastAttachTime <= 1000) {
            return;
        }
        canShow = false;
        lastAttachTime = SystemClock.elapsedRealtime();
        NativeAdManager.trackShow(promptApp);
        callback.onAdShow(promptApp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        canClick = true;
        canShow = true;
    }

    public void setCallback(ImageViewCallback callback) {
        this.callback = callback;
    }

    public void setPromptApp(AdConfig.AppAd promptApp) {
        this.promptApp = promptApp;
    }

    public NativeAdImageView(Context context) {
        super(context);
    }

    public NativeAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
