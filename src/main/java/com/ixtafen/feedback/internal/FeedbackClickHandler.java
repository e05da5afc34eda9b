/*
 * Drives the detailed feedback form inside a compact dialog: it wires click listeners to the
 * dialog's buttons, four photo slots and two help links, and routes each click through onClick. A
 * picked photo goes from the image picker to requestPhoto, which skips a URI already attached and
 * hands loading to the session worker. The decoded bitmap is cached, shown in its slot on the main
 * thread, and then added as an attachment. Removing a photo edits the session's attachment list
 * and redraws all slots from it, so that list and the bitmap cache are the state shared with the
 * rest of the session.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import app.feedback.CompactFeedbackDialog;

public final class FeedbackClickHandler implements View.OnClickListener {

    private final CompactFeedbackDialog dialog;
    private final FeedbackSession session;
    private final FeedbackController pageController;
    private final FeedbackMainPage.PhotoSlot[] photoSlots;
    private final FeedbackMainPage.SubmitLayout submitLayout;

    /**
     * Becomes true once the details layout has been opened, and submit passes it to
     * session.finish.
     */
    private boolean detailsShown = false;

    public FeedbackClickHandler(@NonNull CompactFeedbackDialog dialog,
                                @NonNull FeedbackController pageController) {
        this.dialog = dialog;
        this.pageController = pageController;
        this.session = pageController.session;

        // Each lookup throws if the id is missing, so the dialog's content must already be set
        // before this handler is built.
        findView(R.id.d).setOnClickListener(this);
        findView(R.id.a).setOnClickListener(this);
        findView(R.id.J).setOnClickListener(this);
        // Slots 0 to 3 map to ids B to E, and onClick relies on this order when it passes the
        // index to pickPhoto.
        this.photoSlots = new FeedbackMainPage.PhotoSlot[] {
                new FeedbackMainPage.PhotoSlot(findView(R.id.B)),
                new FeedbackMainPage.PhotoSlot(findView(R.id.C)),
                new FeedbackMainPage.PhotoSlot(findView(R.id.D)),
                new FeedbackMainPage.PhotoSlot(findView(R.id.E)),
        };
        // Wraps the k layout with no cancel button and with the extra field on, so validate fails
        // until at least one attachment exists.
        this.submitLayout = new FeedbackMainPage.SubmitLayout(findView(R.id.k), false, true);
        for (FeedbackMainPage.PhotoSlot photoSlot : photoSlots) {
            photoSlot.container.setOnClickListener(this);
        }
        final TextView firstHelpLink = findView(R.id.p);
        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on right
        // after the underline is set.
        firstHelpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        firstHelpLink.getPaint().setAntiAlias(true);
        firstHelpLink.setOnClickListener(this);
        final TextView secondHelpLink = findView(R.id.q);
        secondHelpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        secondHelpLink.getPaint().setAntiAlias(true);
        secondHelpLink.setOnClickListener(this);
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        final T view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        return view;
    }

    /**
     * Runs on the worker thread. It first reuses a bitmap that is already cached or saved under
     * fileName, and stores it with no new file. Only when neither exists does it decode the picked
     * URI into a new image file. A failure in the first step is only printed and falls through to
     * decoding, while a failure during decoding shows the error toast on the main thread.
     */
    private void loadPhoto(String fileName,
                           Context context,
                           FeedbackMainPage.PhotoSlot photoSlot,
                           int index,
                           Uri uri) {
        Bitmap bitmap = session.bitmapCache.get(fileName);
        try {
            if (bitmap == null) {
                bitmap = FeedbackUtils.loadSampledImage(context, fileName);
            }
            if (bitmap != null) {
                storePhoto(photoSlot, bitmap, fileName, index, null);
                return;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        try {
            File dest = FeedbackUtils.getImageFile(context, fileName, true);
            bitmap = FeedbackUtils.decodeScaledToFile(context, uri, dest);
            // A null decode result ends here silently, with no toast and no attachment.
            if (bitmap == null) {return;}
            storePhoto(photoSlot, bitmap, fileName, index, dest);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            session.worker.runOnMain(() -> showError(context));
        }
    }

    /**
     * A null URI is ignored. The file name is the MD5 hex of the URI string plus .png, so picking
     * the same URI again gives the same name, and the loop below drops the repeat before any work
     * starts.
     */
    private void requestPhoto(Context context, FeedbackMainPage.PhotoSlot photoSlot, int index, Uri uri) {
        if (uri == null) return;
        final String fileName = FeedbackUtils.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";

        for (FeedbackRequest.FeedbackAttachment attachment : session.store.getAttachments()) {
            if (attachment.fileName.equals(fileName)) return;
        }

        session.worker.execute(() -> loadPhoto(fileName, context, photoSlot, index, uri));
    }

    private static void showError(Context context) {
        Toast.makeText(context, R.string.f, Toast.LENGTH_SHORT).show();
    }

    private void onPhotoTapped(String fileName, View v) {
        removePhoto(fileName);
    }

    private void onPhotoRemoveTapped(String fileName, View v) {
        removePhoto(fileName);
    }

    /**
     * Runs on the main thread. It fills the current slot with the bitmap and reveals the next slot
     * as the empty one for adding another photo; nextSlot is null for the last slot.
     */
    private void showPhotoThenNext(FeedbackMainPage.PhotoSlot currentSlot,
                                   Bitmap bitmap,
                                   String fileName,
                                   FeedbackMainPage.PhotoSlot nextSlot) {
        currentSlot.setPhoto(bitmap, v -> onPhotoRemoveTapped(fileName, v));
        if (nextSlot != null) {
            nextSlot.show();
        }
    }

    /**
     * The context is captured here for the picker callbacks: a picked URI goes to requestPhoto,
     * and a picker error shows the toast.
     */
    private void pickPhoto(FeedbackMainPage.PhotoSlot photoSlot, int index) {
        final Context context = submitLayout.view.getContext();
        pageController.submitter.pickImage(
                uri -> requestPhoto(context, photoSlot, index, uri),
                () -> showError(context)
        );
    }

    /**
     * Redraws every slot from the attachment list. Slot i shows attachment i, the first slot past
     * the end is shown empty for adding, and later slots are hidden. For example, with two
     * attachments, slots 0 and 1 show photos, slot 2 is empty and slot 3 is hidden.
     */
    private void refreshSlots() {
        final List<FeedbackRequest.FeedbackAttachment> attachments = session.store.getAttachments();

        int i = -1;
        for (FeedbackMainPage.PhotoSlot photoSlot : submitLayout.photoSlots) {
            ++i;
            if (attachments.size() > i) {
                final String fileName = attachments.get(i).fileName;
                Bitmap bitmap = session.bitmapCache.get(fileName);
                if (bitmap == null) {
                    try {
                        // Falls back to the saved image when the cache no longer holds the bitmap,
                        // and caches it again. If that also fails, setPhoto gets null and leaves
                        // the slot unchanged.
                        bitmap = FeedbackUtils.loadSampledImage(submitLayout.view.getContext(), fileName);
                        if (bitmap != null) session.bitmapCache.put(fileName, bitmap);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                photoSlot.setPhoto(bitmap, v -> onPhotoTapped(fileName, v));
            } else if (attachments.size() == i) {
                photoSlot.show();
            } else {
                photoSlot.hide();
            }
        }
    }

    /**
     * Called on the worker thread. file is non-null only when a new image was just decoded, and
     * then it is marked for deletion on VM exit. Otherwise the existing image file for fileName is
     * looked up.
     */
    private void storePhoto(FeedbackMainPage.PhotoSlot currentSlot,
                            Bitmap bitmap,
                            String fileName,
                            int index,
                            File file) {
        session.bitmapCache.remove(fileName);
        session.bitmapCache.put(fileName, bitmap);

        // The slot after this one is revealed next, so index 1 reveals slot 2; index 3 is the last
        // slot and has no next slot.
        final FeedbackMainPage.PhotoSlot next = index < 3 ? submitLayout.photoSlots[index + 1] : null;
        session.worker.runOnMain(() -> showPhotoThenNext(currentSlot, bitmap, fileName, next));
        if (file != null) {
            file.deleteOnExit();
        } else {
            file = FeedbackUtils.getImageFile(currentSlot.image.getContext(), fileName, false);
        }
        final FeedbackRequest.FeedbackAttachment attachment = new FeedbackRequest.FeedbackAttachment(fileName, file);
        // Called from the worker thread; the attachment is added on the main thread, after the
        // slot shows, so the list is never changed while the main thread reads it.
        session.worker.runOnMain(() -> session.store.getAttachments().add(attachment));
    }

    /**
     * Removes the first attachment with this name, then redraws the slots so the remaining photos
     * shift left to fill the gap.
     */
    private void removePhoto(String fileName) {
        final List<FeedbackRequest.FeedbackAttachment> attachments = session.store.getAttachments();
        for (Iterator<FeedbackRequest.FeedbackAttachment> it = attachments.iterator(); it.hasNext(); ) {
            if (it.next().fileName.equals(fileName)) {
                it.remove();
                break;
            }
        }
        refreshSlots();
    }

    public void submit() {
        session.finish(detailsShown);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opening the details makes the controller non-dismissible before dismissing it. It then
        // swaps the l layout for the k form, changes the title text, and draws the slots from any
        // attachments already present.
        if (id == R.id.d) {
            pageController.dismissible = false;
            detailsShown = true;
            pageController.dismiss();
            findView(R.id.l).setVisibility(View.GONE);
            findView(R.id.k).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.P)).setText(R.string.b);
            refreshSlots();
        } else if (id == R.id.a) {
            // Going back closes this dialog and shows the controller's page again.
            dialog.dismiss();
            pageController.show();
        } else if (id == R.id.J) {
            // validate runs before the empty-title check, so all required marks are recoloured
            // even when only the toast is shown.
            final String title = submitLayout.titleInput.getText().toString();
            final boolean valid = submitLayout.validate();
            // An empty title shows a toast and stops. Other invalid input stops with only the red
            // marks that validate set.
            if (title.isEmpty()) {
                Toast.makeText(submitLayout.view.getContext(), R.string.a, Toast.LENGTH_SHORT).show();
            } else if (!valid) return;
            else {
                final String contact = submitLayout.contentInput.getText().toString();
                // The content field is saved as the contact and the title as the description
                // before startSubmit gets the submit button, the h view and dialog::dismiss.
                session.store.setContact(contact);
                session.store.setDescription(title);
                session.startSubmit(
                        submitLayout.view.findViewById(R.id.J),
                        submitLayout.view.findViewById(R.id.h),
                        dialog::dismiss,
                        true
                );
            }
        } else if (id == R.id.B) {
            pickPhoto(photoSlots[0], 0);
        } else if (id == R.id.C) {
            pickPhoto(photoSlots[1], 1);
        } else if (id == R.id.D) {
            pickPhoto(photoSlots[2], 2);
        } else if (id == R.id.E) {
            pickPhoto(photoSlots[3], 3);
        } else if (id == R.id.p || id == R.id.q) {
            // Both help links open the same fixed help page through an ACTION_VIEW intent.
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            logAndStartActivity(v.getContext(), intent);
        }
    }

    // Reports the call to the SafeDK logger before starting the activity.
    public static void logAndStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written even when the intent is null and nothing is started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
