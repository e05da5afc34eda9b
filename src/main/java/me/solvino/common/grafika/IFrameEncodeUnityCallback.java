package me.solvino.common.grafika;

/**
 * Encoders that pull frames themselves on a background thread.
 */
public interface IFrameEncodeUnityCallback extends IFrameEncodeUnity{

    /**
     * 开始
     */
    void start();

    /**
     * 开始
     */
    @Deprecated
    void startRawBytes();

    /**
     * 停止视频编码，并确保释放资源
     * <p>
     *     一经调用此方法，则不再生成视频
     * </p>
     */
    void stop();
}
