/*
 * Shared encoding defaults, plus a table of frame sizes packed into single longs for
 * FrameEncodeMp4.Builder(long, String). Each size keeps the width in the high 32 bits and the
 * height in the low 32 bits.
 */
package me.solvino.common.grafika;

/**
 * 视频、图片编码参数
 */
public interface MediaParameters {
    /**
     * 默认帧数每秒
     */
    int DEFAULT_FRAMES_PER_SECOND = 24;
    /**
     * 默认 IFrameInterval
     */
    int DEFAULT_I_FRAME_INTERVAL = 5;

    /**
     * The cast to long must come before the shift, because Java masks an int shift of 32 to 0.
     * WH320X240 unpacks back to 320 with >>> 32 and to 240 with an int cast.
     */
    long WH320X240 = (long)320 << 32 | (long)240;
    long WH640X480 = (long)640 << 32 | (long)480;
    long WH480X640 = (long)480 << 32 | (long)640;
    long WH720X960 = (long)720 << 32 | (long)960;
    long WH1280X720 = (long)1280 << 32 | (long)720;
    long WH720X1280 = (long)720 << 32 | (long)1280;
    long WH240X320 = (long)240 << 32 | (long)320;
    long WH360X640 = (long)360 << 32 | (long)640;
    long WH640X360 = (long)640 << 32 | (long)360;
    long WH360X360 = (long)360 << 32 | (long)360;
    long WH480X320 = (long)480 << 32 | (long)320;
    long WH320X480 = (long)320 << 32 | (long)480;
    long WH640X640 = (long)640 << 32 | (long)640;
    long WH1920X1440 = (long)1920 << 32 | (long)1440;
    long WH1440X1920 = (long)1440 << 32 | (long)1920;
    long WH1600X1200 = (long)1600 << 32 | (long)1200;
    long WH1200X1600 = (long)1200 << 32 | (long)1600;
    long WH1440X2560 = (long)1440 << 32 | (long)2560;
    long WH2560X1440 = (long)2560 << 32 | (long)1440;
    long WH1920X1080 = (long)1920 << 32 | (long)1080;
    long WH1080X1920 = (long)1080 << 32 | (long)1920;
    long WH960X720 = (long)960 << 32 | (long)720;
}
