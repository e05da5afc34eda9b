/*
 * Drives one feedback sheet: it takes the shared request from the FeedbackManager singleton or
 * creates one, wraps it in a session, and swaps page views inside a container view of the sheet.
 * When the shared tip list is empty, a fetch is submitted through session.worker, and its result
 * is handed back through session.worker.runOnMain. There it is copied into the manager's list and
 * reported to the current page. On construction it restores the tip page of a saved type id when
 * enough tips are already loaded, and otherwise shows the start page. cancel sets a flag that the
 * fetch path checks, so pages are no longer touched once the dialog is finished.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;

import page.FeedbackPage;
import app.feedback.FeedbackDialog;
import app.feedback.FeedbackLauncher;
import app.feedback.LifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FeedbackController implements View.OnClickListener {
    /**
     * Keyed by page layout resource; showTipPage stores an Object[] of tip, hasSub and allowCustom
     * here, getExtra reads it back, and each new put for the same layout overwrites the old entry.
     */
    private final Map<Integer, Object> pageExtras = new ArrayMap<>();
    private final FeedbackDialog sheet;
    private final FrameLayout container;
    private final boolean fullHeight;
    private FeedbackPage<?> currentPage = null;
    /**
     * Volatile because cancel writes it while loadTipsInBackground reads it from the task
     * submitted to session.worker.
     */
    private volatile boolean cancelled;
    final List<String> attachmentPaths;
    /**
     * Passed to session.finish when cancel runs; starts as true.
     */
    boolean dismissible = true;

    final FeedbackSession session;
    final LifecycleFragment submitter;

    public FeedbackController(
            @NonNull FeedbackDialog sheet,
            @NonNull String appVersion,
            @NonNull String appId,
            @NonNull LifecycleFragment submitter,
            @NonNull FeedbackLauncher.Options options,
            @Nullable FeedbackLauncher.ResultListener listener,
            boolean fullHeight
    ) {
        this.sheet = sheet;
        this.submitter = submitter;
        this.fullHeight = fullHeight;
        this.attachmentPaths = FeedbackUtils.getLocaleCodes(sheet.getContext());
        // findView throws a NullPointerException if the sheet has no view with this id, so the
        // sheet's content must already be in place when the controller is built.
        container = findView(R.id.n);
        final FeedbackManager manager = FeedbackManager.getInstance();
        // init only clears the image directory on its first call in the process; later controllers
        // skip it.
        manager.init(sheet.getContext());
        // The manager keeps only a weak reference, so registering here does not keep a dismissed
        // controller alive.
        manager.setController(this);

        //init request
        final FeedbackRequest savedRequest = manager.getRequest();
        // A request left in the manager by an earlier sheet is reused with its type id,
        // description and attachments; a new one is created only when none is stored, for example
        // after reset.
        FeedbackRequest request = savedRequest;
        if (request == null) {
            request = new FeedbackRequest(sheet.getContext(), appId, appVersion, null);
        }
        manager.setRequest(request);

        //init session
        session = new FeedbackSession(listener, options, appId, request);

        //bind
        findView(R.id.a).setOnClickListener(this);

        //init page
        final List<FeedbackReason> tips = manager.getTips();
        if (tips.isEmpty()) {
            // Any earlier pending task is cancelled first, so only the newest fetch handle is kept
            // in session.pendingTask.
            session.cancelPending();
            session.pendingTask = session.worker.submitTask(this::loadTipsInBackground);
        }
        // Restoring a saved type waits for at least four tips; the tip page of the matched tip is
        // shown.
        if (savedRequest != null && tips.size() >= 4) {
            // A saved request with no type id falls through to the start page.
            final String id = savedRequest.getFeedbackTypeId();
            if (id != null) {
                final List<FeedbackReason> list = manager.getTips();
                boolean found = false;
                // Example: with five tips and a saved id equal to the third tip's id, that tip's
                // page is shown with hasSub true; if no tip matches, the start page is shown
                // instead.
                for (FeedbackReason tip : list) {
                    if (id.equals(tip.getId())) {
                        showTipPage(tip, true, tip.isAllowCustom());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    showStartPage();
                }
                // Returning here stops the final showStartPage from replacing the page that was
                // just chosen.
                return;
            }
        }
        showStartPage();
    }

    @NonNull
    private <T extends View> T findView(@IdRes int viewId) {
        final View view = sheet.findViewById(viewId);
        Objects.requireNonNull(view, "View is null");
        //noinspection unchecked
        return (T) view;
    }

    /**
     * Runs on the thread behind session.worker.post. The shared pool is refilled even after
     * cancel, so a later dialog can use it; only the page notification is skipped.
     */
    private void applyTips(List tips) {
        // This is the manager's own list, so clearing and refilling it in place updates every
        // holder of that reference, including later controllers.
        final List<FeedbackReason> pool = FeedbackManager.getInstance().getTips();
        pool.clear();
        //noinspection unchecked
        pool.addAll(tips);
        if (cancelled) return;
        final FeedbackPage<?> currentPage = this.currentPage;
        if (currentPage == null) return;
        currentPage.onTipsLoaded();
    }

    private void setupFinishPage(FeedbackFinishPage page) {
        //update ui
        page.getFinishButton().setOnClickListener(this);
        // setupFinishPage runs before showPage replaces currentPage, so currentPage is still the
        // outgoing page here and its height can be copied. Other page types leave the layout
        // params unchanged.
        if (fullHeight) {
            ViewGroup.LayoutParams lp = page.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            page.setLayoutParams(lp);
        } else {
            if (currentPage instanceof FeedbackMainPage) {
                ViewGroup.LayoutParams lp = page.getLayoutParams();
                int contentHeight = ((FeedbackMainPage) currentPage).getHeight();
                lp.height = contentHeight;
                page.setLayoutParams(lp);
            }else if (currentPage instanceof FeedbackStartPage) {
                ViewGroup.LayoutParams lp = page.getLayoutParams();
                int contentHeight = ((FeedbackStartPage) currentPage).getHeight();
                // Example: an outgoing start page 400 px tall gives 540; 401 px gives 541.35,
                // which the cast truncates to 541.
                lp.height = (int) (1.35f * contentHeight);
                page.setLayoutParams(lp);
            }
        }
    }

    /**
     * run in bg
     */
    private void loadTipsInBackground() {
        try {
            if (cancelled) return;
            // On IOException nothing is applied and the pendingTask handle is not cleared; the
            // trace is only printed.
            final List<FeedbackReason> tips = FeedbackApi.fetchTree(session.throttler, session.reportId);
            session.pendingTask = null;//clear the pending task
            // Checked again because cancel may run while the fetch is under way.
            if (cancelled) return;
            session.worker.runOnMain(() -> applyTips(tips));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void submitFeedback() {
        // Only the finish page can submit; on any other page the click is ignored.
        if (!(currentPage instanceof FeedbackFinishPage)) return;
        FeedbackFinishPage page = (FeedbackFinishPage) currentPage;
        session.startSubmit(page.getFinishButton(), page.getAnimView(), this::dismiss, false);
    }

    private <T extends FeedbackPage<? extends View>> void showPage(@LayoutRes int layoutResource, @Nullable Consumer<T> setup) {
        // Asking for the layout already shown does nothing, so showTipPage while the main page is
        // visible only updates pageExtras and does not inflate again.
        if (currentPage != null && currentPage.getLayoutId() == layoutResource) return;
        final boolean compat = layoutResource == R.layout.f;
        //noinspection unchecked
        final T page = (T) FeedbackUtils.inflateWithScroll(sheet.getLayoutInflater(), container, layoutResource, compat);
        if (setup != null) {
            // setup runs before the swap, so it sees the previous page as currentPage.
            setup.accept(page);
        }
        final FeedbackPage<?> previousPage = currentPage;
        currentPage = page;
        FeedbackUtils.swapViews(previousPage, page, container);
    }

    void dismiss() {
        sheet.dismiss();
    }

    @Nullable
    <T> T getExtra(@LayoutRes int key) {
        //noinspection unchecked
        return (T) pageExtras.get(key);
    }

    void hide() {
        sheet.hide();
    }

    public void cancel() {
        // The flag is set before the session is finished, so a fetch still in progress will not
        // touch pages afterwards.
        cancelled = true;
        session.finish(dismissible);
    }

    void show() {
        sheet.show();
    }

    void showFinishPage() {
        //create page
        showPage(FeedbackFinishPage.getLayoutResource(), this::setupFinishPage);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (vid == R.id.a) {
            dismiss();
        } else if (vid == R.id.i) {
            // setupFinishPage registers this controller on the finish button, which is how its
            // clicks reach here.
            submitFeedback();
        }
    }

    void showTipPage(@NonNull FeedbackReason tip, boolean hasSub, boolean allowCustom) {
        final int resource = FeedbackMainPage.getLayoutResource();
        final Object[] extra = new Object[]{tip, hasSub, allowCustom};
        // The extras are stored before showPage so they are in place when the page is shown; the
        // entry is not removed afterwards.
        pageExtras.put(resource, extra);//put extra
        showPage(resource, null);//弹出页面
    }

    void showStartPage() {
        showPage(FeedbackStartPage.getLayoutResource(), null);
    }

}
