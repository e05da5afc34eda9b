/*
 * Binds a list of ads to RecyclerView rows. Type 0 inflates a video row and any other type
 * inflates an image row. Binding fills in the title, description and button text. It then uses the
 * ad's local file if AdInfo yields a descriptor; otherwise it starts a FileDownloader download and
 * reacts to the status code. Each video row owns a MediaPlayer that renders into a TextureView,
 * and only an ad flagged isCurrentItem starts playback. Work passes between ThreadUtils.execute
 * and the main looper through helpers that drop tasks once destroy() sets stopped.
 */
package ad.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.ad.card.R;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.core.BitmapLoader;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.lib.log.IxtafenLog;

import util.ThreadUtils;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFeedAdapter extends RecyclerView.Adapter<AdFeedAdapter.AdViewHolder> {
    /**
     * Keyed by file path and static, so extracted frames are shared by every adapter instance.
     * synchronizedMap guards single calls, but iterating it needs the map's own lock, which
     * destroy() takes.
     */
    private static final Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<>());
    private final List<AdInfo> ads;
    private final ConfigInfo config;
    private final BitmapLoader cardHelper = BitmapLoader.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FileDownloader downloader = new FileDownloader();
    /**
     * Set by destroy() and never cleared. The scheduling helpers check it when a task is queued
     * and again when it runs, so download callbacks that arrive late do no UI work.
     */
    private boolean stopped = false;
    private AdItemClickListener clickListener;
    /**
     * Every video holder ever created, kept so destroy() can release each player. Entries are
     * never removed.
     */
    private final List<VideoViewHolder> videoHolders = new ArrayList<>();

    public AdFeedAdapter(List<AdInfo> ads, ConfigInfo config) {
        this.ads = ads;
        this.config = config;
    }

    /**
     * Checks isPlaying first, so a player that is only prepared or idle is left untouched.
     */
    private static void pausePlayer(VideoViewHolder holder) {
        if (holder.player.isPlaying()) {
            holder.player.pause();
        }
    }

    /**
     * Returns the cached frame for path if there is one. Otherwise it decodes a frame from the
     * given byte range of the descriptor and caches it only when it is non-null and not recycled.
     * A decode failure is logged and returns null. The retriever is released in finally on both
     * paths, and errors from release are ignored.
     */
    @Nullable
    public static Bitmap extractFrame(String path, FileDescriptor fileDescriptor, long offset, long length) {
        Bitmap frame;
        if (!bitmapCache.containsKey(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileDescriptor, offset, length);
                // With no time argument, MediaMetadataRetriever chooses a representative frame
                // itself.
                frame = retriever.getFrameAtTime();
                if (frame == null || frame.isRecycled()) {
                    frame = null;
                } else {
                    bitmapCache.put(path, frame);
                }
            } catch (Exception e) {
                IxtafenLog.logLibError("IxtafenAdCard", "获取视频帧失败", e);
                frame = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            frame = bitmapCache.get(path);
        }
        return frame;
    }

    /**
     * The ad's type doubles as the view type, so onCreateViewHolder receives 0 for video and any
     * other value for image.
     */
    @Override
    public int getItemViewType(int position) {
        return ads.get(position).getType();
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.c, parent, false);
            VideoViewHolder holder = new VideoViewHolder(itemView);
            videoHolders.add(holder);
            return holder;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.b, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Makes the view visible and stretches the image to fill it, then hands the location to the
     * shared BitmapLoader.
     */
    private void bindImage(ImageView imageView, String location) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        cardHelper.load(imageView, location);
    }

    /**
     * Returns early on a null or recycled bitmap. That covers a failed extraction and a frame
     * recycled by destroy() before this main-thread task ran.
     */
    private static void showBitmap(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Runs on the executor. It decodes the frame or takes it from the cache, then moves the view
     * update to the main thread.
     */
    private void loadVideoFrame(String path, FileDescriptor fileDescriptor, long offset, long length, ImageView imageView) {
        Bitmap bitmap = extractFrame(path, fileDescriptor, offset, length);
        runOnMainThread(() -> showBitmap(bitmap, imageView));
    }

    /**
     * Runs on the executor. It resets the player, points it at the ad's byte range, prepares
     * synchronously and starts. The prepared listener is set before prepare so that looping and
     * the cover-hiding info listener get installed. On any failure the player is rebuilt on the
     * main thread, because initPlayer changes views, and playback is retried once from the same
     * descriptor.
     */
    private void playVideo(VideoViewHolder holder, AdInfo.AdFileDescriptor fd, Context context) {
        // endSection sits after the try/catch, so the trace section is closed on both the success
        // and the failure path.
        Trace.beginSection("playVideo");

        try {
            holder.player.setOnPreparedListener(mediaPlayer -> configurePlayer(holder, mediaPlayer));
            holder.player.reset();
            holder.player.setDataSource(fd.fileDescriptor, fd.start, fd.length);
            holder.player.prepare();
            holder.player.start();
            // Closed only after start, because setDataSource and prepare read from it. On failure
            // it stays open, and the retry path in playVideoFromFile uses it and closes it.
            fd.close();
        } catch (Exception e) {
            e.printStackTrace();
            runOnMainThread(() -> recreatePlayer(holder, context, fd));
        }

        Trace.endSection();
    }

    private static void hideCover(VideoViewHolder holder) {
        holder.cover.setVisibility(View.GONE);
    }

    /**
     * Hides the cover only when the first video frame renders, so the thumbnail stays up through
     * prepare and start. Returning true marks the info as handled.
     */
    private boolean onPlayerInfo(VideoViewHolder holder, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            runOnMainThread(() -> hideCover(holder));
        }
        return true;
    }

    private void configurePlayer(VideoViewHolder holder, MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onPlayerInfo(holder, mp, what, extra));
        mediaPlayer.setLooping(true);
    }

    private static void hideCoverReplay(VideoViewHolder holder) {
        holder.cover.setVisibility(View.GONE);
    }

    private boolean onReplayInfo(VideoViewHolder holder, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            runOnMainThread(() -> hideCoverReplay(holder));
        }
        return true;
    }

    private void configureReplayPlayer(VideoViewHolder holder, MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onReplayInfo(holder, mp, what, extra));
        mediaPlayer.setLooping(true);
    }

    /**
     * Retry path used after recreatePlayer, so the fresh player needs no reset. The descriptor is
     * closed in finally, so it is released whether or not playback starts. A failure here is only
     * logged and not retried again.
     */
    private void playVideoFromFile(VideoViewHolder holder, AdInfo.AdFileDescriptor fd) {
        holder.player.setOnPreparedListener(mediaPlayer -> configureReplayPlayer(holder, mediaPlayer));

        try {
            holder.player.setDataSource(fd.fileDescriptor, fd.start, fd.length);
            holder.player.prepare();
            holder.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fd.close();
        }
    }

    /**
     * Must run on the main thread because initPlayer replaces the TextureView in the row's
     * container. Playback then moves back to the executor.
     */
    private void recreatePlayer(VideoViewHolder holder, Context context, AdInfo.AdFileDescriptor fd) {
        holder.initPlayer(context);
        runInBackground(() -> playVideoFromFile(holder, fd));
    }

    /**
     * Rechecks stopped when the executor runs the task, since destroy() can run between queuing
     * and execution.
     */
    private void runIfNotStopped(Runnable task) {
        if (stopped) {
            return;
        }
        task.run();
    }

    /**
     * The same recheck for tasks posted to the main looper, which may run after destroy().
     */
    private void runUnlessStopped(Runnable task) {
        if (stopped) {
            return;
        }
        task.run();
    }

    /**
     * Called from download callbacks on whatever thread delivers them, so the bind is routed to
     * the main thread.
     */
    private void loadImage(String path, ImageView imageView) {
        if (stopped) {
            return;
        }
        runOnMainThread(() -> bindImage(imageView, path));
    }

    /**
     * Called while binding on the main thread. It shows the view at once and leaves frame decoding
     * to the executor.
     */
    private void loadVideoThumbnail(String path, FileDescriptor fd, long offset, long length, ImageView imageView) {
        if (stopped) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        runInBackground(() -> loadVideoFrame(path, fd, offset, length, imageView));
    }

    private void playVideoAsync(Context context, VideoViewHolder holder, AdInfo.AdFileDescriptor fd) {
        runInBackground(() -> playVideo(holder, fd, context));
    }

    private void runInBackground(Runnable task) {
        if (stopped) {
            return;
        }
        ThreadUtils.execute(() -> runIfNotStopped(task));
    }

    /**
     * Runs the task inline when already on the main looper, which keeps it in order with the
     * caller's own view updates. Otherwise it posts the task, with a second stopped check when the
     * post runs.
     */
    private void runOnMainThread(Runnable task) {
        if (stopped) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> runUnlessStopped(task));
        } else {
            task.run();
        }
    }

    /**
     * If AdInfo yields a descriptor, the file is already on disk: it is loaded by path and the
     * descriptor is closed. Without one, the row shows a placeholder and spinner and downloads
     * ad.img. Status 2 loads the downloaded path and tags the material online. Status -1 asks
     * AdInfo for a local copy again and tags it local. Any other code changes nothing.
     */
    private void bindImageAd(Context context, AdViewHolder baseHolder, AdInfo ad) {
        ImageViewHolder holder = (ImageViewHolder) baseHolder;
        holder.progressBar.setVisibility(View.GONE);

        String buttonText = ad.button;
        // Button texts longer than 12 characters get a 14sp font; unit 2 is
        // TypedValue.COMPLEX_UNIT_SP. For example, a 13-character label shrinks, while a
        // 12-character one keeps the layout's size.
        if (buttonText != null && buttonText.length() > 12) {
            holder.actionButton.setTextSize(2, 14.0f);
        }

        holder.title.setText(ad.getTitle());
        holder.description.setText(ad.getDesc());
        holder.actionButton.setText(buttonText);

        AdInfo.AdFileDescriptor fd = ad.getAdFileDescriptor();
        if (fd == null) {
            // INVISIBLE keeps the image's layout space while the spinner shows. bindImage makes it
            // visible again once a file is loaded.
            holder.image.setVisibility(View.INVISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(com.ixtafen.ad.card.R.drawable.a);
            holder.progressBar.setVisibility(View.VISIBLE);
            downloader.download(ad.img, new FileDownloader.DownloadCallback() {
                @Override
                public void onResult(@NonNull FileDownloader.DownloadRequest request, @NonNull FileDownloader.DownloadResult status) {
                    int statusCode = status.code;

                    // 2: downloaded online, -1: failed, fall back to a local copy
                    if (statusCode == 2) {
                        ad.ad_material_type = "img_online";
                        runOnMainThread(() -> hideProgress(holder));
                        loadImage(request.filePath, holder.image);
                    } else if (statusCode == -1) {
                        runOnMainThread(() -> showImage(holder));
                        // Asked again because a failed download can still leave a local copy. If
                        // there is none, the placeholder drawable stays shown.
                        AdInfo.AdFileDescriptor fallbackFd = ad.getAdFileDescriptor();
                        if (fallbackFd != null) {
                            ad.ad_material_type = "img_local";
                            loadImage(fallbackFd.path, holder.image);
                            // Safe to close right away, because loadImage only queues a bind by
                            // path and never reads the descriptor.
                            fallbackFd.close();
                        }
                    }
                }

                private static void hideProgress(ImageViewHolder holder) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                private static void showImage(ImageViewHolder holder) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            loadImage(fd.path, holder.image);
            fd.close();
        }
    }

    /**
     * With a local descriptor, the cover shows an extracted frame and updateVideoPlayback decides
     * whether to play. Without one, a placeholder and spinner show while ad.video downloads. On
     * status 2, or on -1 when a local copy exists, the current ad plays from the new descriptor;
     * any other ad loads the file path into the cover through BitmapLoader.
     */
    private void bindVideoAd(Context context, AdViewHolder baseHolder, AdInfo ad) {
        VideoViewHolder holder = (VideoViewHolder) baseHolder;
        holder.progressBar.setVisibility(View.GONE);

        String buttonText = ad.button;
        if (buttonText != null && buttonText.length() > 12) {
            holder.actionButton.setTextSize(2, 14.0f);
        }

        holder.title.setText(ad.getTitle());
        holder.description.setText(ad.getDesc());
        holder.actionButton.setText(buttonText);
        holder.container.setVisibility(View.VISIBLE);

        AdInfo.AdFileDescriptor fd = ad.getAdFileDescriptor();
        if (fd != null) {
            loadVideoThumbnail(fd.path, fd.fileDescriptor, fd.start, fd.length, holder.cover);
        } else {
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.cover.setImageResource(com.ixtafen.ad.card.R.drawable.a);
        }

        // No local file yet: hide the cover and show the spinner until the download reports back.
        if (fd == null) {
            holder.cover.setVisibility(View.INVISIBLE);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.cover.setImageResource(com.ixtafen.ad.card.R.drawable.a);
            holder.progressBar.setVisibility(View.VISIBLE);
            downloader.download(ad.video, new FileDownloader.DownloadCallback() {
                @Override
                public void onResult(@NonNull FileDownloader.DownloadRequest request, @NonNull FileDownloader.DownloadResult status) {
                    int statusCode = status.code;

                    // 2: downloaded online, -1: failed, fall back to a local copy
                    if (statusCode == 2) {
                        runOnMainThread(() -> hideProgress(holder));
                        AdInfo.AdFileDescriptor fallbackFd = ad.getAdFileDescriptor();
                        // isCurrentItem is read when the download finishes, not when binding
                        // began. An ad that became current in the meantime therefore starts
                        // playing directly.
                        if (!ad.isCurrentItem) {
                            ad.ad_material_type = "vid_online";
                            loadImage(fallbackFd.path, holder.cover);
                            fallbackFd.close();
                        } else {
                            ad.ad_material_type = "vid_online";
                            // The descriptor is not closed here; playVideo or its retry path
                            // closes it.
                            playVideoAsync(context, holder, fallbackFd);
                        }
                    } else if (statusCode == -1) {
                        runOnMainThread(() -> showCover(holder));
                        AdInfo.AdFileDescriptor fallbackFd = ad.getAdFileDescriptor();
                        if (fallbackFd != null) {
                            ad.ad_material_type = "vid_local";
                            if (!ad.isCurrentItem) {
                                loadImage(fallbackFd.path, holder.cover);
                                fallbackFd.close();
                            } else {
                                playVideoAsync(context, holder, fallbackFd);
                            }
                        }
                    }
                }

                private static void hideProgress(VideoViewHolder holder) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                private static void showCover(VideoViewHolder holder) {
                    holder.cover.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            updateVideoPlayback(context, holder, ad, fd);
        }
    }

    /**
     * For an ad that is not current, the player is only paused on the executor. For the current
     * ad, a holder already bound to the same adId resumes its prepared player and hides the cover
     * at once. A new or recycled holder records the id and goes through a full reset and prepare.
     * For example, rebinding an ad "x" while holder.adId is "x" only calls start(); after
     * onViewRecycled sets adId to null, the same ad is prepared again.
     */
    private void updateVideoPlayback(Context context, VideoViewHolder holder, AdInfo ad, AdInfo.AdFileDescriptor fd) {
        if (!ad.isCurrentItem) {
            try {
                runInBackground(() -> pausePlayer(holder));
            } catch (Exception e) {
                holder.cover.setVisibility(View.VISIBLE);
            }
            return;
        }

        String currentAdId = holder.adId;
        if (currentAdId != null && currentAdId.equals(ad.adId)) {
            holder.cover.setVisibility(View.GONE);
            runInBackground(() -> startPlayer(holder));
        } else {
            holder.setAdId(ad.adId);
            playVideoAsync(context, holder, fd);
        }
    }

    /**
     * Errors from start() in an invalid player state are logged rather than thrown out into the
     * executor.
     */
    private static void startPlayer(VideoViewHolder holder) {
        try {
            holder.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The casts in the bind methods rely on getItemViewType having produced the matching holder
     * type for this position.
     */
    @Override
    public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        AdInfo ad = ads.get(position);

        // 0: video ad, 1: image ad
        if (ad.getType() == 0) {
            bindVideoAd(context, holder, ad);
        } else if (ad.getType() == 1) {
            bindImageAd(context, holder, ad);
        }
    }

    /**
     * Sets stopped first, so already queued or posted tasks return early. It then stops downloads,
     * recycles and clears every cached frame while holding the map's lock, and releases each video
     * player. The cache is static, so this also clears frames cached by any other adapter
     * instance.
     */
    public void destroy() {
        stopped = true;
        downloader.stop();
        synchronized (bitmapCache) {
            for (Bitmap bitmap : bitmapCache.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
        cardHelper.destroy();
        for (VideoViewHolder holder : videoHolders) {
            holder.releasePlayer();
        }
    }

    public void setClickListener(AdItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public interface AdItemClickListener {
        void onItemClick(AdViewHolder holder, AdInfo ad, int position);
    }

    /**
     * Base holder that wires the action button to the click listener. As an inner class it reads
     * ads and clickListener from the adapter.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView actionButton;

        public AdViewHolder(View itemView) {
            super(itemView);
            actionButton = itemView.findViewById(R.id.f);
            actionButton.setOnClickListener(this::onItemClicked);
        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an item is being removed
         * or a layout is pending. The range check drops such clicks, along with positions past the
         * current list size.
         */
        private void onItemClicked(View view) {
            int position = getAdapterPosition();
            if (position >= 0 && position < ads.size()) {
                clickListener.onItemClick(this, ads.get(position), position);
            }
        }
    }

    /**
     * Clearing adId makes the next bind of this holder prepare from scratch instead of resuming
     * what the player last held.
     */
    @Override
    public void onViewRecycled(@NonNull AdViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).setAdId(null);
        }
    }

    /**
     * Holds one MediaPlayer per row, drawn through a TextureView that initPlayer recreates
     * whenever the player is rebuilt. adId records which ad the player has loaded.
     */
    private class VideoViewHolder extends AdViewHolder {
        public String adId = null;
        public ImageView cover;
        public FrameLayout container;
        public TextView title;
        public TextView description;
        public ProgressBar progressBar;
        public MediaPlayer player;

        public VideoViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            cover = itemView.findViewById(R.id.b);
            title = itemView.findViewById(R.id.g);
            description = itemView.findViewById(R.id.e);
            container = itemView.findViewById(R.id.d);
            progressBar = itemView.findViewById(R.id.c);
            initPlayer(context);
        }

        /**
         * Stops, resets and releases in that order, then sets player to null so
         * onSurfaceTextureAvailable knows to rebuild it. Exceptions are swallowed, so callers
         * tearing down never see them.
         */
        private void releasePlayer() {
            try {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player.release();
                    player = null;
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Releases any existing player and discards the old TextureView. The new view's listener
         * attaches this player once its SurfaceTexture exists; until then, a started player has no
         * output surface.
         */
        @UiThread
        public void initPlayer(Context context) {
            releasePlayer();
            player = new MediaPlayer();
            player.setLooping(true);
            player.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
            container.removeAllViews();
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new SurfaceListener());
            // -1 is MATCH_PARENT for both width and height, so the video fills the container.
            container.addView(textureView, new FrameLayout.LayoutParams(-1, -1));
        }

        /**
         * Returning false reports the error as unhandled, so MediaPlayer then calls its completion
         * listener if one is set.
         */
        private static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        /**
         * Reads the holder's player field at callback time, so it always targets the newest player
         * instance.
         */
        private class SurfaceListener implements TextureView.SurfaceTextureListener {
            private Surface surface;

            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                // This Surface is owned by the listener and released in onSurfaceTextureDestroyed.
                surface = new Surface(surfaceTexture);
                try {
                    // A null player means releasePlayer ran. initPlayer then also swaps in a new
                    // TextureView, whose own listener will set the surface again.
                    if (player == null) {
                        initPlayer(itemView.getContext());
                    }
                    player.setSurface(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // The Surface is released here and returning true lets the TextureView release
                // the SurfaceTexture.
                if (this.surface != null) {
                    this.surface.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        }
    }

    private class ImageViewHolder extends AdViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
        public FrameLayout container;
        public ProgressBar progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.b);
            title = itemView.findViewById(R.id.g);
            description = itemView.findViewById(R.id.e);
            container = itemView.findViewById(R.id.d);
            progressBar = itemView.findViewById(R.id.c);
        }
    }
}
