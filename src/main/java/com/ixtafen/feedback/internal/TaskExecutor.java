/*
 * Pairs one background thread with a main-thread Handler. execute and submitTask queue work on a
 * single-thread pool with an unbounded queue, so tasks run one at a time in order, while runOnMain
 * and runDelayed hand work back to the main looper.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ThreadPoolExecutor executor = new WorkerPool();

    public void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    public void runDelayed(int millis, @NonNull Runnable runnable) {
        mainHandler.postDelayed(runnable, millis);
    }

    public void runOnMain(@NonNull Runnable runnable) {
        // On the main thread the runnable runs at once, keeping its order with the caller's code;
        // from any other thread it is posted.
        if (Looper.getMainLooper() == Looper.myLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    public void shutdownWorker() {
        // shutdownNow interrupts a running task and drops any queued ones.
        if (!executor.isShutdown()) executor.shutdownNow();
    }

    @NonNull
    public Future<?> submitTask(@NonNull Runnable runnable) {
        return executor.submit(runnable);
    }

    static final class WorkerPool extends ThreadPoolExecutor {

        public WorkerPool() {
            super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new WorkerThreadFactory());
        }

        @Override
        protected void finalize() {
            super.finalize();
            shutdown();
        }
    }

    static final class WorkerThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            // Each worker is a non-daemon thread at normal priority, named for the feedback
            // worker.
            Thread worker = new Thread(runnable, "FeedbackWorker");
            if (worker.isDaemon()) worker.setDaemon(false);
            if (worker.getPriority() != Thread.NORM_PRIORITY)
                worker.setPriority(Thread.NORM_PRIORITY);
            return worker;
        }
    }

}
