package transport;

import android.content.Context;

import androidx.annotation.RestrictTo;

import java.util.Collections;
import java.util.Set;

/**
 * A runtime that keeps everything transport requires to work.
 */
public class TransportRuntime implements JobScheduler {
    /**
     * Holds the component, not the runtime. It is volatile so the double-checked initialize
     * publishes a fully built component to other threads.
     */
    private static volatile TransportComponent instance = null;
    private final q3.a_2 wallClock;
    private final q3.a_2 monotonicClock;
    private final m3.e_2 eventStore;
    private final n3.r_2 workScheduler;

    /**
     * Constructor for {@link TransportRuntime}.
     */
    TransportRuntime(
            q3.a_2 wallClock,
            q3.a_2 monotonicClock,
            m3.e_2 eventStore,
            n3.r_2 workScheduler,
            n3.v_2 config) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        config.c();
    }

    /**
     * Returns the {@link TransportRuntime} instance.
     *
     * <p>Ensure that TransportRuntime is initialized before calling this method otherwise it will
     * throw {@code IllegalStateException}.
     */
    public static TransportRuntime getInstance() {
        // The volatile field is read once into a local, so the null check and the getRuntime call
        // see the same value.
        TransportComponent localRef = instance;
        if (localRef == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return localRef.getRuntime();
    }

    /**
     * Returns a set of supported encodings.
     *
     * <p>If {@code backend} implements {@link EncodingSource}, then {@link
     * EncodingSource#getEncodings()} will be called to retrieve the supported encodings, otherwise a
     * set holding only the {@code "proto"} encoding is used.
     */
    private static Set<e3.b_2> getSupportedEncodings(BackendRequest backend) {
        // The backend's set is wrapped read-only, so the factory cannot change it. The wrapper is
        // a view, so later changes made by the backend still show through.
        return backend instanceof EncodingSource
                ? Collections.unmodifiableSet(((EncodingSource) backend).getEncodings())
                : Collections.singleton(e3.b_2.b("proto"));
    }

    /**
     * Initializes the {@link TransportComponent} so the runtime instance is ready to be used during
     * the life time of the application.
     */
    public static void initialize(Context context) {
        // Double-checked locking: the outer check avoids the lock once the component is set, and
        // the inner check stops two threads from each building one. Later calls, even with another
        // context, are ignored.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    instance = DaggerTransportComponent.builder().setApplicationContext(context).build();
                }
            }
        }
    }

    /**
     * Both clocks are read when the event is scheduled, not when it is sent.
     */
    private JobInfo createJobInfo(JobRequest jobRequest) {
        return JobInfo.builder()
                .setWallClockTime(wallClock.a())
                .setMonotonicClockTime(monotonicClock.a())
                .setTransportName(jobRequest.getTransportName())
                .setPayload(
                        new Payload(
                                jobRequest.getEncoding(),
                                jobRequest.getTransformer()))
                .setSchedulingConfig(jobRequest.getEvent().a())
                .build();
    }

    /**
     * Creates a new {@link TransportFactory} that will be using {@code backendRequest} to send the
     * event.
     */
    public e3.g newFactory(BackendRequest backendRequest) {
        // No priority is set here, so the context keeps the builder default. The real priority is
        // applied per event in schedule.
        return new TransportFactory(
                getSupportedEncodings(backendRequest),
                TransportContext.newBuilder()
                        .setBackendName(backendRequest.getName())
                        .setExtras(backendRequest.getExtras())
                        .build(),
                this);
    }

    @Override
    public void schedule(JobRequest jobRequest, e3.h_2 callback) {
        TransportContext context = jobRequest.getTransportContext();
        // A copy of the shared context takes the event's priority. The factory's context is never
        // changed, so events with different priorities do not affect each other.
        TransportContext transportContext = context.withPriority(jobRequest.getEvent().c());

        eventStore.a(transportContext, createJobInfo(jobRequest), callback);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public n3.r_2 getWorkScheduler() {
        return workScheduler;
    }
}
