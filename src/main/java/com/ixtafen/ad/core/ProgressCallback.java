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
        // The ratio is total divided by progress, e.g. 100 and 25 give 4.0. An unknown total (-1)
        // always counts as the end.
        this.onUpdate((float) total / progress, total == progress || total == -1);
    }

    public abstract void onUpdate(float progress, boolean isEnd);
}
