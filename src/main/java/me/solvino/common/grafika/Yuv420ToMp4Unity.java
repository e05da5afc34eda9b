/*
 * Wraps Yuv420ToMp4 with a bit rate of width * height * 3 and splits each incoming byte array into
 * frame-sized chunks. After release, further calls throw instead of reaching a freed encoder.
 */
package me.solvino.common.grafika;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * 功能：YUV码流编码为H264
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class Yuv420ToMp4Unity{

    private Yuv420ToMp4 mp4;
    private int fragmentSize;

    public Yuv420ToMp4Unity(int width, int height,String savePath) throws IOException {
        // 宽和高必须为偶数
        if( (width % 2) == 1 || (height % 2) == 1 || width == 0 || height == 0)
            throw new IllegalArgumentException("The length or width must be an even number,and greater than 1.");
        final int bitRate = width * height * 3;
        mp4 = new Yuv420ToMp4(width,height,bitRate,new File(savePath));
        // 分段长度 = 一帧 YUV420 数据的大小 (宽*高*3/2)
        fragmentSize = bitRate >> 1;
    }

    public int getSupportColorFormat(){
        if(mp4 == null)
            throw new RuntimeException("Encode Error.Encoder must not be null.");
        return mp4.getSupportColorFormat();
    }

    public void onFrame(byte[] data){
        if(mp4 == null)
            throw new RuntimeException("Encode Error.Encoder must not be null.");
        // A 921600-byte array at 640x480 becomes two frames, at offsets 0 and 460800. The next
        // offset, 921600, is not below 921599.
        for(int i = 0; i < data.length - 1; i += fragmentSize)
            mp4.onFrame(data,i,fragmentSize);
    }

    public void release(){
        if(mp4 != null){
            mp4.release();
            mp4 = null;
        }
    }
}
