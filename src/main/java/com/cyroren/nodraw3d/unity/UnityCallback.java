/*
 * Receives calls from the game engine and turns them into Android actions: saving a painted image
 * or a recorded video to shared storage, sharing either through a send intent aimed at one app or
 * through a chooser, showing a dialog that offers a reward video for a paint bucket, and holding
 * the vibration and finished-work flags. Save and share entry points go through shouldPermissions,
 * which asks for storage permission on Android 9 and below and then runs the action on the UI
 * thread. Copying and decoding run on RxJava background schedulers, and save subscriptions are
 * added to the activity's CompositeDisposable so they end with it. A granted reward goes back to
 * the engine through UnityMessenger.
 */
package com.cyroren.nodraw3d.unity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import utils.CacheFiles;
import common.EventHub;
import c0.MediaSaver;
import app.utils.HtmlUtilKt;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.cyroren.nodraw3d.App;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkXKt;
import com.no.draw.color.by.number.R;
import com.safedk.android.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import e7.PermissionRequester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import rb.BackgroundScheduler;

import me.solvino.common.util.DensityUtils;
import files.FileUtils;

import com.cyroren.nodraw3d.contract.MainContractView;

import state.AppState;

import kotlin.Unit;

@Keep
public final class UnityCallback {

    /**
     * Values of the s argument in shareImage and shareVideo; any value other than 1 or 2 takes the
     * default branch and opens the chooser.
     */
    private static final int GOTO_DEFAULT = 0;
    private static final int GOTO_INSTAGRAM = 1;
    private static final int GOTO_FACEBOOK = 2;

    /**
     * Preference key for the vibration setting, read in the constructor and written by
     * setVibration.
     */
    private final static String VIBRATION = "ucb_vib";

    private static final String TAG = "UnityCallback";

    /**
     * Used for dialogs, toasts, intents, the content resolver and posting work to the UI thread.
     */
    private final AppCompatActivity mAct;
    /**
     * Owned by the caller; save and permission subscriptions are added here, so disposing it
     * cancels work that is still pending.
     */
    private final CompositeDisposable mDisposable;
    private final MainContractView mView;

    private static final String TYPE_IMAGE = "image/*";
    private static final String TYPE_VIDEO = "video/*";

    /**
     * Set by finishGeqOneWork and cleared by resetFinishGeqOneWork; read back through
     * isFinishGeqOneWork.
     */
    private boolean mFinishMoreWork;//finish geq one work
    private boolean isVibration;

    /**
     * Time in ms of the last accepted paint-bucket call, used to drop calls that come less than
     * 360 ms after it.
     */
    private long lastBucketClickTime = 0;
    /**
     * True while the paint-bucket dialog is showing, so a further call does not open a second one;
     * volatile because it is read on the calling thread and written on the UI thread.
     */
    private volatile boolean isShowBucket = false;
    private boolean misSvaeWork;

    @Keep
    public UnityCallback(@NonNull AppCompatActivity act, @NonNull CompositeDisposable disposable, @NonNull MainContractView view) {
        mAct = act;
        mDisposable = disposable;
        mView = view;
        // Vibration defaults to on when no value has been stored yet.
        isVibration = App.getInst().getPrefs().getBoolean(VIBRATION, true);
    }

    private static Intent getLaunchAppIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Compares path strings only: a file counts as external when its absolute path starts with the
     * external storage root path.
     */
    public static boolean inExternalStorage(File file) {
        File dir = Environment.getExternalStorageDirectory();
        return file.getAbsolutePath().startsWith(dir.getAbsolutePath());
    }

    private static boolean isInstallApp(Context context, String packageName) {
        // A null or blank name counts as not installed; otherwise installed means the package
        // manager returns a launch intent for it.
        return !isSpace(packageName) && getLaunchAppIntent(context, packageName) != null;
    }

    /**
     * True for null or for a string made only of whitespace characters; for example " a " gives
     * false at its second character.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null package name opens a chooser; a non-null one must have a launch intent, otherwise only
     * a toast is shown.
     */
    private void share(@NonNull String type, @NonNull File file, @Nullable String packageName) {
        if (packageName != null && !isInstallApp(mAct, packageName)) {
            Toast.makeText(mAct, R.string.app_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            Uri uri;
            // From Android N a file URI in an intent is rejected, so the file is exposed through
            // the FileProvider content URI and the receiving app is granted access to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mAct, mAct.getString(R.string.file_provider), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // Before N the file is copied to a fixed name in a temp folder on external
                // storage, replacing any earlier copy, and shared as a plain file URI.
                File dir = new File(Environment.getExternalStorageDirectory(), "temp");
                // A plain file sitting at the folder path is deleted so the folder can be created
                // in its place.
                if (!dir.exists() || dir.isFile()) {
                    dir.delete();
                    dir.mkdirs();
                }
                File dest = new File(dir, type.equals(TYPE_IMAGE) ? "NoDraw3dTmp.png": "NoDraw3DTmp.mp4");
                dest.delete();
                FileUtils.copyFile(file, dest);

                uri = Uri.fromFile(dest);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // With a package the intent goes straight to that app; without one the user picks a
            // target from a chooser titled share_to.
            if (packageName != null) {
                intent.setPackage(packageName);
                safeStartActivity(mAct, intent);
            } else {
                safeStartActivity(mAct, Intent.createChooser(intent, mAct.getString(R.string.share_to)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mAct, R.string.app_not_install, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the action on the UI thread; on Android 9 and below it first requests read and write
     * external storage and runs the action only if both are granted, otherwise it shows a denial
     * toast.
     */
    private void shouldPermissions(Runnable runnable) {
        mAct.runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { //9
                mDisposable.add(new PermissionRequester(mAct)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                runnable.run();
                            } else {
                                Toast.makeText(mAct, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        }));
            } else {
                runnable.run();
            }
        });
    }

    /**
     * True on Android M and later when the file lies under external storage as judged by
     * inExternalStorage; shareImage and shareVideo use it to choose between shouldPermissions and
     * a plain UI-thread post.
     */
    private static boolean shouldRequestPermission(@NonNull File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && inExternalStorage(file);
    }

    @Keep
    public void finishGeqOneWork() {
        mFinishMoreWork = true;
    }

    @Keep
    public void getPaintBucketFormWatchAd() {
        final long now = System.currentTimeMillis();
        // Example: calls at 1000 ms and 1200 ms give a gap of 200, below 360, so the second
        // returns without updating lastBucketClickTime, and a third at 1400 ms sees 400 and
        // passes.
        if (now - lastBucketClickTime < 360) {
            return;
        }
        lastBucketClickTime = now;
        if (isShowBucket) {
            return;
        }
        mAct.runOnUiThread(() -> {
            try {
                Dialog dialog = new Dialog(mAct, com.bytedance.R.style.ThemeOverlay_AppCompat_Dialog);
                View dialogContentView = LayoutInflater.from(mAct).inflate(R.layout.dlg_paint_bucket, null, false);
                dialog.setContentView(dialogContentView);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Width is 56% of the screen on tablets and 80% elsewhere, so a 1080 px phone
                    // screen gives 864 px.
                    int width = (int) (DensityUtils.getScreenWidth() * (DensityUtils.isTablet() ? 0.56f : 0.8f));
                    // A transparent window background leaves only the inflated layout visible.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                dialogContentView.findViewById(R.id.dlg_cancel).setOnClickListener(v -> dialog.dismiss());
                View watchBtn = dialogContentView.findViewById(R.id.watch_ad_btn);
                watchBtn.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Ad availability is checked again at tap time, and the engine hears of a
                    // reward only when the ad result is REWARD.
                    if (SdkXKt.getAds().hasAd(AdType.VIDEO)) {
                        AppState.record("has_ad", "video");
                        SdkXKt.getAds().showAd(AdType.VIDEO, result -> {
                            if (result == AdResult.REWARD) {
                                UnityMessenger.notifyReward();
                            }
                            return Unit.INSTANCE;
                        });
                    } else {
                        AppState.record("no_ad", "video");
                    }
                    EventHub.logEvent("UNLOCK_AD");
                    // The view's event counter goes up on every tap of the watch button, whether
                    // or not an ad was shown.
                    mView.getEvent().i++;
                });
                dialogContentView.findViewById(R.id.goto_vip_page).setOnClickListener(v -> {
                    dialog.dismiss();
                    mView.getGotoVipDialog().invoke();
                });

                // The watch button starts disabled with a wait text until the polling below finds
                // a loaded video ad.
                watchBtn.setEnabled(false);
                TextView watchText = dialogContentView.findViewById(R.id.watch_ad_text);
                watchText.setText(R.string.please_wait);
                // Poll every 2 seconds until a video ad is ready, then enable the button
                Observable.interval(0, 2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    private Disposable disposable;
                    // Used as the dialog's dismiss listener, so closing the dialog by any button
                    // clears isShowBucket and stops polling if it is still running.
                    private void dismiss(DialogInterface dialog) {
                        isShowBucket = false;
                        if (disposable == null) return;
                        disposable.dispose();
                        disposable = null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // The dismiss listener is attached here because it needs the disposable
                        // this observer has just received.
                        dialog.setOnDismissListener(this::dismiss);
                    }

                    @Override
                    public void onNext(Long l) {
                        // The first tick comes at once because the initial delay is 0, so an ad
                        // that is already loaded enables the button straight away.
                        if (!SdkXKt.getAds().hasAd(AdType.VIDEO)) {
                            return;
                        }
                        // Polling stops after the first success, and the field is cleared so a
                        // later dismiss does not dispose it again.
                        disposable.dispose();disposable = null;
                        watchBtn.setEnabled(true);
                        watchText.setText(HtmlUtilKt.fromHtmlCompat(mAct.getString(R.string.watch_video_get_bucket)));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

                dialog.show();
                isShowBucket = true;
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(mAct, e);
                // Clearing the flag on failure keeps later calls from being blocked by a dialog
                // that never opened.
                isShowBucket = false;
            }
        });
    }

    public boolean getVibration() {
        return isVibration;
    }

    /**
     * True when finishGeqOneWork has been called since construction or since the last
     * resetFinishGeqOneWork.
     */
    public boolean isFinishGeqOneWork() {
        return mFinishMoreWork;
    }

    @Keep
    public boolean isVip() {
        // VIP status comes from the application's isLxEnabled flag.
        return App.getInst().isLxEnabled();
    }

    public void resetFinishGeqOneWork() {
        mFinishMoreWork = false;
    }

    /**
     * The file name uses the current millisecond time under IxtaFen/photo; a blank result string
     * counts as failure.
     */
    @Keep
    public void saveImage(int skinId, int paletteId) {
        Log.d(TAG, "Save Image >>> " + skinId);
        // Decoding and saving run on the io scheduler and the result toast is shown on the main
        // thread.
        shouldPermissions(() -> {
            Disposable disposable = Observable.fromCallable(() -> {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxtaFen/photo/" + System.currentTimeMillis() + ".png";
                String pic = CacheFiles.imagePath(skinId, paletteId);
                Bitmap bmp = BitmapFactory.decodeFile(pic);
                // The cached render for this skin and palette is decoded and passed to MediaSaver
                // with a folder name, a description and the target path; the string it returns
                // decides the toast.
                return MediaSaver.saveBitmap(mAct, bmp, "NoDraw3D", "NoDraw3D Picture", path);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                Toast.makeText(mAct, result.trim().length() > 0 ? R.string.saved : R.string.operation_failed, Toast.LENGTH_SHORT).show();
            }, error -> {
                Toast.makeText(mAct, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            });
            // Added to the shared container so that disposing it cancels a save still in progress.
            mDisposable.add(disposable);
        });
    }

    @Keep
    public void saveVideo(String inputPath) {
        Log.d(TAG, "Save Video >>> " + inputPath);
        // The MediaStore row is inserted before copying starts, and the copy itself runs through
        // BackgroundScheduler.compute.
        shouldPermissions(() -> {
            Log.e(TAG,"Save Video >>>0000000000 ");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.TITLE, "NoDraw3DVideo");
            values.put(MediaStore.Video.VideoColumns.DESCRIPTION, "NoDraw3D Gaming Video.");
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
            // The same time in ms is stored as both the added and the modified time of the new
            // row.
            final long timeMS = System.currentTimeMillis();
            values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timeMS);
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, timeMS);
            final Uri saveUri = mAct.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Log.e(TAG,"Save Video >>>11111111 ");
            // Emits true only when at least one byte was copied; a missing input file throws from
            // the FileInputStream constructor, outside the try, and so reaches the error handler.
            Disposable disposable = Observable.fromCallable(() -> {
                Log.e(TAG,"Save Video >>>22222222 ");
                FileInputStream fileInputStream = new FileInputStream(inputPath);
                Thread.sleep(100);
                long copySize;
                try {
                    // If openOutputStream cannot open the new row it throws FileNotFoundException,
                    // which switches to the file fallback below.
                    copySize = FileUtils.copy(fileInputStream, mAct.getContentResolver().openOutputStream(saveUri));
                    return copySize > 0;
                } catch (FileNotFoundException e1) {
                    // Fall back to a file in external storage; the unused MediaStore row goes.
                    mAct.getContentResolver().delete(saveUri, null, null);
                    // The fallback writes into a video folder under external storage, creating it
                    // when absent, with a file named by the current time in ms.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxtaFen/video";
                    File outputFile = new File(path, System.currentTimeMillis() + ".mp4");
                    try {
                        File dir = new File(path);
                        if(!dir.exists()){
                            dir.mkdirs();
                        }
                        FileOutputStream outputStream = new FileOutputStream(outputFile);
                        copySize = FileUtils.copy(fileInputStream, outputStream);
                        // The saved file is scanned so it shows in the gallery.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile));
                        mAct.sendBroadcast(scanFileIntent);
                        return copySize > 0;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return false;
                    }
                }
            }).compose(BackgroundScheduler.compute()).subscribe(result -> {
                Toast.makeText(mAct, result ? R.string.saved : R.string.operation_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG,"Save Video >>>scuess!! ");
            }, error -> {
                Toast.makeText(mAct, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                Log.e(TAG,"Save Video >>> " + error.getMessage());
            });
            mDisposable.add(disposable);
        });
    }

    /**
     * Updates the in-memory flag and persists it asynchronously with apply under the key the
     * constructor reads.
     */
    public synchronized void setVibration(boolean vibration) {
        this.isVibration = vibration;
        App.getInst().getPrefs().edit().putBoolean(VIBRATION, isVibration).apply();
    }

    @Keep
    public void shareImage(int skinId, int paletteId, int s) {
        Log.d(TAG, "Share Image >>> " + skinId);
        // The file comes from the same cache path that saveImage decodes for this skin and
        // palette.
        final File file = new File(CacheFiles.imagePath(skinId, paletteId));
        Runnable runnable = () -> {
            // Each branch shares and then logs an event naming the target; the INSTAGRAM and
            // FACEBOOK branches pass a package, so share first checks that app can be launched.
            switch (s) {
                case GOTO_INSTAGRAM:
                    share(TYPE_IMAGE, file, INSTAGRAM);
                    EventHub.logEvent("SHARE_INSTAGRAM");
                    break;
                case GOTO_FACEBOOK:
                    share(TYPE_IMAGE, file, FACEBOOK);
                    EventHub.logEvent("SHARE_FB");
                    break;
                case GOTO_DEFAULT:
                default:
                    share(TYPE_IMAGE, file, null);
                    EventHub.logEvent("SHARE_MORE");
                    break;
            }
        };
        // The permission flow runs only for external-storage files on Android M and later;
        // otherwise sharing runs on the UI thread, as the engine calls from its own thread.
        if (shouldRequestPermission(file)) {
            shouldPermissions(runnable);
        } else {
            mAct.runOnUiThread(runnable);
        }
    }

    /**
     * Same flow as shareImage, but with the video MIME type and a file path given by the caller.
     */
    @Keep
    public void shareVideo(String filePath, int s) {
        Log.d(TAG, "Share Video >>> " + filePath);
        final File file = new File(filePath);
        Runnable runnable = () -> {
            switch (s) {
                case GOTO_INSTAGRAM:
                    share(TYPE_VIDEO, file, INSTAGRAM);
                    EventHub.logEvent("SHARE_INSTAGRAM");
                    break;
                case GOTO_FACEBOOK:
                    share(TYPE_VIDEO, file, FACEBOOK);
                    EventHub.logEvent("SHARE_FB");
                    break;
                case GOTO_DEFAULT:
                default:
                    share(TYPE_VIDEO, file, null);
                    EventHub.logEvent("SHARE_MORE");
                    break;
            }
        };
        // As in shareImage, the permission flow is used only for external-storage files on Android
        // M and later, and everything else is posted to the UI thread.
        if (shouldRequestPermission(file)) {
            shouldPermissions(runnable);
        } else {
            mAct.runOnUiThread(runnable);
        }
    }

    /**
     * A null intent is ignored; otherwise the intent is started directly, so an exception from
     * startActivity reaches the caller, which share catches.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private static final String INSTAGRAM = "com.instagram.android";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String FINISH_WORK = "fWork";
}
