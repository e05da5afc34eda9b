/*
 * Builds a TopicEntity from topic JSON for Gson, copying each top-level and nested "data" field
 * only when its key is present. The nested image list is handed back to the Gson context, so
 * whatever adapter Gson has for TopicImage decodes it. The title and subTitle are locale maps,
 * resolved against the device locales that the constructor captures once. A locale change after
 * construction is not seen until a new deserializer is made.
 */
package com.cyroren.nodraw3d.bean.deserializer;

import android.os.Build;
import android.os.LocaleList;

import com.cyroren.nodraw3d.App;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicImage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class TopicEntityDeserializer implements JsonDeserializer<TopicEntity> {
  /**
   * Parallel arrays in the device's locale preference order: index i of languages and of countries
   * comes from the same Locale.
   */
  private final String[] languages, countries;

  public TopicEntityDeserializer() {
    // From Android N on, the whole preferred-locale list is read. Older versions expose only one
    // locale, so both arrays get a single entry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList localeList = App.getInst().getResources().getConfiguration().getLocales();
      languages = new String[localeList.size()];
      countries = new String[localeList.size()];

      for (int i = 0; i < localeList.size(); i++) {
        final Locale locale = localeList.get(i);
        languages[i] = locale.getLanguage();
        countries[i] = locale.getCountry();
      }
    } else {
      final Locale locale = App.getInst().getResources().getConfiguration().locale;
      languages = new String[1];
      countries = new String[1];
      languages[0] = locale.getLanguage();
      countries[0] = locale.getCountry();
    }
  }

  /**
   * Gives an extra fallback key for Korean and Japanese only. Any other language returns null, and
   * the caller skips that step.
   */
  private String languageToCountry(String lan){
    if (lan.equals("ko")){
      return "kr";
    }
    if (lan.equals("ja")){
      return "jp";
    }
    return null;
  }

  /**
   * For each locale in preference order, tries three keys: the combined language and country, then
   * the language alone, then the mapped country key. For example, language "ko" with country "KR"
   * tries "koKR", then "ko", then "kr". The first key present wins, so an earlier locale beats any
   * match for a later one.
   */
  private String localizedText(JsonObject jsonObject) {
    for (int i = 0; i < languages.length; i++) {
      if (jsonObject.has(languages[i] + countries[i])) {
        return jsonObject.get(languages[i] + countries[i]).getAsString();
      }
      if (jsonObject.has(languages[i])) {
        return jsonObject.get(languages[i]).getAsString();
      }
      String country = languageToCountry(languages[i]);
      if (country!=null){
        if (jsonObject.has(country)){
          return jsonObject.get(country).getAsString();
        }
      }
    }
    // Reached only when no locale matched any key, so the "eng" entry is the default text.
    return jsonObject.get("eng").getAsString();
  }

  @Override
  public TopicEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    TopicEntity topicEntity = new TopicEntity();
    JsonObject jsonObject = json.getAsJsonObject();
    if (jsonObject.has("type")) {
      topicEntity.setType(jsonObject.get("type").getAsInt());
    }
    if (jsonObject.has("date")) {
      topicEntity.setDate(jsonObject.get("date").getAsInt());
    }
    if (jsonObject.has("local")) {
      topicEntity.setLocal(jsonObject.get("local").getAsBoolean());
    }
    if (jsonObject.has("data")) {
      JsonElement data = jsonObject.get("data");
      // When "data" is not an object, the entity is returned with only type, date and local set.
      if (!data.isJsonObject()) {
        return topicEntity;
      }
      data = data.getAsJsonObject();
      if (((JsonObject) data).has("top")) {
        topicEntity.getData().setTopImg(((JsonObject) data).get("top").getAsString());
      }
      if (((JsonObject) data).has("color")) {
        topicEntity.getData().setColor(((JsonObject) data).get("color").getAsString());
      }
      if (((JsonObject) data).has("subColor")) {
        topicEntity.getData().setSubColor(((JsonObject) data).get("subColor").getAsString());
      }
      if (((JsonObject) data).has("img")) {
        // The TypeToken keeps the generic List<TopicImage> type so the context can decode each
        // element.
        List<TopicImage> images = context.deserialize(((JsonObject) data).get("img"),
            new TypeToken<List<TopicImage>>() {
            }.getType());
        topicEntity.getData().setImages(images);
      }
      if (((JsonObject) data).has("flag")) {
        topicEntity.getData().setFlag(((JsonObject) data).get("flag").getAsInt());
      }
      if (((JsonObject) data).has("title")) {
        // Here "title" must be an object keyed by locale codes, as localizedText expects, not a
        // plain string.
        final JsonObject title = ((JsonObject) data).get("title").getAsJsonObject();
        topicEntity.getData().setTitle(localizedText(title));
      }
      if (((JsonObject) data).has("subTitle")) {
        final JsonObject subTitle = ((JsonObject) data).get("subTitle").getAsJsonObject();
        topicEntity.getData().setSubTitle(localizedText(subTitle));
      }
    }
    return topicEntity;
  }

}
