/*
 * Encodes frames drawn onto a Surface into an H.264 track inside an MP4 file, using MediaCodec and
 * MediaMuxer. Builder collects the size, frame rate, bit rate and key-frame interval, and the
 * private constructor configures and starts the encoder with a surface input before it opens the
 * muxer. Each lockCanvas first drains whatever compressed output is ready, so drawing and file
 * writing alternate on the caller's thread, and unlockCanvas posts the frame to the encoder. end
 * signals the end of input, drains until the end-of-stream buffer arrives, then stops and frees
 * the codec, the surface and the muxer. The muxer starts only once the encoder reports its output
 * format, and sample timestamps come from a counter that steps once per written sample.
 */
package me.solvino.common.grafika;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 将逐帧绘制的画面编码为Mp4视频。
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class FrameEncodeMp4 implements MediaParameters {
    private static final String TAG = "FrameEncodeMp4";
    private static final boolean VERBOSE = false;

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Timeout in microseconds for each dequeueOutputBuffer poll, so one poll waits at most 10 ms.
     */
    private final int TIMEOUT_U_SEC = 10000;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    /**
     * Set by addTrack when the output format arrives; it is only meaningful while mMuxerStarted is
     * true.
     */
    private int mTrackIndex;
    /**
     * Guards two rules: the output format may be handled only once, and no sample may be written
     * before the muxer is started.
     */
    private boolean mMuxerStarted;
    private MediaCodec.BufferInfo mBufferInfo;

    private final int mBitRate;
    private final int mIFrameInterval;
    private final int width;
    private final int height;

    private final int mFps;
    /**
     * Presentation time in microseconds for the next written sample. It starts at zero and grows
     * by 1000000 / mFps per sample, whenever the frame was actually drawn.
     */
    private long mFakePts;

    /**
     * Takes the API 21 path from Lollipop on, else the output buffer array path.
     */
    private void drainEncoder(boolean endOfStream) {
        // From API 21 on, buffers are fetched one index at a time. Older levels use the cached
        // output buffer array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drainEncoderV21(endOfStream);
        } else {
            drainEncoderV18(endOfStream);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainEncoderV18(boolean endOfStream) {
        // With surface input, end of stream is signalled on the codec rather than queued with a
        // buffer. A failure here is only logged, and the drain below still runs.
        if(endOfStream){
            try {
                mEncoder.signalEndOfInputStream();
            } catch (Exception e) {
                Log.e(TAG,e.getMessage());
                e.printStackTrace();
            }
        }
        // Output indices refer into this array, so it is fetched once and fetched again only on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo,TIMEOUT_U_SEC);
            // When not ending, the loop returns as soon as nothing is ready. When ending, it keeps
            // polling every 10 ms until the end-of-stream buffer comes back.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; when ending, spin until EOS arrives
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted)
                    throw new RuntimeException("format changed twice");

                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                // MediaMuxer accepts tracks only before start and samples only after start, so the
                // track is added from the encoder's real output format first.
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }
                // Codec-config buffers reach here with size zero. They are released below without
                // being written and without advancing mFakePts.
                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    // Encoder timestamps are replaced. At 24 fps the written samples get 0, 41666,
                    // 83332 and so on, because 1000000 / 24 is 41666 in integer division.
                    mBufferInfo.presentationTimeUs = mFakePts;
                    // An mFps of zero makes this division throw ArithmeticException.
                    mFakePts += 1000 * 1000 / mFps;
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
                // Every dequeued index is handed back, whether it was written or not. false means
                // it is not rendered to a surface.
                mEncoder.releaseOutputBuffer(encoderStatus, false);
                // The end-of-stream flag ends the loop even when it arrives during a normal drain;
                // that case is only logged.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drainEncoderV21(boolean endOfStream) {
        if (endOfStream) {
            // Unlike the older path, a failure here is not caught and propagates to end().
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_U_SEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; when ending, spin until EOS arrives
                if (!endOfStream)
                    break; // out of while
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                // The buffer is fetched per index, so there is no cached array to refresh and no
                // INFO_OUTPUT_BUFFERS_CHANGED branch.
                ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000 * 1000 / mFps;
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream)
                        Log.w(TAG, "reached end of stream unexpectedly");
                    break; // out of while
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void prepareEncoder(String savePath) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        // COLOR_FormatSurface makes the encoder take its input from a Surface, which
        // createInputSurface below requires.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only after configure and before start, so these
        // three calls must keep this order.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        try {
            // The muxer is opened only after the encoder has started. If the path cannot be
            // opened, release frees the codec and surface while mMuxer is still null.
            mMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            // The started encoder and its surface are released before the error goes on.
            release();
            throw e;
        }
        // A fresh muxer has no track yet. The first INFO_OUTPUT_FORMAT_CHANGED sets both fields.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    private void release() {
        // The encoder is stopped before its input surface is released, and the muxer is stopped
        // last. Each field is nulled so a second call skips what is already freed.
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }

    /**
     * 编码到末尾
     */
    public void end() {
        // Draining must come before release so that frames still inside the encoder reach the
        // file.
        drainEncoder(true);
        release();
    }

    /**
     * 获取渲染Surface，此Surface为OpenGL ES取出类型，不能使用 {@link #lockCanvas()} 方式绘制
     * @return Surface
     */
    public Surface getSurface() {
        return mInputSurface;
    }

    /**
     * 锁定画布，此时才将数据编码到Mp4, 编码完成后必须调用 {@link #unlockCanvas} 释放
     * @return Canvas
     */
    public Canvas lockCanvas(){
        // 允许冲刷输出数据
        drainEncoder(false);
        // lockCanvas(null) locks the whole surface. A drawn frame reaches the file only when a
        // later lockCanvas or end drains it.
        return mInputSurface.lockCanvas(null);
    }

    /**
     * 释放画布，保存此帧数据到文件
     * @param canvas Canvas
     */
    public void unlockCanvas(Canvas canvas) {
        // Posting the canvas hands the frame to the encoder. No encoded output is collected here.
        mInputSurface.unlockCanvasAndPost(canvas);
    }

    private FrameEncodeMp4(String savePath,int width, int height,int bitRate,int fps, int IFrameInterval) {
        this.width = width;
        this.height = height;
        this.mBitRate = bitRate;
        this.mFps = fps;
        this.mIFrameInterval = IFrameInterval;
        try {
            // The checked IOException is wrapped so that Builder.create declares none.
            prepareEncoder(savePath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static class Builder {
        private int width;
        private int height;
        /**
         * Defaults come from MediaParameters: 24 fps and a key frame every 5 seconds.
         */
        private int fps = DEFAULT_FRAMES_PER_SECOND;
        /**
         * Zero or any negative value means create derives the bit rate from the frame size.
         */
        private int bitRate = 0;
        private int iFrameInterval = DEFAULT_I_FRAME_INTERVAL;

        private String savePath;

        public Builder(int width,int height,String savePath){
            this.width = width;
            this.height = height;
            this.savePath = savePath;
        }

        /**
         * 设置 I 帧间隔,默认为 DEFAULT_I_FRAME_INTERVAL
         * @param iFrameInterval 时间间隔，以秒为单位
         * @see MediaParameters#DEFAULT_I_FRAME_INTERVAL
         */
        public Builder setIFrameInterval(int iFrameInterval){
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        /**
         * 设置比特流,默认为 宽*高*3
         * @param bitRate 比特流
         */
        public Builder setBitRate(int bitRate){
            this.bitRate = bitRate;
            return this;
        }


        /**
         * 帧数每秒，默认为24
         * @param fps 帧数每秒
         * @see MediaParameters#DEFAULT_FRAMES_PER_SECOND
         */
        public Builder setFPS(int fps){
            this.fps = fps;
            return this;
        }

        /**
         * @param wh 高32位为宽，低32位为高
         * @param savePath 编码文件保存路径
         */
        public Builder(long wh,String savePath){
            // Unpacks a MediaParameters size. For WH1280X720, >>> 32 gives width 1280, and the int
            // cast keeps the low 32 bits, which gives height 720.
            this((int)(wh >>> 32),(int)(wh),savePath);
        }

        public FrameEncodeMp4 create(){
            // For example, 640x480 with no bit rate set encodes at 640 * 480 * 3 = 921600 bits per
            // second.
            return new FrameEncodeMp4(savePath,width,height,bitRate <= 0 ? width * height * 3 : bitRate,fps,iFrameInterval);
        }
    }
}
