package transport;

import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.auto.value.AutoValue;

/**
 * {@code TransportContext} is an immutable value class that provides information for Transport stack
 * on how to send an event.
 */
@AutoValue
public abstract class TransportContext {

    /**
     * Returns {@code TransportContextBuilder} for {@code TransportContext}.
     *
     * @return {@code TransportContextBuilder}
     */
    public static TransportContextBuilder newBuilder() {
        // Priority starts at DEFAULT, so callers only need to set the backend name; build() then
        // never sees a null priority unless setPriority(null) is called.
        return new AutoValue_TransportContext.Builder().setPriority(e3.d_2.DEFAULT);
    }

    /**
     * Returns backend name parameter for {@code TransportContext}. You can use {@link
     * TransportContextBuilder#setBackendName} of the builder to set this field.
     *
     * @return backend name parameter
     */
    public abstract String getBackendName();

    /**
     * Returns extras parameter for {@code TransportContext}. You can use {@link
     * TransportContextBuilder#setExtras} of the builder to set this field.
     *
     * @return extras byte array
     */
    @Nullable
    public abstract byte[] getExtras();

    /**
     * Returns true if transport context has extras parameter, else false.
     */
    public boolean hasExtras() {
        // Only null counts as absent. An empty extras array still makes this return true.
        return getExtras() != null;
    }

    /**
     * Returns priority parameter for {@code TransportContext}. You can use {@link
     * TransportContextBuilder#setPriority} of the builder to set this field.
     *
     * @return priority of this {@code TransportContext}
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public abstract e3.d_2 getPriority();

    /**
     * Returns a copy of this {@code TransportContext} whose priority is the {@code priority}
     * argument.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public TransportContext withPriority(e3.d_2 priority) {
        // This builds a new instance instead of changing this one. The backend name and extras
        // pass through from this context, and only the priority differs.
        return newBuilder()
                .setBackendName(getBackendName())
                .setPriority(priority)
                .setExtras(getExtras())
                .build();
    }

    /**
     * <p>{@code TransportContextBuilder} builds {@link TransportContext}. Backend name must be set
     * and priority must be non-null.
     */
    @AutoValue.Builder
    public abstract static class TransportContextBuilder {

        /**
         * Sets backend name parameter.
         */
        public abstract TransportContextBuilder setBackendName(String backendName);

        /**
         * Sets priority parameter.
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public abstract TransportContextBuilder setPriority(e3.d_2 priority);

        /**
         * Sets extras parameter.
         */
        public abstract TransportContextBuilder setExtras(@Nullable byte[] extras);

        /**
         * Builds {@link TransportContext}.
         */
        public abstract TransportContext build();
    }

    @Override
    public final String toString() {
        // Extras are printed as single-line Base64. Null extras and an empty array both leave the
        // last slot blank, for example "TransportContext(name, p, )".
        return String.format(
                "TransportContext(%s, %s, %s)",
                getBackendName(),
                getPriority(),
                getExtras() == null ? "" : Base64.encodeToString(getExtras(), Base64.NO_WRAP));
    }
}
