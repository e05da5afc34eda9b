/*
 * Holds one feedback submission: app and device fields captured at construction, plus user input
 * set later through chained setters that return this. The locale is the first entry of the
 * configuration's locale list on API 24 and up, falling back to configuration.locale when that
 * list is empty or the API is older. toRequestBody builds a multipart form that always carries the
 * base fields and a JSON details string. Description, contact and image files are added only when
 * the request or the caller asks for the detailed form.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackRequest {
    private final List<FeedbackAttachment> attachments = new ArrayList<>();
    private final String feedbackType;
    private final String appId;
    private final String appVersion;
    private final String deviceModel;
    private final String country;
    private final String language;
    private final String packageId;
    private String description;
    private String contact;
    private String feedbackTypeId;
    private Map<String, Object> extraFields;
    private boolean detailed;

    FeedbackRequest(@NonNull Context context, @NonNull String appId, @NonNull String appVersion, @Nullable String feedbackType) {
        this.appId = Objects.requireNonNull(appId);
        this.appVersion = Objects.requireNonNull(appVersion);
        this.deviceModel = Build.MODEL;
        this.feedbackType = feedbackType;
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = configuration.getLocales();
            if (!list.isEmpty()) {
                locale = list.get(0);
            }
        }
        if (locale == null) {
            locale = configuration.locale;
        }
        this.country = locale.getCountry();
        this.language = locale.getLanguage();
        this.packageId = context.getPackageName();
    }

    /**
     * Only null is skipped; an empty string is still sent as a part.
     */
    private static void addPartIfPresent(MultipartBody.Builder builder, String key, String value) {
        if (value == null) return;
        builder.addFormDataPart(key, value);
    }

    @NonNull
    FeedbackRequest setContact(@Nullable String contact) {
        this.contact = contact;
        return this;
    }

    @NonNull
    RequestBody toRequestBody(boolean detailed, String identifier) {
        String jsonStr = null;
        try {
            JSONObject json = new JSONObject();
            json.put("language", language);
            json.put("package_id", packageId);
            json.put("identifier", identifier);
            json.put("system_version", "Android "+Build.VERSION.RELEASE);
            // The type key appears only when the request was constructed with a non-null
            // feedbackType.
            if (getFeedbackType() != null) json.put("type", getFeedbackType());
            if (extraFields != null && !extraFields.isEmpty()) {
                // Extra fields are put after the base keys, so an extra entry named "language"
                // replaces the base value. A JSONException here drops the whole object and the
                // fallback below is used, which has no type or extra fields.
                for (Map.Entry<String, Object> field : extraFields.entrySet()) {
                    json.put(field.getKey(), field.getValue());
                }
            }
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //fallback
        if (jsonStr == null) {
            // The fallback carries only the four base keys, with values concatenated directly into
            // the string.
            jsonStr = "{\"language\": \"" + language +
                    "\", \"package_id\": \"" + packageId +
                    "\", \"identifier\": \"" + identifier +
                    "\", \"system_version\": \"" + "Android " + Build.VERSION.RELEASE +
                    "\"}";
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", appVersion);
        builder.addFormDataPart("feedback_type_id", Objects.requireNonNull(feedbackTypeId))
                .addFormDataPart("device", deviceModel)
                .addFormDataPart("country", country)
                .addFormDataPart("details", jsonStr);

        if (this.detailed || detailed) {
            addPartIfPresent(builder, "feedback_desc", description);
            addPartIfPresent(builder, "contact", contact);

            for (FeedbackAttachment attach : attachments) {
                builder.addFormDataPart(
                        "files",
                        attach.fileName,
                        RequestBody.create(MediaType.parse("image/*"), attach.file)
                );
            }
        }
        return builder.build();
    }

    public boolean isDetailed() {
        return detailed;
    }

    @NonNull
    FeedbackRequest setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getFeedbackType() {
        return feedbackType;
    }

    @Nullable
    public String getFeedbackTypeId() {
        return feedbackTypeId;
    }

    @NonNull
    public List<FeedbackAttachment> getAttachments() {
        return attachments;
    }

    @NonNull
    FeedbackRequest setExtraFields(@Nullable Map<String, Object> extraFields) {
        this.extraFields = extraFields;
        return this;
    }

    /**
     * Setting the type id also sets the detailed flag, which toRequestBody reads.
     */
    @NonNull
    FeedbackRequest setFeedbackTypeId(@NonNull String feedbackTypeId, boolean detailed) {
        this.feedbackTypeId = feedbackTypeId;
        this.detailed = detailed;
        return this;
    }

    static final class FeedbackAttachment {
        @NonNull
        final String fileName;
        @NonNull
        final File file;

        public FeedbackAttachment(@NonNull String fileName, @NonNull File file) {
            this.fileName = Objects.requireNonNull(fileName);
            this.file = Objects.requireNonNull(file);
        }
    }
}
