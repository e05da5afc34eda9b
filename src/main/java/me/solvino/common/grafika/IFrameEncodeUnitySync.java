package me.solvino.common.grafika;

/**
 * Encoders where the caller pushes each frame itself.
 */
public interface IFrameEncodeUnitySync extends IFrameEncodeUnity {

    /**
     * 输入帧
     * @param buffer 帧数据
     */
    void onFrame(byte[] buffer);
}
