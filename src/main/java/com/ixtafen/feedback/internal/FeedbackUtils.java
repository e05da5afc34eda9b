/*
 * Android helpers shared by the feedback screens. Images live under feedback/images in the app
 * cache directory. decodeScaledToFile saves a decoded image as PNG to a file the caller gives and
 * returns a small thumbnail, and loadSampledImage reads a saved file back at reduced size through
 * getImageFile. getLocaleCodes builds an ordered list of locale codes that findLocalized walks to
 * pick text from a locale-keyed map. The rest covers dp conversion, MD5 hex digests, theme
 * attribute lookup, a size-bounded map, and inflating or swapping page views inside a holder.
 */
package com.ixtafen.feedback.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import page.FeedbackPage;

public final class FeedbackUtils {
    /**
     * A plain file sitting on the directory's path is deleted first so mkdirs can succeed; the
     * results of delete and mkdirs are not checked, so the returned File is not guaranteed to be a
     * directory.
     */
    @NonNull
    private static File ensureImageDir(@NonNull Context context) {
        File file = getImageDir(context);
        if (!file.isDirectory()) {
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        return file;
    }

    @Nullable
    public static Bitmap decodeScaledToFile(@NonNull Context context,
                                            @NonNull Uri imageUri, @NonNull File imageFile) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream input = resolver.openInputStream(imageUri)) {
            BitmapFactory.decodeStream(input, null, options);
            int maxSize = Math.max(options.outHeight, options.outWidth);
            // The sample size rounds the longest side over 2000 px with a threshold: 800–2799 px
            // gives 1, 2800–4799 gives 2, and 6800 gives 4; below 800 it is 0, which BitmapFactory
            // treats as 1. BitmapFactory rounds down to a power of two, so 5000 px (size 3)
            // decodes at 1/2.
            options.inSampleSize = (maxSize + 1200) / 2000;
            options.inJustDecodeBounds = false;
        }
        // The stream is reopened because the bounds-only pass consumed the first one; if the image
        // cannot be decoded, null is returned before imageFile is written.
        try (InputStream input = resolver.openInputStream(imageUri);) {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) {
                return null;
            }
            try (FileOutputStream output = new FileOutputStream(imageFile)) {
                // The whole sampled bitmap is saved, not the thumbnail; PNG is lossless, so the
                // quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            }

            // The thumbnail is 64dp wide but never wider than the bitmap, so it is not enlarged,
            // and the height keeps the aspect ratio: 1000x750 at density 2 gives width 128, scale
            // 7.8125 and height 96.
            int targetWidth = Math.min(FeedbackUtils.dpToPx(context, 64), bitmap.getWidth());
            float scale = (float)bitmap.getWidth() / targetWidth;
            int targetHeight = (int)(bitmap.getHeight() / scale);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // The full-size bitmap is recycled here, so only the scaled copy may be used after
            // return; an image that needed no scaling is the same bitmap and stays.
            if (scaledBitmap != bitmap) bitmap.recycle();
            return scaledBitmap;
        }
    }

    public static int dpToPx(@NonNull Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5, giving 5.
        return (int)(dp * density + 0.5f);
    }

    @NonNull
    public static byte[] digest(@NonNull String algorithm, @NonNull byte[] source) {
        Objects.requireNonNull(algorithm);
        Objects.requireNonNull(source);
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return digest.digest(source);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    private static String toHex(@NonNull byte[] source) {
        if (source.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte aByte : source) {
            // Masking with 0xff turns a negative byte into 0–255, and single hex digits are
            // zero-padded, so 0x0A becomes "0a" and the output is twice as long as the input.
            String hexStr = Integer.toHexString(aByte & 0xff);
            if (hexStr.length() < 2) {
                sb.append(0);
            }
            sb.append(hexStr);
        }
        return sb.toString();
    }

    @NonNull
    public static File getFeedbackDir(@NonNull Context context) {
        return new File(context.getCacheDir(), "feedback");
    }

    @NonNull
    public static File getImageDir(@NonNull Context context) {
        return new File(getFeedbackDir(context), "images");
    }

    @NonNull
    public static File getImageFile(@NonNull Context context,
                                    @NonNull String filename, boolean ensure) {
        Objects.requireNonNull(filename);
        // With ensure false only the path is built and the disk is not touched.
        if (!ensure) {
            return new File(getImageDir(context), filename);
        }
        File imageDir = ensureImageDir(context);
        return new File(imageDir, filename);
    }

    public static int getDisplayHeight(@NonNull Window window) {
        Point point = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        return point.y;
    }

    /**
     * Builds codes from most to least preferred, stopping at the first English locale, which adds
     * only "en" and drops any later locales; otherwise "en" is appended as a fallback. For [zh_CN,
     * fr_FR] the list is zh-CN, zhCN, zh, fr-FR, fr, en; a locale without a country yields a code
     * like "fr-".
     */
    @NonNull
    static List<String> getLocaleCodes(@NonNull Context context) {
        Configuration config = context.getResources().getConfiguration();
        List<Locale> locales = new ArrayList<>();
        List<String> localeCodes = new ArrayList<>();
        boolean containsDefault = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locales.add(config.locale);
        } else {
            LocaleList localeList = config.getLocales();
            for (int i = 0, len = localeList.size(); i < len; i++) {
                locales.add(localeList.get(i));
            }
        }
        for (Locale locale : locales) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if ("en".equals(language)) {
                localeCodes.add("en");
                containsDefault = true;
                break;
            }
            localeCodes.add(language + "-" + country);
            if ("zh".equals(language) && "CN".equals(country)) {
                //noinspection SpellCheckingInspection
                localeCodes.add("zhCN");
            }
            localeCodes.add(language);
        }
        if (!containsDefault) {
            localeCodes.add("en");
        }
        return localeCodes;
    }

    /**
     * Returns the value for the first code that has a non-null entry, or null if none match; data
     * itself must not be null.
     */
    @Nullable
    static String findLocalized(@NonNull List<String> localeCodes, Map<String, String> data) {
        for (String locale : localeCodes) {
            String description = data.get(locale);
            if (description != null) {
                return description;
            }
        }
        return null;
    }

    public static void hideKeyboard(View editText) {
        // Any exception from the view or the input method service is logged and swallowed.
        try {
            Context context = editText.getContext();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前是否为平板/平板样式
     */
    public static boolean isTablet(@NonNull Context context) {
        // A smallest width of 600dp is the usual sw600dp tablet boundary, and because it uses the
        // smaller screen side the result does not change with rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Nullable
    public static Bitmap loadSampledImage(@NonNull Context context,
                                          @NonNull String filename) throws IOException {
        File file = getImageFile(context, filename, false);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options;
        try (InputStream input = new FileInputStream(file)) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            // The sample size is the file's width divided by 64dp in pixels: a 1024 px wide image
            // at density 2 gives 1024/128 = 8, while an image narrower than 128 px gives 0 and
            // decodes at full size. Height is not considered.
            options.inSampleSize = options.outWidth / dpToPx(context, 64);
            options.inJustDecodeBounds = false;
        }
        try (InputStream input = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    @NonNull
    public static String md5Hex(@NonNull byte[] source) {
        return toHex(digest("MD5", source));
    }

    /**
     * Entries are kept in insertion order, so reading one does not refresh it; once a put makes
     * the size exceed maxSize the oldest insertion is dropped, e.g. with maxSize 2 a third put
     * evicts the first.
     */
    public static Map<String, Bitmap> createLruCache(final int maxSize) {
        return new LinkedHashMap<String, Bitmap>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Nullable
    public static TypedValue resolveAttribute2(@NonNull Context context, @AttrRes int resid) {
        TypedValue tv = new TypedValue();
        // resolveRefs is true, so references are followed to the final value; null means the theme
        // does not define the attribute.
        if (context.getTheme().resolveAttribute(resid, tv, true)) {
            return tv;
        }
        return null;
    }

    @ColorInt
    public static int resolveColor(@NonNull Context context, @AttrRes int resid, @ColorInt int defaultColor) {
        TypedValue tv = resolveAttribute2(context, resid);
        if (tv == null) {
            return defaultColor;
        }
        // tv.data is returned whatever tv.type is, so it holds a colour only when the attribute
        // resolves to a colour value.
        return tv.data;
    }

    static void swapViews(@Nullable FeedbackPage<?> currentPage, @NonNull FeedbackPage<?> newPage,
                                 @NonNull ViewGroup pageHolder) {
        // With no current page the method returns before animating anything, so the new page gets
        // no enter animation either.
        if (currentPage == null) {
            return;
        }
        // the old page is removed from the holder once its exit animation ends
        AnimUtils.animateOut(currentPage.getView(), (short) 3, 200, () -> {
            removeHolderView(pageHolder, currentPage);
                });
        AnimUtils.animateIn(newPage.getView(), (short) 1, 200);
    }

    @NonNull
    static <V extends FeedbackPage<? extends View>> V inflateWithScroll(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup pageHolder,
                                               @LayoutRes int layoutId, boolean canScroll) {
        // attachToRoot is false, so the layout params come from pageHolder while the view is added
        // by hand below.
        View view = inflater.inflate(layoutId, pageHolder, false);
        Resources res = view.getContext().getResources();
        // In landscape a scrollable page is wrapped in a NestedScrollView; the wrapper goes into
        // the holder while the inner view is returned. The cast to V is unchecked, so a layout
        // root of another type fails only at the caller.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && canScroll) {
            NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
            scrollView.addView(view);
            pageHolder.addView(scrollView);
            return (V) view;
        }

        pageHolder.addView(view);
        return (V) view;
    }

    private static void removeHolderView(ViewGroup pageHolder, FeedbackPage<?> page) {
        pageHolder.removeView(page.getView());
    }
}
