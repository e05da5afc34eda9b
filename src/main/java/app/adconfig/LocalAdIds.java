package app.adconfig;

import java.util.Collections;
import java.util.Set;

/** Ads whose image ships with the app instead of coming from the server; none here. */
final class LocalAdIds {
    static final Set<String> ids = Collections.emptySet();
    /**
     * The asset URL prefix for such ads' bundled images.
     */
    static final String urlPrefix = "file:///android_asset/ad/";
}
