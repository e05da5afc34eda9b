/*
 * Picks an ad list URL from a JSON rule document by evaluating named filters over device and
 * stored variables. resolveAdUrl first gathers variables through fillVariables, then adds and
 * persists any "$random" variables that are not yet known. It evaluates every entry under
 * "filters" with matchesFilter. The first conditional value under parameters.ad_list_block_url
 * whose listed filters all passed supplies the URL and sets NativeAdManager.abTest; otherwise its
 * defaultValue is returned. matchesFilter and matchWithFlags call each other to handle "$or",
 * "$and" and "$not" groups.
 */
package app.adconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AdFilter {

    public static String resolveAdUrl(Context context, String content) throws Throwable {
        JSONObject filterNode = new JSONObject(content);
        // Random values are persisted in the private ".variables" preferences, which fillVariables
        // loads first, so a value drawn once is reused on later calls instead of being redrawn.
        SharedPreferences variableStore = context.getSharedPreferences(".variables",
                Context.MODE_PRIVATE);
        boolean update = false;
        SharedPreferences.Editor editor = variableStore.edit();

        // collect variables
        Map<String, Object> variables = new HashMap<>();
        // fill variables
        fillVariables(variables, context, variableStore);

        // if random args should be added
        if (filterNode.has("variables")) {
            JSONObject rawVariables = filterNode.getJSONObject("variables");

            Iterator<String> keys = rawVariables.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A value is drawn only when no source already supplies the key and its object
                    // has a "$random" array of at least two ints. The uniform draw in [0,1) is
                    // mapped linearly onto [low, high) and truncated, so [0, 100] yields 0 to 99.
                    // An exception for one key is logged and skips only that key.
                    if (!variables.containsKey(key) && rawVariables.getJSONObject(
                            key).has("$random")) {
                        JSONArray random = rawVariables.getJSONObject(key).getJSONArray("$random");
                        if (random.length() >= 2) {
                            int value = AppUtils.scaleValue(Math.random(), 0, 1, random.getInt(0),
                                    random.getInt(1));
                            variables.put(key, value);
                            editor.putInt(key, value);
                            update = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (update) {
                // commit writes synchronously, and it runs only when at least one new value was
                // drawn.
                editor.commit();
            }
        }

        Map<String, Boolean> filters = new HashMap<>();
        if (filterNode.has("filters")) {
            JSONObject rawFilters = filterNode.getJSONObject("filters");

            Iterator<String> keys = rawFilters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each filter value must be a JSON object; otherwise getJSONObject throws and the
                // whole resolve fails.
                JSONObject value = rawFilters.getJSONObject(key);
                boolean matched = matchesFilter(value, variables);
                filters.put(key, matched);
            }
        }

        // debug
        NativeAdLog.logInfo("filter keys:" + Arrays.toString(filters.keySet().toArray())
                + ", values:" + Arrays.toString(filters.values().toArray()));


        if (filterNode.has("parameters")) {
            JSONObject options = filterNode.getJSONObject("parameters");
            if (options.has("ad_list_block_url")) {
                JSONObject ad_list_block_url = options.getJSONObject("ad_list_block_url");
                if (ad_list_block_url.has("conditionalValues")) {
                    JSONArray conditionalValues = ad_list_block_url.getJSONArray(
                            "conditionalValues");
                    for (int i = 0; i < conditionalValues.length(); i++) {
                        JSONObject contentNode = conditionalValues.getJSONObject(i);
                        JSONArray filtersArray = contentNode.getJSONArray("filters");
                        boolean matched = true;
                        for (int idx = 0; idx < filtersArray.length(); idx++) {
                            String filterName = filtersArray.getString(idx);
                            // A filter name that was never defined counts as failed, and an entry
                            // with an empty filters list matches at once.
                            if (!filters.containsKey(filterName) || !filters.get(filterName)) {
                                matched = false;
                                break;
                            }
                        }

                        // match one, immediately return
                        if (matched) {
                            // abTest becomes exp and variant joined by "_"; optString turns
                            // missing fields into empty strings, so if both are missing it becomes
                            // "_".
                            NativeAdManager.abTest = contentNode.optString(
                                    "exp")+"_"+contentNode.optString("variant");
                            return contentNode.getString("value");
                        }
                    }
                }

                // so return default if available
                return ad_list_block_url.getString("defaultValue");
            }
        }

        // Reached only when parameters or ad_list_block_url is absent; a missing defaultValue
        // throws JSONException from getString instead.
        throw new Exception("available url not found");
    }

    /**
     * Later puts override earlier ones: stored preferences first, then
     * NativeAdManager.globalParams, then the fixed keys platform, version, date, region and days.
     */
    static void fillVariables(Map<String, Object> output, Context context,
            SharedPreferences preferences) {
        // fill proxy variables
        output.putAll(preferences.getAll());
        output.putAll(NativeAdManager.globalParams);
        output.put("platform", "android");
        output.put("version", AppUtils.getAppVersion(context));
        // date is today's local midnight in epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        output.put("date", calendar.getTimeInMillis());
        output.put("region", Locale.getDefault().getCountry().toLowerCase());
        // first_time must be present as a Long from one of the earlier sources; a missing value
        // fails on unboxing and another type fails the cast. Negative day counts are clamped to 0.
        output.put("days", Math.max(0, AppUtils.daysSince((Long) output.get("first_time"))));

    }

    /**
     * Every key of the filter must pass, so top-level keys combine as AND. Operator keys go to
     * matchWithFlags. Any other key names a variable and holds a one-entry object keyed by a
     * "$"-prefixed operation, such as {"region": {"$eq": "us"}}.
     */
    static boolean matchesFilter(JSONObject filter, Map<String, Object> variables) throws Exception {
        Iterator<String> keys = filter.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (FilterOps.isOperator(key)) {
                JSONObject value = filter.getJSONObject(key);
                // Operator keys other than these three pass without any check.
                switch (key) {
                    case "$or":
                        if (!matchWithFlags(value, variables, false, true)) {
                            return false;
                        }
                        break;
                    case "$and":
                        if (!matchWithFlags(value, variables, true, false)) {
                            return false;
                        }
                        break;

                    case "$not":
                        if (!matchWithFlags(value, variables, true, true)) {
                            return false;
                        }
                        break;
                }
            } else {
                // A variable missing from the map fails the whole filter.
                if (!variables.containsKey(key)) {
                    // the ad is not started
                    return false;
                }
                Object value = variables.get(key);
                JSONObject filterValue = filter.getJSONObject(key);
                // Only the first key of the value object is read as the operation.
                String op = filterValue.keys().next();
                if (!op.startsWith("$")) {
                    return false;
                }

                // $between reads a two-element array; the first element's type decides whether
                // both bounds are passed as Numbers or as Strings.
                if(op.equals("$between")){
                    JSONArray list = filterValue.getJSONArray(op);
                    Object[] args;
                    if (list.get(0) instanceof Number) {
                        args = new Number[]{(Number) list.get(0), (Number) list.get(1)};
                    } else {
                        args = new String[]{list.get(0).toString(), list.get(1).toString()};
                    }
                    if (!FilterOps.createMatcher(op, list.get(0)).accept(value, args)) {
                        return false;
                    }
                }else {
                    Object operand = filterValue.get(op);
                    boolean result;
                    try {
                        result = FilterOps.createMatcher(op, operand).accept(value, operand);
                    } catch (Exception e) {
                        // If creating or applying the matcher throws, the filter's result is
                        // whether the operand text contains "android", ignoring case, and the
                        // remaining keys are not evaluated.
                        return operand.toString().toLowerCase().contains("android");
                    }
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Evaluates each nested key as its own one-key filter. It returns matchResult at the first
     * result that differs from matchValue, and otherwise the opposite of matchResult. So $or is
     * true at the first passing condition, $and is false at the first failing one, and $not is
     * true at the first failing condition and false when all pass.
     */
    static boolean matchWithFlags(JSONObject value, Map<String, Object> variables, boolean matchValue, boolean matchResult) throws Exception {
        Iterator<String> nest = value.keys();

        while (nest.hasNext()) {
            String nestKey = nest.next();
            JSONObject nestJsonFilter = new JSONObject();
            Object rightValue = value.get(nestKey);
            // A bare value such as "us" is wrapped as {"$eq": "us"} so matchesFilter can read it
            // as an operation.
            if (!(rightValue instanceof JSONObject)) {
                JSONObject temp = new JSONObject();
                temp.put("$eq", rightValue);
                rightValue = temp;
            }
            nestJsonFilter.put(nestKey, rightValue);
            boolean nestResult = matchesFilter(nestJsonFilter, variables);
            if (nestResult ^ matchValue) {
                return matchResult;
            }
        }
        return !matchResult;
    }
}
