/*
 * Supplies TransportRuntime instances from five providers: two clocks, an event store, a work
 * scheduler and a config. get takes a fresh value from every provider on each call and passes
 * them, in constructor order, to newInstance. create and the constructor only store the providers.
 */
package transport;

public final class TransportRuntimeFactory implements i3.b_2<TransportRuntime> {
    private final e8.a_2<q3.a_2> eventClockProvider;
    private final e8.a_2<q3.a_2> uptimeClockProvider;
    private final e8.a_2<m3.e_2> eventStoreProvider;
    private final e8.a_2<n3.r_2> schedulerProvider;
    private final e8.a_2<n3.v_2> configProvider;

    public TransportRuntimeFactory(
            e8.a_2<q3.a_2> eventClockProvider,
            e8.a_2<q3.a_2> uptimeClockProvider,
            e8.a_2<m3.e_2> eventStoreProvider,
            e8.a_2<n3.r_2> schedulerProvider,
            e8.a_2<n3.v_2> configProvider) {
        this.eventClockProvider = eventClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
        this.configProvider = configProvider;
    }

    @Override
    public TransportRuntime get() {
        // Order matters: the event clock becomes the runtime's wall clock and the uptime clock its
        // monotonic clock, and because both have the same type, swapping them would still compile.
        return newInstance(eventClockProvider.get(), uptimeClockProvider.get(), eventStoreProvider.get(),
                schedulerProvider.get(), configProvider.get());
    }

    public static TransportRuntimeFactory create(
            e8.a_2<q3.a_2> eventClockProvider,
            e8.a_2<q3.a_2> uptimeClockprovider,
            e8.a_2<m3.e_2> eventStoreProvider,
            e8.a_2<n3.r_2> schedulerProvider,
            e8.a_2<n3.v_2> configProvider) {
        return new TransportRuntimeFactory(eventClockProvider, uptimeClockprovider,
                eventStoreProvider,
                schedulerProvider, configProvider);
    }

    public static TransportRuntime newInstance(
            q3.a_2 eventClock, q3.a_2 uptimeClock, m3.e_2 eventStore, n3.r_2 scheduler,
            n3.v_2 config) {
        // The TransportRuntime constructor calls c() on the config, so every newInstance call
        // triggers that call again.
        return new TransportRuntime(eventClock, uptimeClock, eventStore, scheduler, config);
    }
}
