/*
 * Mutable dp insets, all zero by default, that the dialogs use for host padding and window width.
 * Equality compares each side within 1e-7.
 */
package app.feedback;

import androidx.annotation.NonNull;

import java.util.Objects;

final class Margins {

    public float left;
    public float top;
    public float right;
    public float bottom;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Margins.class != obj.getClass()) {
            return false;
        }
        Margins o = (Margins) obj;
        // Float spacing near 1.0 is about 1.19e-7, so for sides of magnitude 1 or more this
        // tolerance accepts only identical values.
        return Math.abs(o.left - left) < 1e-7F
                && Math.abs(o.top - top) < 1e-7F
                && Math.abs(o.right - right) < 1e-7F
                && Math.abs(o.bottom - bottom) < 1e-7F;
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, top, right, bottom);
    }

    @NonNull
    @Override
    public String toString() {
        return "Margin{"
                + "left=" + left
                + ", top=" + top
                + ", right=" + right
                + ", bottom=" + bottom
                + "}";
    }
}
