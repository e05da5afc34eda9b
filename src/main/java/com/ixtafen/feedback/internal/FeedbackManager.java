/*
 * Process-wide holder shared by every feedback sheet: it keeps the current request, the loaded tip
 * lists and weak references to the active controller and tips watcher. The instance is created
 * lazily through a nested holder class, relying on the JVM's thread-safe class initialization. The
 * tip lists are handed out as the live objects, and callers such as the controller clear and
 * refill them in place. isReady reports true only when tips are loaded and a request is stored.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal singleton holding the shared request and tips, and weak references to the current controller and tips watcher.
 */
public final class FeedbackManager {
    private final List<FeedbackReason> tips = new ArrayList<>();
    private final List<FeedbackReason> extraTips = new ArrayList<>();
    private WeakReference<FeedbackController> controllerRef;
    private WeakReference<FeedbackTipsWatcher> tipsWatcherRef;
    private FeedbackRequest request;
    String lastKey;
    /**
     * Makes init run at most once per process; reset does not clear it.
     */
    private boolean initialized;

    @NonNull
    public static FeedbackManager getInstance() {
        return FeedbackManager.InstanceHolder.instance;
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. Failed deletes are ignored, and if listFiles returns null only the
     * directory itself is tried.
     */
    private static void deleteRecursively(File dir) {
        if (!dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        dir.delete();
    }

    /**
     * Clears only the request; tips and the init flag stay, so the next controller builds a fresh
     * request but reuses the loaded tips.
     */
    public void reset() {
        setRequest(null);
    }

    void init(@NonNull Context context) {
        if (initialized) return;
        initialized = true;
        deleteRecursively(FeedbackUtils.getImageDir(context));
    }

    @Nullable
    FeedbackRequest getRequest() {
        return request;
    }

    @Nullable
    FeedbackController getController() {
        // Null when never set, explicitly cleared, or once the controller has been garbage
        // collected.
        return controllerRef == null ? null : controllerRef.get();
    }

    @Nullable
    FeedbackTipsWatcher getTipsWatcher() {
        return tipsWatcherRef == null ? null : tipsWatcherRef.get();
    }

    public boolean isReady() {
        return !tips.isEmpty() && request != null;
    }

    @NonNull
    public List<FeedbackReason> getTips() {
        return tips;
    }

    @NonNull
    public List<FeedbackReason> getExtraTips() {
        return extraTips;
    }

    void setRequest(@Nullable FeedbackRequest request) {
        this.request = request;
    }

    void setController(@Nullable FeedbackController controller) {
        if (controller == null) {
            this.controllerRef = null;
        } else {
            this.controllerRef = new WeakReference<>(controller);
        }
    }

    private FeedbackManager() {
    }

    private static final class InstanceHolder {
        static final FeedbackManager instance = new FeedbackManager();
    }
}
