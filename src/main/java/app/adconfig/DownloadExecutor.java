package app.adconfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Two background threads for the ad config and image downloads. */
class DownloadExecutor extends ThreadPoolExecutor {
    DownloadExecutor() {
        // The queue is unbounded, so tasks beyond two wait instead of being rejected. Idle threads
        // end after 30 s, core threads included.
        super(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }
}
