/*
 * Listens to the tips page's click, checked-change, text and focus events and writes the user's
 * choices into the session's request. The page is cast to FeedbackTipsPage throughout, so the
 * watcher must be attached to that page type. The submit button is enabled once an option is
 * checked or the input holds text. The option buttons are kept mutually exclusive by hand:
 * checking one unchecks the others and stores its tag as the type id.
 */
package com.ixtafen.feedback.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;

import page.FeedbackPage;

import java.util.List;

/**
 * Handles the view events of the tips page: clicks, checked changes, text input and focus changes.
 */
public class FeedbackTipsWatcher implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {
    FeedbackSession session;
    private FeedbackPage<?> page;
    List<String> tags;
    private int focusedColor;
    private int unfocusedColor;
    /**
     * Set when any option is checked and never reset here.
     */
    private boolean userChecked;

    void updateSubmitState() {
        final FeedbackTipsPage page = (FeedbackTipsPage) this.page;
        // Example: no option checked and empty input leaves the button disabled; typing one
        // character enables it.
        page.submitButton.setEnabled(userChecked || page.contentInput.getText().length() > 0);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (vid == R.id.a) {
            close();
        } else if (vid == R.id.J) {
            final FeedbackTipsPage page = (FeedbackTipsPage) this.page;
            FeedbackRequest request = session.store;
            // With no option chosen, the type defaults to "others" with the detailed flag on.
            if (request.getFeedbackTypeId() == null) {
                request.setFeedbackTypeId("others", true);
            }
            final String input = page.contentInput.getText().toString();
            // Empty input is stored as null, so toRequestBody leaves out the feedback_desc part.
            request.setDescription(input.isEmpty() ? null : input);
            throw null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String chars = s.toString();
        updateSubmitState();
        // Unlike the submit path, this stores the raw text, so an empty string is kept rather than
        // turned into null.
        session.store.setDescription(chars);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //noop
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //noop
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons in the loop below calls back here with false and returns at
        // once.
        if (!isChecked) return;
        final FeedbackTipsPage page = (FeedbackTipsPage) this.page;
        if (page.contentInput.isFocused()) {
            page.contentInput.clearFocus();
            FeedbackUtils.hideKeyboard(page.contentInput);
        }
        // The button's tag must be a String, or the cast throws a ClassCastException.
        session.store.setFeedbackTypeId((String) buttonView.getTag(), true);
        userChecked = true;
        updateSubmitState();
        for (AppCompatRadioButton button : page.optionButtons) {
            if (button != buttonView) {
                button.setChecked(false);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only EditText views change color on focus; any other view is ignored.
        if (!(v instanceof EditText)) return;
        final EditText editText = (EditText) v;
        editText.setTextColor(hasFocus ? focusedColor : unfocusedColor);
    }

    void close() {
        throw null;
    }
}
