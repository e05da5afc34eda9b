package app.adconfig;

/** Where the native-ad switches and the ad list come from. */
interface OnlineParamSource {
    /**
     * Callers treat null or an empty value as not set.
     */
    String getOnlineParam(String key);
}
