package com.ixtafen.ad.core;

/**
 * Converts raw byte counts into a float ratio and an end flag for onUpdate.
 */
abstract class ProgressCallback {
    public long progress = 0;
    public Object tag = null;

    public ProgressCallback() {
    }

    public void onProgress(Object tag, long total, long progress) {
        // The ratio is progress divided by total, e.g. 25 of 100 gives 0.25. An unknown total (-1)
        // always counts as the end.
        this.onUpdate((float) progress / total, total == progress || total == -1);
    }

    public abstract void onUpdate(float progress, boolean isEnd);
}
