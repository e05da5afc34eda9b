/*
 * Empty static callbacks for the shown, dismissed and error events, each ignoring its argument.
 */
package overlay;

import com.hyprmx.android.sdk.overlay.j_2;

/**
 * No-op hooks for overlay events.
 */
public final class OverlayEvents {
    public static void onOverlayShown(j_2.a_2 overlay) {}

    public static void onOverlayDismissed(j_2.a_2 overlay) {}

    public static void onOverlayError(j_2.a_2 overlay) {}
}
