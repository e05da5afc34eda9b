/*
 * Resolves one device identifier by trying each source in turn and taking the first that yields a
 * value, with a stored random UUID as the last resort. Each source becomes an Identifier holding
 * its type, a 32-character radix-32 id and the raw source string. makeCurrent keeps the result in
 * a static field, so later getIdentifier calls return it without querying any source again.
 * Resolution refuses to run on the main thread.
 */
package com.ixtafen.android.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备标识解析与缓存工具。
 * <p>按 DRM -> ANDROID_ID -> GAID -> GUID 的顺序获取用户 ID：
 * <ul>
 *   <li>使用系统属性生成稳定且匿名的 Base32 字符串</li>
 *   <li>最终兜底的 GUID 会被持久化到 {@link SharedPreferences}</li>
 * </ul>
 */
public final class DeviceIdentifier {

    /**
     * 表示唯一的类型
     */
    private interface IdType {
        /** 系统的 ANDROID_ID，16 位十六进制，返回 ID 为 Base32 字符串 */
        public static final int ANDROID_ID = 0;
        /** Widevine DRM id，返回 ID 为最多 32 字符的 Base32 字符串 */
        public static final int MEDIA_DRM = 1;
        /** Google Play 提供的广告 ID (GUID 格式)，返回 ID 为最多 32 字符的 Base32 字符串 */
        public static final int GOOGLE_ADID = 2;
        /** 随机生成的 GUID，持久化到了 SharedPreferences */
        public static final int GUID = 3;
    }

    /**
     * 以 Base16 形式解析数据
     *
     * @param data 待转换的字节数组
     * @return 小写 16 进制字符串
     */
    @NonNull
    private static String toHexString(@NonNull byte[] data) {
        // Each byte becomes two lowercase hex digits, so {0x0A, 0xFF} gives "0aff".
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 以 Base32 形式解析数据
     *
     * @param data 待转换的字节数组
     * @return 补齐到 32 位的 Base32 数字字符串
     */
    private static String toBase32Id(@NonNull byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        // 使用 Base32 编码
        String s32 = new BigInteger(sb.toString(), 16).toString(32);
        // 填充到指定长度
        int length = 32;
        if (s32.length() >= length) {
            return s32;
        }
        sb.setLength(0);
        sb.append(s32);
        // Left-pads with '0'. For example, bytes {0x00, 0x21} give "0021", then 33, then "11",
        // then 30 zeros followed by "11".
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Runs fun on obj and discards any Throwable it throws, errors included.
     */
    private static <T> void runSafely(@NonNull ThrowingConsumer<T> fun, @NonNull T obj) {
        try {
            fun.apply(obj);
        } catch (Throwable ignore) {}
    }

    public interface ThrowingConsumer<T> {
        void apply(@NonNull T t);
    }

    /**
     * 兼容不同系统版本的 MediaDrm 释放逻辑。
     */
    private static void releaseDrm(@Nullable MediaDrm mediaDrm) {
        if (mediaDrm == null) {
            return;
        }

        // Any failure while closing is swallowed, so the finally block in getDrmIdentifier cannot
        // throw from here.
        runSafely(obj -> closeDrm(mediaDrm, obj), mediaDrm);
    }

    /**
     * 获取 Google Play 广告识别相关 Id，GUID 格式的字符串
     */
    @Nullable
    static Identifier getAdvertisingIdentifier(@NonNull Context context) {
        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            final String advId = adInfo.getId();
            // A null or non-UUID id makes parseUuid return null, so this source is skipped; any
            // thrown error is printed and also gives null.
            final UUID uuid = parseUuid(advId);
            if (uuid == null) {
                return null;
            }
            final String id = buildIdString(uuid, IdType.GOOGLE_ADID);
            return new Identifier(IdType.GOOGLE_ADID, id, advId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    static Identifier getAndroidIdIdentifier(@NonNull Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // 跳过无效值及已知的固定值
            if ( androidId == null || androidId.length() != 16 || "9774d56d682e549c".equals(androidId) ) {
                return null;
            }
            // 转换成 Base32
            final long anid = new BigInteger(androidId, 16).longValue();
            final byte[] bb = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN)
                    .putLong(anid).putLong(0).putInt(IdType.ANDROID_ID).array();
            final String id = toBase32Id(bb);
            return new Identifier(IdType.ANDROID_ID, id, androidId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用持久化的随机 GUID
     */
    @NonNull
    static Identifier getStoredIdentifier(@NonNull Context context) {
        final SharedPreferences sp = context.getSharedPreferences("ew.general.parameters", Context.MODE_PRIVATE);
        final String SP_KEY = "device.identifier";
        String idStr = sp.getString(SP_KEY, null);
        UUID uuid = parseUuid(idStr);
        // A missing or malformed stored value is replaced by a new random UUID, which apply writes
        // in the background. Later calls read it back, so the id stays the same.
        if (uuid == null) {
            uuid = UUID.randomUUID();
            idStr = uuid.toString();
            sp.edit().putString(SP_KEY, idStr).apply();
        }
        // The type is packed after the UUID bytes, so the same UUID gives different ids as
        // GOOGLE_ADID and as GUID.
        final String id = buildIdString(uuid, IdType.GUID);
        return new Identifier(IdType.GUID, id, idStr);
    }

    /**
     * 获取已生成的唯一 ID，结果可能会存储在 SharedPreferences 中
     */
    @NonNull
    @WorkerThread
    public static Identifier getIdentifier(@NonNull Context context) {
        // A cached value returns here before the main-thread check below, so only calls made
        // before anything is cached must avoid the main thread.
        if ( Identifier.currentIdentifier != null ) {
            return Identifier.currentIdentifier;
        }
        return resolveIdentifier(context);
    }

    @NonNull
    @WorkerThread
    private static Identifier resolveIdentifier(@NonNull Context context) {
        // Refuses to run on the main looper's thread, and the IllegalStateException reaches the
        // caller.
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            throw new IllegalStateException("Don't run main thread!");
        }
        Identifier result;
        // Each source returns null when it fails so the next one is tried; the stored GUID comes
        // last and is not null-checked.
        result = getDrmIdentifier();
        if ( result != null ) {
            return result.makeCurrent();
        }
        result = getAndroidIdIdentifier(context);
        if ( result != null ) {
            return result.makeCurrent();
        }
        result = getAdvertisingIdentifier(context);
        if ( result != null ) {
            return result.makeCurrent();
        }
        result = getStoredIdentifier(context);
        return result.makeCurrent();
    }

    @Nullable
    static Identifier getDrmIdentifier() {
        final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
        MediaDrm mediaDrm = null;
        try {
            // Constructing MediaDrm throws when the device lacks this scheme, and the catch then
            // leads to null.
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            final byte[] deviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

            if (deviceId == null || deviceId.length == 0) {
                return null;
            }

            final String raw = toHexString(deviceId);
            // The id is the radix-32 form of the SHA-1 of the device id bytes, while raw keeps
            // their plain hex.
            final String id = toBase32Id(sha1(deviceId));
            return new Identifier(IdType.MEDIA_DRM, id, raw);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early null return and after an exception, so the
            // MediaDrm is let go each time.
            releaseDrm(mediaDrm);
        }
        return null;
    }

    private static void closeDrm(MediaDrm mediaDrm, MediaDrm it) {
        // close() exists from API 28 (P); older releases use release().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mediaDrm.close();
        } else {
            mediaDrm.release();
        }
    }

    public static final class Identifier implements Parcelable {

        /**
         * Process-wide result of the last resolve, assigned only in makeCurrent and read by
         * getIdentifier.
         */
        @Nullable
        private static Identifier currentIdentifier = null;

        @NonNull
        private Identifier makeCurrent() {
            currentIdentifier = this;
            return this;
        }

        /** Id 类型 */
        public final int type;
        /** 最终的 ID */
        @NonNull
        public final String id;
        /** 原始的 ID */
        @NonNull
        public final String raw;

        public Identifier(int type, @NonNull String id, @NonNull String raw) {
            this.type = type;
            this.id = id;
            this.raw = raw;
        }

        @NonNull
        public String getTypeName() {
            // Maps the type constant to a label; any other value gives "Unknown".
            switch (type) {
                case IdType.ANDROID_ID:
                    return "Android Id";
                case IdType.GOOGLE_ADID:
                    return "Android Ads Id";
                case IdType.MEDIA_DRM:
                    return "Drm Id";
                case IdType.GUID:
                    return "GUID";
                default:
                    return "Unknown";
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "Identifier{" +
                    "type=" + getTypeName() +
                    ", id='" + id + '\'' +
                    ", raw='" + raw + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order type, id, raw, and the Parcel constructor must read
            // them back in the same order.
            dest.writeInt(this.type);
            dest.writeString(this.id);
            dest.writeString(this.raw);
        }

        Identifier(Parcel in) {
            this.type = in.readInt();
            this.id = in.readString();
            this.raw = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild instances through the Parcel constructor.
         */
        public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
            @Override
            public Identifier createFromParcel(Parcel source) {
                return new Identifier(source);
            }

            @Override
            public Identifier[] newArray(int size) {
                return new Identifier[size];
            }
        };

    }

    @NonNull
    public static byte[] sha1(@NonNull byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, which getDrmIdentifier's catch
            // still absorbs.
            throw new RuntimeException(e.getMessage());  // 理论上不应发生
        }
        // 计算摘要
        return digest.digest(data);
    }

    @Nullable
    private static UUID parseUuid(@Nullable String id) {
        // Returns null for null or for any string UUID.fromString rejects, so callers treat bad
        // input as absent.
        if (id == null) {
            return null;
        }
        try {
            return UUID.fromString(id);
        } catch (Throwable ignore) {
            return null;
        }
    }

    private static String buildIdString(@NonNull UUID uuid, int type) {
        // Packs the UUID's 16 bytes, most significant half first, then the 4-byte type, 20 bytes
        // in all, which gives a 32-character id.
        return toBase32Id(ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .putInt(type).array());
    }

}
