/*
 * Defines the main feedback page and the view holders that it and the detailed dialog build on: a
 * photo slot, a form for title, content and photos, and a grid of four options. The page creates
 * its controller up front but attaches it only in onFinishInflate, after the form and option
 * holders exist. The form keeps its fields in step with shared state: every edit writes the title
 * to the session store's description and the content to the manager's lastKey, and validate reads
 * those values back.
 */
package com.ixtafen.feedback.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;

import java.util.Objects;

import page.FeedbackPage;

public class FeedbackMainPage extends RelativeLayout implements FeedbackPage<FeedbackMainPage> {

    /**
     * Built together with this page before inflation; attach waits until the child views are
     * found.
     */
    private final FeedbackMainPageController controller = new FeedbackMainPageController(this);

    private TextView title;
    private FeedbackIndicator indicator;
    private SubmitLayout customSubmitLayout;
    private SelectLayout selectLayout;

    @LayoutRes
    static int getLayoutResource() {
        return R.layout.e;
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = findView(R.id.P);
        indicator = findView(R.id.m);
        // In the layout editor preview, the holders and the controller are skipped, so their
        // getters throw there.
        if (!isInEditMode()) {
            customSubmitLayout = new SubmitLayout(findView(R.id.e), true, false);
            selectLayout = new SelectLayout(findView(R.id.A));

            // Attached last, so the holders above are already set when the controller runs.
            controller.attach();
        }
    }

    @NonNull
    public SubmitLayout getCustomSubmitLayout() {
        return Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public TextView getTitle() {
        return Objects.requireNonNull(title, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        return Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
    }

    @Override
    public int getLayoutId() {
        return getLayoutResource();
    }

    @Override
    public void bind() {

    }

    @NonNull
    @Override
    public FeedbackMainPage getSelf() {
        return this;
    }

    @NonNull
    public FeedbackMainPageController getController() {
        return controller;
    }

    @NonNull
    public SelectLayout getSelectLayout() {
        return Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
    }

    /**
     * A photo cell with three states: hidden, empty (tap the container to pick) and filled (tap
     * the remove button). show and setPhoto flip the clickability of the container and the remove
     * button in opposite directions, so only one of them takes taps at a time.
     */
    public static final class PhotoSlot {

        @NonNull
        public final ViewGroup container;
        @NonNull
        public final ImageView image;
        @NonNull
        public final ImageView removeButton;

        public PhotoSlot(@NonNull ViewGroup container) {
            this.container = container;

            this.image = container.findViewById(R.id.H);
            this.removeButton = container.findViewById(R.id.G);
        }

        /**
         * Hides the container and detaches the remove button.
         */
        public void hide() {
            // INVISIBLE keeps the cell's space in the row, unlike GONE.
            container.setVisibility(View.INVISIBLE);
            removeButton.setOnClickListener(null);
        }

        /**
         * Displays the container and resets the interior to its 'empty' state.
         */
        public void show() {
            container.setVisibility(View.VISIBLE);
            container.setClickable(true);

            removeButton.setClickable(false);
            removeButton.setVisibility(View.INVISIBLE);
            removeButton.setOnClickListener(null);

            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.b);
            // The placeholder is tinted with the theme colour from attr a, with white passed as
            // the fallback.
            ImageViewCompat.setImageTintList(
                    image,
                    ColorStateList.valueOf(FeedbackUtils.resolveColor(image.getContext(), R.attr.a, Color.WHITE))
            );
        }

        /**
         * Displays the given bitmap and attaches the given click listener to the remove button.
         */
        public void setPhoto(@Nullable Bitmap bitmap, @NonNull View.OnClickListener removeAction) {
            // A null or recycled bitmap leaves the slot in its current state, listeners included.
            if (bitmap == null || bitmap.isRecycled()) {return;}

            container.setClickable(false);

            removeButton.setClickable(true);
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(removeAction);

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Clears the tint that show applied, so the photo keeps its own colours.
            ImageViewCompat.setImageTintList(image, null);
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Holds the text form: a required title, required content, an optional cancel button and
     * divider, and four photo slots. hasExtraField also makes at least one attachment required.
     */
    public static final class SubmitLayout extends holder.ViewHolder<NestedScrollView>
    implements View.OnFocusChangeListener {

        public final TextView titleMark;
        public final TextView contentMark;

        public final EditText titleInput;
        public final EditText contentInput;

        @Nullable public final Button cancelButton;
        @Nullable public final View cancelDivider;
        public final Button submitButton;

        public final TextView extraLabel;
        public final boolean hasExtraField;

        public final PhotoSlot[] photoSlots;

        @ColorInt
        public final int validColor;
        @ColorInt
        public final int inactiveColor;

        /**
         * Needs FeedbackManager to already hold a controller, or requireNonNull throws. The fields
         * are pre-filled from the store's description and manager.lastKey, so a new form shows
         * text typed into an earlier one.
         */
        @SuppressLint("SetTextI18n")
        SubmitLayout(@NonNull NestedScrollView view, boolean hasCancel, boolean hasExtraField) {
            super(view);

            this.titleMark = findView(R.id.R);
            this.contentMark = findView(R.id.c);

            this.titleInput = findView(R.id.Q);
            this.contentInput = findView(R.id.b);

            // The cancel button and divider are looked up only when hasCancel is set, so they are
            // null together.
            this.cancelButton = hasCancel ? findView(R.id.o) : null;
            this.cancelDivider = hasCancel ? findView(R.id.g) : null;
            this.submitButton = findView(R.id.J);

            this.extraLabel = findView(R.id.F);
            this.hasExtraField = hasExtraField;

            this.photoSlots = new PhotoSlot[] {
                    new PhotoSlot(findView(R.id.B)),
                    new PhotoSlot(findView(R.id.C)),
                    new PhotoSlot(findView(R.id.D)),
                    new PhotoSlot(findView(R.id.E))
            };

            this.validColor = FeedbackUtils.resolveColor(view.getContext(), R.attr.b, Color.WHITE);
            this.inactiveColor = FeedbackUtils.resolveColor(view.getContext(), R.attr.c, Color.WHITE);

            final FeedbackManager manager = FeedbackManager.getInstance();
            final FeedbackController feedbackController = Objects.requireNonNull(manager.getController());
            final com.ixtafen.feedback.internal.FeedbackController controller = feedbackController;
            titleInput.setText(feedbackController.session.store.getDescription());
            contentInput.setText(manager.lastKey);

            titleInput.setOnFocusChangeListener(this);
            contentInput.setOnFocusChangeListener(this);

            // Appends an asterisk to each required label's layout text, once per construction.
            titleMark.setText(titleMark.getText() + "*");
            contentMark.setText(contentMark.getText() + "*");
            if (hasExtraField) {
                extraLabel.setText(extraLabel.getText() + "*");
            }
            titleInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit writes the title straight to the store, so validate and the submit
                    // path read the latest text.
                    final String text = s.toString();
                    controller.session.store.setDescription(text);
                    titleMark.setTextColor(text.isEmpty() ? Color.RED : validColor);
                }
            });
            contentInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    final String text = s.toString();
                    // The content is kept in the manager's lastKey rather than in the store.
                    manager.lastKey = text;
                    contentMark.setTextColor(text.isEmpty() ? Color.RED : validColor);
                }
            });
        }

        /**
         * Checks if there are problems with the values in this submission layout.
         * @return {@code true} if OK, {@code false} if not OK
         */
        public boolean validate() {
            FeedbackManager manager = FeedbackManager.getInstance();
            FeedbackController feedbackController = manager.getController();
            Objects.requireNonNull(feedbackController);
            boolean titleEmpty = TextUtils.isEmpty(feedbackController.session.store.getDescription());
            // Every check runs and colours its mark even after an earlier one fails. For example,
            // a set title with empty content gives a valid-coloured title mark, a red content mark
            // and false.
            boolean invalid = titleEmpty;
            titleMark.setTextColor(!titleEmpty ? validColor : Color.RED);
            boolean contentEmpty = TextUtils.isEmpty(manager.lastKey);
            invalid |= contentEmpty;
            contentMark.setTextColor(!contentEmpty ? validColor : Color.RED);
            if (hasExtraField) {
                // Only forms built with hasExtraField require a photo.
                boolean attachmentsEmpty = feedbackController.session.store.getAttachments().isEmpty();
                invalid |= attachmentsEmpty;
                extraLabel.setTextColor(!attachmentsEmpty ? validColor : Color.RED);
            }
            return !invalid;
        }

        /**
         * If this view has the option buttons as part of its definition, hide them. Does nothing if
         * there are no such buttons to be hidden.
         */
        public void hideOptionalViews() {
            if (cancelButton == null) {return;}
            cancelButton.setVisibility(View.GONE);
            // cancelDivider is non-null whenever cancelButton is, since both come from hasCancel.
            Objects.requireNonNull(cancelDivider).setVisibility(View.GONE);
        }

        /**
         * The focused field takes validColor and an unfocused one inactiveColor. Entering or
         * leaving a field also rechecks its mark, which turns red when the field is empty.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!(v instanceof EditText)) return;
            EditText e = (EditText) v;
            e.setTextColor(hasFocus ? validColor : inactiveColor);
            if (e == titleInput) {
                titleMark.setTextColor(e.getText().length() != 0 ? validColor : Color.RED);
            } else if (e == contentInput) {
                contentMark.setTextColor(e.getText().length() != 0 ? validColor : Color.RED);
            }
        }
    }

    /**
     * Looks up the two rows and four option views of the selection grid and adds no behaviour.
     */
    public static final class SelectLayout extends holder.ViewHolder<NestedScrollView> {

        public final LinearLayout topRow, bottomRow;

        public final View firstOption, secondOption, thirdOption, fourthOption;

        public SelectLayout(NestedScrollView view) {
            super(view);
            topRow = findView(R.id.x);
            bottomRow = findView(R.id.K);

            firstOption = findView(R.id.y);
            secondOption = findView(R.id.z);
            thirdOption = findView(R.id.M);
            fourthOption = findView(R.id.L);
        }
    }
}
