package identifier;

import android.content.Context;

/**
 * 支持一下功能
 * 1、是否支持生成唯一Id
 * 2、获取生成的唯一Id
 * <p>
 * 调用如下代码：
 * 1、是否支持唯一Id IdentifierHelper.isSupported(context);
 * 2、获取唯一Id IdentifierHelper.getIdentifier(context);
 */
public class IdentifierHelper {

    /**
     * 查询当前设备是否支持唯一Id生成
     *
     * @return true：支持唯一Id生成，false：不支持
     */
    public static boolean isSupported(Context context) {
        // Both helpers go through DeviceClock.getInstance, so each call uses the instance that
        // getInstance returns for this context.
        return DeviceClock.getInstance(context).isSupported();
    }

    /**
     * 获取唯一Id
     *
     * @return 返回唯一Id
     */
    public static String getIdentifier(Context context) {
        return DeviceClock.getInstance(context).getIdentifier();
    }
}
