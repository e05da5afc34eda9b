package me.solvino.common.grafika;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Common contract for Unity-facing frame encoders: watermark setup plus a required release().
 */
public interface IFrameEncodeUnity {

    /**
     * 颜色编码RGB565
     */
    int RGB565 = 0;
    /**
     * 颜色编码RGBA32
     */
    int RGBA32 = 1;

    /**
     * 设置水印
     * @param bmpInput 水印图片
     */
    void setWatermark(String bmpInput);

    /**
     * 设置水印
     * @param data 水印图片
     */
    void setWatermark(byte[] data);

    /**
     * 设置水印
     * @param data 水印图片
     * @param options 设置 BitmapFactory.Options
     */
    void setWatermark(byte[] data, BitmapFactory.Options options);

    /**
     * 设置水印
     * @param bmp 水印图片
     */
    void setWatermark(Bitmap bmp);

    /**
     * 必须调用，释放资源
     */
    void release();
}
