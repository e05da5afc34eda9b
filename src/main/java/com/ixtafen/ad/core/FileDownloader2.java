/*
 * Downloads a URL with GET into a sibling ".cache" file and reports the running byte count through
 * ProgressCallback, with the URL as tag. It then renames that file onto savePath. The result is
 * true only when the rename succeeds; any exception is printed and gives false.
 */
package com.ixtafen.ad.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader2 {

    public static boolean downloadFile(String fileUrl, String savePath, ProgressCallback callback) {
        boolean success = false;
        try {
            // 创建URL对象
            URL url = new URL(fileUrl);
            // 建立HTTP连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 3000 ms, so a stalled connect or read throws and the method
            // returns false.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("GET");
            // 获取文件的总长度（可能在某些情况下不可用）
            int fileLength = connection.getContentLength();
            // 获取输入流
            InputStream input = connection.getInputStream();
            // 打开输出流以将文件保存到本地
            FileHelper.delete(savePath);
            FileHelper.createParentDirs(savePath);
            // Because the body goes to savePath plus ".cache", savePath itself only appears after
            // the whole body has been read and the rename at the end moves it into place.
            FileOutputStream output = new FileOutputStream(savePath + ".cache");
            BufferedInputStream in = new BufferedInputStream(input);
            // 读取数据并写入文件
            byte[] buffer = new byte[1024];
            int bytesRead;
            int totalBytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                // If every read filled the 1024-byte buffer, a 2500-byte body would report 1024,
                // 2048 and then 2500. An unknown length arrives as -1, which
                // ProgressCallback.onProgress treats as the end.
                totalBytesRead += bytesRead;
                if (callback != null) {
                    // 进度回调
                    callback.onProgress(fileUrl, fileLength, totalBytesRead);
                }
            }
            // 清理资源
            output.close();
            in.close();
            input.close();
            success = FileHelper.rename(new File(savePath + ".cache"), new File(savePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
