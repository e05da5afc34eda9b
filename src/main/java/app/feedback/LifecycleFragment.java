/*
 * Owns the activity-result launchers used to pick an image after asking for a read permission. A
 * request launches the permission prompt first. The result goes through the stored permission
 * callback, which opens the GetContent picker on grant or runs the optional fallback on denial,
 * and the picked Uri goes to the stored result callback. The helper is registered in onCreate,
 * which meets the Activity Result API rule that launchers exist before the fragment starts, and it
 * is unregistered in onDestroy.
 */
package app.feedback;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * 用于弹窗跟组件的生命绑定
 */
public final class LifecycleFragment extends Fragment {

    private ImagePickerHelper permissionHelper;

    static LifecycleFragment create() {
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Returns false without prompting when there is no helper, that is before onCreate or after
     * onDestroy. True means only that the permission prompt was launched, not that an image was
     * picked.
     */
    public boolean requestContent(@NonNull String permission, @NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable failOrDenied) {
        if (permissionHelper == null) return false;
        permissionHelper.request(permission, mimeType, callback, failOrDenied);
        return true;
    }

    public boolean pickImage(@NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable failOrDenied) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            return requestContent(Manifest.permission.READ_MEDIA_IMAGES, "image/*", callback, failOrDenied);
        } else {
            return requestContent(Manifest.permission.READ_EXTERNAL_STORAGE, "image/*", callback, failOrDenied);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregisters any earlier helper's launchers before registering new ones, so only one pair
        // is live for this fragment.
        if (permissionHelper != null) {
            permissionHelper.unregisterLaunchers();
            permissionHelper = null;
        }
        permissionHelper = new ImagePickerHelper(this);
    }

    @Override
    public void onDestroy() {
        if (permissionHelper != null) {
            permissionHelper.unregisterLaunchers();
        }
        permissionHelper = null;
        super.onDestroy();
    }

    private static class ImagePickerHelper implements ActivityResultCallback<Uri> {

        private final ActivityResultLauncher<String> permissionLauncher;
        private final ActivityResultLauncher<String> contentLauncher;
        /**
         * Both callbacks are stored per request. A new request replaces them, so results go only
         * to the latest caller.
         */
        ActivityResultCallback<Uri> resultCallback;
        Consumer<Boolean> permissionCallback;

        public ImagePickerHelper(Fragment fragment) {
            permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::dispatchPermission);
            // The helper is itself the GetContent callback and forwards the result to
            // resultCallback.
            contentLauncher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), this);
        }

        private void dispatchPermission(Boolean pass) {
            if (permissionCallback != null) {
                permissionCallback.accept(pass);
            }
        }

        private void unregisterLaunchers() {
            permissionLauncher.unregister();
            contentLauncher.unregister();
        }

        /**
         * On grant the picker opens for mimeType. On denial the fallback runs if one was given,
         * and otherwise nothing happens.
         */
        private void launchOrFallback(String mimeType, Runnable failOrDenied, Boolean pass) {
            if (pass) {
                contentLauncher.launch(mimeType);
            } else if (failOrDenied != null) {
                failOrDenied.run();
            }
        }

        public void request(@NonNull String permission, @NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable failOrDenied) {
            Objects.requireNonNull(permission);
            Objects.requireNonNull(mimeType);
            Objects.requireNonNull(callback);
            resultCallback = callback;
            permissionCallback = pass -> launchOrFallback(mimeType, failOrDenied, pass);
            permissionLauncher.launch(permission);
        }

        @Override
        public void onActivityResult(Uri result) {
            resultCallback.onActivityResult(result);
        }
    }

}
