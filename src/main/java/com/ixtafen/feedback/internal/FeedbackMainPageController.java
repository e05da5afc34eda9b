/*
 * Drives the feedback main page. attach() reads the shared controller, its session and a
 * FeedbackReason tree, and populate() turns each scene into a ReasonItem button in the top row.
 * Choosing a scene fills the bottom row with SubtypeItem buttons, and clicks then collapse the
 * rows with ExpandAnimator, slide over to the submit layout, or hand off to the core controller to
 * finish. Picked images are named by an MD5 of their URI, decoded on the session worker thread,
 * cached in the session bitmap cache and added to the request's attachments on the main thread.
 * refreshThumbnails then lays those attachments onto the photo slots, and every handler reads core
 * and session, which attach() sets.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.feedback.CompactFeedbackDialog;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.CheckedButton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FeedbackMainPageController implements View.OnClickListener {

    private FeedbackController core;
    private FeedbackSession session;
    final FeedbackMainPage page;

    /**
     * Scene tree shown on the page; attach() returns early if it is null, so populate only runs
     * with a tree present.
     */
    private FeedbackReason reasons;
    /**
     * Taken from core.attachmentPaths and passed with each description map to
     * FeedbackUtils.findLocalized to pick button labels.
     */
    private List<String> languageTags;

    /**
     * One entry per scene, rebuilt by populate; ReasonItem.onClick walks it to uncheck the other
     * scenes.
     */
    private final List<ReasonItem> reasonItems = new ArrayList<>();

    /**
     * Running expand or collapse animation, or null; its own end and cancel callbacks set it back
     * to null.
     */
    private ExpandAnimator animator;

    public FeedbackMainPageController(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * Sets the indicator to state 2 and slides both layouts out over 200 ms, each with its own
     * direction code; showSelectPage reverses this.
     */
    private void showSubmitPage() {
        page.getIndicator().setCurrentState(2);
        AnimUtils.slideOut(page.getSelectLayout().root, (short) 3, 200);
        AnimUtils.slideOut(page.getCustomSubmitLayout().root, (short) 1, 200);
    }

    /**
     * Runs on the session worker thread. It first reuses a cached bitmap or one already saved
     * under attachmentName. Only if neither yields a bitmap, or reading throws, does it decode the
     * picked URI into a new file and pass that file on, so applyThumbnail can tell a fresh copy
     * (non-null dest) from an existing one.
     */
    private void loadThumbnail(String attachmentName, Context context, FeedbackMainPage.PhotoSlot slot, int idx, Uri picked) {
        Map<String, Bitmap> cache = session.bitmapCache;
        Bitmap thumbnail = cache.get(attachmentName);
        try {
            Bitmap bitmap;
            if (thumbnail == null) {
                bitmap = FeedbackUtils.loadSampledImage(context, attachmentName);
            } else {
                bitmap = thumbnail;
            }
            if (bitmap != null) {
                applyThumbnail(slot, bitmap, attachmentName, idx, null);
                return;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Fallback path: the image is decoded from its content URI and written to a file created
        // for this name.
        try {
            File dest = FeedbackUtils.getImageFile(context, attachmentName, true);
            Bitmap bitmap = FeedbackUtils.decodeScaledToFile(context, picked, dest);
            if (bitmap != null) {
                applyThumbnail(slot, bitmap, attachmentName, idx, dest);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void queueImageCopy(Context context, FeedbackMainPage.PhotoSlot slot, int idx, Uri picked) {
        if (picked == null) return;
        // The name depends only on the URI string, so picking the same URI again gives the same
        // name and the loop below drops it, while a different URI for the same picture gets its
        // own attachment.
        String attachmentName = FeedbackUtils.md5Hex(picked.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        List<FeedbackRequest.FeedbackAttachment> attachments = session.store.getAttachments();
        for (FeedbackRequest.FeedbackAttachment attachment : attachments) {
            if (attachment.fileName.equals(attachmentName)) return;
        }
        // Decoding and copying happen off the main thread; results come back through
        // applyThumbnail.
        session.worker.execute(() -> loadThumbnail(attachmentName, context, slot, idx, picked));
    }

    private static void showToast(Context context) {
        Toast.makeText(context, R.string.f, Toast.LENGTH_SHORT).show();
    }

    private void onRemoveThumbnailClick(String attachmentName, View v) {
        removeAttachment(attachmentName);
    }

    private void onRemovePhotoClick(String attachmentName, View v) {
        removeAttachment(attachmentName);
    }

    /**
     * Runs on the main thread. photoSlot is the slot after the one just filled, shown so that
     * another image can be added; it is null for the last index.
     */
    private void onThumbnailReady(FeedbackMainPage.PhotoSlot slot, Bitmap bitmap, String attachmentName, FeedbackMainPage.PhotoSlot photoSlot) {
        slot.setPhoto(bitmap, v -> onRemovePhotoClick(attachmentName, v));
        if (photoSlot != null) photoSlot.show();
    }

    /**
     * The picker gets two callbacks: one with the chosen URI, which starts the copy for this slot,
     * and one that only shows a toast.
     */
    private void pickImage(FeedbackMainPage.PhotoSlot slot, int idx) {
        Context context = this.page.getContext();
        this.core.submitter.pickImage(
                uri -> queueImageCopy(context, slot, idx, uri),
                () -> showToast(context)
        );
    }

    /**
     * Lays attachments onto slots by position. With 2 attachments and 4 slots, slots 0 and 1 show
     * photos, slot 2 is shown empty for adding and slot 3 is hidden. Missing thumbnails are read
     * from disk on the calling thread and cached; a failed read still calls setPhoto, with a null
     * bitmap.
     */
    private void refreshThumbnails() {
        List<FeedbackRequest.FeedbackAttachment> attachments = session.store.getAttachments();
        FeedbackMainPage.PhotoSlot[] photoSlots = this.page.getCustomSubmitLayout().photoSlots;
        // Starts at -1 so that the increment at the top of the loop makes i the index of the
        // current slot.
        int i = -1;
        for (FeedbackMainPage.PhotoSlot slot : photoSlots) {
            i++;
            int length = attachments.size();
            if (length > i) {
                String attachmentName = attachments.get(i).fileName;
                Bitmap thumbnail = session.bitmapCache.get(attachmentName);
                if (thumbnail == null) {
                    try {
                        thumbnail = FeedbackUtils.loadSampledImage(this.page.getContext(), attachmentName);
                        if (thumbnail != null) session.bitmapCache.put(attachmentName, thumbnail);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                Bitmap finalBitmap = thumbnail;
                slot.setPhoto(finalBitmap, v -> onRemoveThumbnailClick(attachmentName, v));
            } else if (length == i) {
                // The first empty slot is offered for adding a new image
                slot.show();
            } else {
                slot.hide();
            }
        }
    }

    private void showSelectPage() {
        page.getIndicator().setCurrentState(1);
        AnimUtils.slideIn(this.page.getCustomSubmitLayout().root, (short) 2, 200);
        AnimUtils.slideIn(this.page.getSelectLayout().root, (short) 1, 200);
    }

    /**
     * Runs on the worker thread and replaces any cached bitmap for this name with the new one
     * before the UI is updated.
     */
    private void applyThumbnail(FeedbackMainPage.PhotoSlot slot, Bitmap bitmap, String attachmentName, int idx, File dest) {
        session.bitmapCache.remove(attachmentName);
        session.bitmapCache.put(attachmentName, bitmap);

        FeedbackMainPage.PhotoSlot photoSlot;

        // Index 3 has no following slot, so nothing more is shown; for example idx 1 shows
        // photoSlots[2].
        if (idx < 3) photoSlot = this.page.getCustomSubmitLayout().photoSlots[idx + 1];
        else photoSlot = null;

        session.worker.runOnMain(() -> onThumbnailReady(slot, bitmap, attachmentName, photoSlot));
        // A freshly copied image is only kept until the process exits
        if (dest != null) {
            dest.deleteOnExit();
        } else {
            // The image was already on disk, so its file is looked up with the false flag, where
            // loadThumbnail passed true when creating it, and it is not marked for deletion.
            dest = FeedbackUtils.getImageFile(slot.image.getContext(), attachmentName, false);
        }
        FeedbackRequest.FeedbackAttachment attachment = new FeedbackRequest.FeedbackAttachment(attachmentName, dest);
        List<FeedbackRequest.FeedbackAttachment> attachments = session.store.getAttachments();
        // Added on the main thread, which is the only one reading and removing attachments.
        session.worker.runOnMain(() -> attachments.add(attachment));
    }

    /**
     * Removes only the first attachment with this name, then redraws every slot so that later
     * photos move down by one slot.
     */
    private void removeAttachment(String attachmentName) {
        Iterator<FeedbackRequest.FeedbackAttachment> iterator = session.store.getAttachments().iterator();
        while (iterator.hasNext()) {
            FeedbackRequest.FeedbackAttachment attachment = iterator.next();
            if (attachment.fileName.equals(attachmentName)) {
                iterator.remove();
                break;
            }
        }
        refreshThumbnails();
    }

    /**
     * Cancelling first lets the old animation's cancel callback finish its collapse and clear the
     * field before the new animator is stored. expanded true grows the top row, hides secondOption
     * and shows thirdOption; false does the reverse. fourthOption is made visible if it was
     * invisible.
     */
    public void setSelectExpanded(boolean expanded) {
        if (animator != null) animator.cancel();
        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
        animator = new ExpandAnimator(expanded);
        animator.start();

        if (selectLayout.fourthOption.getVisibility() == View.INVISIBLE) {
            selectLayout.fourthOption.setVisibility(View.VISIBLE);
        }

        if (expanded) {
            selectLayout.secondOption.setVisibility(View.INVISIBLE);
            selectLayout.thirdOption.setVisibility(View.VISIBLE);
        } else {
            selectLayout.secondOption.setVisibility(View.VISIBLE);
            selectLayout.thirdOption.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every view registered in populate shares this listener.
        int id = v.getId();
        // Expands only when the top row is gone, so repeat clicks while it is expanded do nothing.
        if (id == R.id.y) {
            if (page.getSelectLayout().topRow.getVisibility() == View.GONE) setSelectExpanded(true);
        } else if (id == R.id.J) {
            FeedbackMainPage.SubmitLayout submitLayout = page.getCustomSubmitLayout();
            String title = submitLayout.titleInput.getText().toString();
            // validate() runs before the title check, so it is called on every press, even when
            // the title is empty and the toast path returns.
            boolean validated = submitLayout.validate();
            if (title.isEmpty()) {
                Toast.makeText(page.getContext(), R.string.a, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!validated) return;
            String contactText = submitLayout.contentInput.getText().toString();
            String contact;
            // An empty contact field is stored as null rather than as an empty string.
            if (!contactText.isEmpty()) contact = contactText;
            else contact = null;
            this.session.store.setContact(contact);
            this.session.store.setDescription(title);
            this.core.showFinishPage();
        } else if (id == R.id.L) {
            // Collapses only if a scene is checked; ReasonItem.onClick leaves at most one checked,
            // so this fires at most once per click.
            if (page.getSelectLayout().topRow.getVisibility() == View.VISIBLE) {
                for (ReasonItem reasonItem : reasonItems) {
                    if (reasonItem.button.isChecked()) {
                        setSelectExpanded(false);
                    }
                }
            }
        } else if (id == R.id.o) {
            showSelectPage();
        } else if (id == R.id.B) {
            // Each photo slot id maps to its slot index 0 to 3, which pickImage carries through to
            // reveal the next slot.
            pickImage(page.getCustomSubmitLayout().photoSlots[0], 0);
        } else if (id == R.id.C) {
            pickImage(page.getCustomSubmitLayout().photoSlots[1], 1);
        } else if (id == R.id.D) {
            pickImage(page.getCustomSubmitLayout().photoSlots[2], 2);
        } else if (id == R.id.E) {
            pickImage(page.getCustomSubmitLayout().photoSlots[3], 3);
        }
    }

    /**
     * Animates a value from 0 to 1 over 200 ms, growing expandingView from 0 to its measured
     * height while shrinking collapsingView from its measured height to 0.
     */
    private final class ExpandAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final View expandingView, collapsingView;
        private final float expandingHeight, collapsingHeight;

        public ExpandAnimator(boolean expanding) {
            FeedbackMainPage.SelectLayout v = page.getSelectLayout();
            // The rows swap roles: expanding true grows topRow and collapses bottomRow, false the
            // opposite.
            expandingView = expanding ? v.topRow : v.bottomRow;
            collapsingView = !expanding ? v.topRow : v.bottomRow;

            // Made visible before measuring so that the growing row is drawn while its height
            // rises from 0.
            expandingView.setVisibility(View.VISIBLE);
            // Measured at the root's exact width with unbounded height to get each row's natural
            // height; a row needing 120 px animates through 0, 60 and 120 at values 0, 0.5 and 1.
            int width = View.MeasureSpec.makeMeasureSpec(v.root.getWidth(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            expandingView.measure(width, height);
            expandingHeight = expandingView.getMeasuredHeight();
            collapsingView.measure(width, height);
            collapsingHeight = collapsingView.getMeasuredHeight();

            addUpdateListener(this);
            addListener(this);
            setDuration(200);
            setFloatValues(0, 1);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = expandingView.getLayoutParams();
            // Heights are truncated to int, so with expandingHeight 101 and value 0.5 the row is
            // 50 px.
            params.height = (int) (expandingHeight * value);
            expandingView.setLayoutParams(params);

            params = collapsingView.getLayoutParams();
            params.height = (int) (collapsingHeight * (1f - value));
            collapsingView.setLayoutParams(params);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            FeedbackMainPageController.this.animator = null;
            collapsingView.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = collapsingView.getLayoutParams();
            // Resetting to wrap_content makes the hidden row measure at its natural size when it
            // next expands.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            collapsingView.setLayoutParams(params);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Cancel does the same work as end, so an interrupted collapse still leaves the
            // collapsing row gone and the field cleared.
            FeedbackMainPageController.this.animator = null;
            collapsingView.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = collapsingView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            collapsingView.setLayoutParams(params);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * One scene button in the top row; it inflates and adds itself in its constructor and listens
     * to its own clicks.
     */
    private final class ReasonItem implements View.OnClickListener {

        private final FeedbackReason.Scene scene;
        private final LayoutInflater inflater;
        private final CheckedButton button;

        ReasonItem(FeedbackReason.Scene scene, LayoutInflater inflater) {
            this.scene = scene;
            this.inflater = inflater;

            button = (CheckedButton) inflater.inflate(R.layout.a, page.getSelectLayout().topRow, false);
            page.getSelectLayout().topRow.addView(button);
            button.setOnClickListener(this);
            // Label chosen by FeedbackUtils.findLocalized from the language tags and the scene's
            // description map.
            button.setText(FeedbackUtils.findLocalized(languageTags, scene.getDescriptions()));
        }

        private void collapseSelect() {
            setSelectExpanded(false);
        }

        @Override
        public void onClick(View v) {
            // The checked state is read before being forced on, to tell a first selection from a
            // repeat click on the same scene.
            boolean isChecked = button.isChecked();
            button.setChecked(true);
            // Unchecks every other scene, giving radio-button behaviour.
            for (ReasonItem item : reasonItems) {
                if (item != this) item.button.setChecked(false);
            }

            // The scene id and its detailed flag become the request's feedback type, replacing the
            // top-level id set in populate.
            session.store.setFeedbackTypeId(scene.getId(), scene.isDetailed());
            if (scene.isDetailed()) {
                // Detailed scenes go straight to the submit layout and leave no scene checked.
                button.setChecked(false);
                showSubmitPage();
            } else {
                LinearLayout bottomRow = page.getSelectLayout().bottomRow;
                if (!isChecked) {
                    // A first selection rebuilds the bottom row with this scene's subtypes; each
                    // SubtypeItem adds its own button, so no list of them is kept.
                    bottomRow.removeAllViews();
                    for (FeedbackReason.Subtype subtype : scene.getSubtypes()) {
                        new SubtypeItem(scene, subtype, inflater);
                    }
                    // Posted so that the collapse runs after this click handler returns, with the
                    // new subtype buttons already in bottomRow.
                    bottomRow.post(this::collapseSelect);
                } else {
                    // A repeat click keeps the current subtypes and only collapses again.
                    setSelectExpanded(false);
                }
            }
        }

    }

    /**
     * One subtype button in the bottom row; like ReasonItem it adds itself and listens to its own
     * clicks.
     */
    private final class SubtypeItem implements View.OnClickListener {

        private final FeedbackReason.Subtype subtype;
        private final FeedbackReason.Scene scene;

        SubtypeItem(FeedbackReason.Scene scene, FeedbackReason.Subtype subtype, LayoutInflater inflater) {
            this.subtype = subtype;
            this.scene = scene;
            CheckedButton button = (CheckedButton) inflater.inflate(R.layout.a, page.getSelectLayout().bottomRow, false);
            page.getSelectLayout().bottomRow.addView(button);
            button.setOnClickListener(this);
            button.setText(FeedbackUtils.findLocalized(languageTags, subtype.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            // Replaces the feedback type with the subtype id and its allow-custom flag.
            session.store.setFeedbackTypeId(subtype.getId(), subtype.isSubtypeAllowCustom());
            if ("xd45kd8jfn661jqa".equals(subtype.getId())) {
                // This subtype switches to the compact dialog
                core.hide();
                new CompactFeedbackDialog(page.getContext(), core, session.settings).show();
            } else if (subtype.isSubtypeAllowCustom() || scene.isOtherScene()) {
                showSubmitPage();
            } else {
                core.showFinishPage();
            }
        }

    }

    /**
     * Returns without populating if the controller, the extra for this page's layout or its reason
     * is missing. The extra is an array holding the FeedbackReason, a Boolean for opening directly
     * on the submit layout and an optional third flag.
     */
    public void attach() {
        this.core = FeedbackManager.getInstance().getController();
        if (this.core == null) return;
        session = this.core.session;

        Object[] params = (Object[]) this.core.getExtra(FeedbackMainPage.getLayoutResource());
        if (params == null) return;
        reasons = (FeedbackReason) params[0];
        if (reasons == null) return;
        languageTags = this.core.attachmentPaths;
        populate((Boolean) params[1]);

        // A missing third element counts as false; when it is true the indicator is removed and
        // the optional submit fields are hidden.
        boolean isDetailed = params.length > 2 && (boolean) params[2];
        if (isDetailed) {
            page.getIndicator().setVisibility(View.GONE);
            page.getCustomSubmitLayout().hideOptionalViews();
        }
    }

    /**
     * Clears both rows and builds one ReasonItem per scene. It then registers this controller on
     * the select options, the submit and cancel buttons and every photo slot container, so all of
     * those clicks reach onClick.
     */
    void populate(boolean showSubmit) {
        session.store.setFeedbackTypeId(reasons.getId(), reasons.isAllowCustom());

        FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
        ViewGroup topRow = selectLayout.topRow, bottomRow = selectLayout.bottomRow;
        topRow.removeAllViews();
        bottomRow.removeAllViews();

        if (reasons == null) return;
        reasonItems.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackReason.Scene scene : reasons.getScenes()) {
            reasonItems.add(new ReasonItem(scene, inflater));
        }

        selectLayout.firstOption.setOnClickListener(this);
        selectLayout.fourthOption.setOnClickListener(this);

        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().cancelButton.setOnClickListener(this);

        FeedbackMainPage.PhotoSlot[] photoSlots = page.getCustomSubmitLayout().photoSlots;
        for (FeedbackMainPage.PhotoSlot slot : photoSlots) {
            slot.container.setOnClickListener(this);
        }

        // Slots are drawn from whatever attachments session.store already holds.
        refreshThumbnails();

        if (showSubmit) showSubmitPage();
    }

}
