/*
 * Feeds raw YUV 4:2:0 frames through the byte-buffer input of an H.264 MediaCodec and writes the
 * output into an MP4 with MediaMuxer. The constructor configures and starts the encoder before it
 * opens the muxer. Each onFrame queues one input buffer, if one frees up within the timeout, and
 * then drains whatever output is ready. The muxer track is added and started when the encoder
 * reports its output format, and release sends an empty end-of-stream input, drains to the end,
 * and closes both.
 */
package me.solvino.common.grafika;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 功能：YUV码流编码为H264
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Yuv420ToMp4 {
    private static final boolean VERBOSE = false;

    private static final String TAG = "Yuv420ToH264";
    private static final String MIME_TYPE = "video/avc";

    /**
     * Despite its name, this is in microseconds, as both dequeue calls take it, so each wait is at
     * most 12 ms.
     */
    private static final int TIMEOUT_SEC = 12000;

    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private int mTrack;
    private boolean mMuxerStarted;

    /**
     * 视频帧间隔，24帧每秒时每帧时长为 41666us，时间戳之间的间隔为 41666us 的整数倍。
     */
    private static final int FRAME_RATE = 24;// 每秒帧率           24 = 41666us，30 = 33333us，48 = 20833us，50 = 20000us
    private static final int I_FRAME_INTERVAL = 5;// 关键帧关键帧间隔  时间(s)
    /**
     * Output timestamp counter in microseconds. It steps by 41666 per written sample, using the
     * shared 24 fps default.
     */
    private long mFakePts = 0;
    private MediaCodec.BufferInfo mBufferInfo;

    public Yuv420ToMp4(int width, int height,int bitRate,File file) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // The flexible YUV420 format lets the codec choose its layout; getSupportColorFormat reads
        // back what the configured input format holds.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);     //关键帧间隔时间 单位s
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
        try {
            mMuxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            release();
            throw e;
        }
        // Created only after the muxer opens. If the muxer throws, release skips draining because
        // mMuxer is null, so this field is never read.
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public int getSupportColorFormat(){
        return mEncoder.getInputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
    }

    public void onFrame(byte[] yuv420sp) {
        onFrame(yuv420sp,0,yuv420sp.length);
    }

    public void release(){
        if (mEncoder != null) {
            // Without a muxer there is nowhere to write output, so the end-of-stream step is
            // skipped. If no input buffer frees within 12 ms, it is skipped as well.
            int inputBufferIndex = mMuxer != null ? mEncoder.dequeueInputBuffer(TIMEOUT_SEC) : -1;
            if (inputBufferIndex >= 0) {
                // End of stream, then the output is drained until it comes back, so frames still
                // inside the encoder are written.
                mEncoder.queueInputBuffer(inputBufferIndex, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drainEncoder(true);
            }
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            // A muxer that never got the output format was never started and cannot be stopped.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }

    public void onFrame(byte[] yuv420sp,int offset,int length) {
        // If no input buffer is free within 12 ms, this frame is not queued, but the output is
        // still drained below.
        final int inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_SEC);// 最多等待 TIMEOUT_SEC 微秒
        if (inputBufferIndex >= 0) {
            final ByteBuffer buffer = mEncoder.getInputBuffer(inputBufferIndex);
            buffer.clear();
            // length must fit the buffer's capacity, or put throws BufferOverflowException.
            buffer.put(yuv420sp, offset, length);
            // The nanoTime-based input timestamp orders frames inside the codec. drainEncoder
            // replaces it on output.
            mEncoder.queueInputBuffer(inputBufferIndex, 0, length, System.nanoTime() / 1000, 0);
        }
        drainEncoder(false);
    }

    /**
     * Writes the output that is ready; at the end of stream it keeps polling until the encoder
     * hands back the end-of-stream buffer.
     */
    private void drainEncoder(boolean endOfStream) {
        while (true) {
            // 最多等待 TIMEOUT_SEC 微秒
            final int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo,TIMEOUT_SEC);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {// 暂无输出数据
                if (!endOfStream) break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {// 输出缓冲区格式改变，这个应该是添加输出轨道
                // Adding the track and starting the muxer must happen before the first sample is
                // written.
                mTrack = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (outputBufferIndex < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
            } else {
                final ByteBuffer outputBuffer = mEncoder.getOutputBuffer(outputBufferIndex); // 输出缓冲区
                if (outputBuffer != null) {
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) mBufferInfo.size = 0;
                    if (mBufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                        outputBuffer.position(mBufferInfo.offset);
                        outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                        mBufferInfo.presentationTimeUs = mFakePts;
                        // Example: the first three samples get 0, 41666 and 83332 microseconds.
                        mFakePts += 1000 * 1000 / MediaParameters.DEFAULT_FRAMES_PER_SECOND;
                        mMuxer.writeSampleData(mTrack, outputBuffer, mBufferInfo);// 写入数据到容器
                    }
                }
                // The index is returned even when its buffer is null or holds only codec config.
                mEncoder.releaseOutputBuffer(outputBufferIndex, false);// 释放输出缓冲区空间
                // Only the end-of-stream buffer ends a drain that was started with endOfStream
                // true.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }
}
