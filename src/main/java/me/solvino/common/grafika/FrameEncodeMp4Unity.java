/*
 * Takes raw RGB565 or ARGB8888 frames, either from native code on a worker thread started by start
 * or from the caller through onFrame, and draws each into a FrameEncodeMp4 surface. Each frame is
 * copied into a new Bitmap, drawn flipped vertically, covered with an optional watermark at the
 * bottom-right corner, and posted to the encoder. The worker loop runs until stop sets the flag or
 * native code returns null, and then it finishes the MP4. When the loop ended because of stop, the
 * output file is deleted.
 */
package me.solvino.common.grafika;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

public class FrameEncodeMp4Unity implements IFrameEncodeUnity,IFrameEncodeUnitySync, IFrameEncodeUnityCallback{

    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    /**
     * Written by stop() and read by the worker thread, so it is volatile.
     */
    private volatile boolean isStop = false;

    private Bitmap markBmp = null;
    private String savePath;
    private int buffSize;
    private int width;
    private int height;
    private Bitmap.Config config;
    private Thread mThread = null;
    private FrameEncodeMp4 mp4;

    static {
        System.loadLibrary("make-video");
    }

    /**
     * 初始化编码工具
     * @param width 宽度
     * @param height 高度
     * @param fps 帧率(TimeStamp = 1000 * 1000 / fps,单位us)
     * @param colorFormat 颜色编码(RGB565 = 0,RGBA32 = 1)
     * @param savePath 文件生成路径
     */
    public FrameEncodeMp4Unity(int width,int height,int fps,int colorFormat,String savePath){
        this.width = width;
        this.height = height;
        this.savePath = savePath;
        this.mp4 = new FrameEncodeMp4.Builder(width,height,savePath).setFPS(fps).create();
        switch (colorFormat){
            case RGB565:
                this.config = Bitmap.Config.RGB_565;
                // Two bytes per RGB565 pixel, so 640x480 needs 614400 bytes. The RGBA32 case uses
                // four bytes per pixel, which gives 1228800.
                this.buffSize = width * height << 1;
                break;
            case RGBA32:
                this.config = Bitmap.Config.ARGB_8888;
                this.buffSize = width * height << 2;
                break;
            default:
                throw new IllegalArgumentException("Color format is illegal...");
        }
        // Scale -1 about the center row flips each frame upside down when drawn, keeping it inside
        // the same width and height.
        matrix.postScale(1,-1,width >> 1,height >> 1);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    private native ByteBuffer getFrameBuffer(int bufferSize);
    private native byte[] getFrameBytes(int bufferSize);
    private native void nativeRelease();

    /**
     * The buffer must hold at least buffSize bytes; copyPixelsFromBuffer throws if it holds fewer.
     * A new Bitmap is made and recycled for each frame.
     */
    private void onFrameByteBuffer(ByteBuffer buffer){
        Canvas canvas = mp4.lockCanvas();
        Bitmap bmp = Bitmap.createBitmap(width, height , config);
        bmp.copyPixelsFromBuffer(buffer);
        canvas.drawBitmap(bmp, matrix, paint);

        // Read once, so a watermark cleared by another thread meanwhile is not used after its check.
        Bitmap mark = markBmp;
        if(mark != null)
            canvas.drawBitmap(mark,width - mark.getWidth(),height - mark.getHeight(),paint);
        mp4.unlockCanvas(canvas);
        if(!bmp.isRecycled()) bmp.recycle();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Native resources are freed when the object is collected. Any error is printed and
            // ignored so that super.finalize still runs.
            nativeRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }

    @Override
    public void setWatermark(String file) {
        if(file == null)
            markBmp = null;
        else
            markBmp = BitmapFactory.decodeFile(file);
    }

    @Override
    public void setWatermark(byte[] data) {
        if(data == null){
            markBmp = null;
        }else{
            markBmp = BitmapFactory.decodeByteArray(data,0,data.length);
        }
    }

    @Override
    public void setWatermark(byte[] data, BitmapFactory.Options options) {
        markBmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length,options);
    }

    @Override
    public void setWatermark(Bitmap bmp) {
        // An already recycled bitmap is ignored, and the previous watermark stays.
        if(bmp == null || !bmp.isRecycled())
            markBmp = bmp;
    }

    @Override
    public void start() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer ;
                try {
                    // The loop ends on stop, on a null buffer from native code, or on any
                    // exception, which is logged.
                    while (!isStop){
                        // 获取数据
                        buffer = getFrameBuffer(buffSize);
                        if(buffer == null)
                            break;

                        onFrameByteBuffer(buffer);
                    }
                }catch (Exception e){
                    Log.e("FrameEncodeMp4Unity","---------Thread Break .: " + e.getMessage());
                }
                Log.e("FrameEncodeMp4Unity","-----------start444444444444");
                // In each of those cases release then finishes the MP4 through mp4.end.
                release();
                // A run ended by stop discards its output, as stop's contract says no video is
                // produced.
                if(isStop)
                    new File(savePath).delete();
            }
        });
        mThread.start();
    }

    @Override
    public void stop() {
        isStop = true;
        // The interrupt reaches only the thread made by start. The startRawBytes thread is stopped
        // through the flag alone.
        if(mThread != null)
            mThread.interrupt();
    }

    @Override
    public void release() {
        mp4.end();
    }

    @Override
    public void onFrame(byte[] bmp) {
        // Runs on the caller's thread. The array is drawn as width * height pixels in the
        // configured color format.
        onFrameByteBuffer(ByteBuffer.wrap(bmp));
    }

    @Override
    @Deprecated
    public void startRawBytes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer ;
                try {
                    while (!isStop){
                        // 获取数据
                        buffer = getFrameBytes(buffSize);
                        if(buffer == null)
                            break;

                        // Same loop as start, except that native code hands back a byte array that
                        // is wrapped without copying.
                        onFrameByteBuffer(ByteBuffer.wrap(buffer));
                    }
                }catch (Exception e){
                    Log.e("FrameEncodeMp4Unity","---------Thread Break .: " + e.getMessage());
                }
                release();
                if(isStop)
                    new File(savePath).delete();
            }
        }).start();
    }
}
