/*
 * Binds a fixed transport context, name, encoding and transformer, so that each event sent through
 * it becomes a job request handed to the scheduler.
 */
package transport;

final class EventSender<T> implements e3.f_2<T> {
    private final TransportContext transportContext;
    private final String transportName;
    private final e3.b_2 encoding;
    private final e3.e_2<T, byte[]> transformer;
    private final JobScheduler scheduler;

    EventSender(
            TransportContext transportContext,
            String transportName,
            e3.b_2 encoding,
            e3.e_2<T, byte[]> transformer,
            JobScheduler scheduler) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.encoding = encoding;
        this.transformer = transformer;
        this.scheduler = scheduler;
    }

    @Override
    public void a(e3.c_2<T> event, e3.h_2 callback) {
        JobRequest jobRequest =
                JobRequest.builder()
                        .setTransportContext(transportContext)
                        .setEvent(event)
                        .setTransportName(transportName)
                        .setTransformer(transformer)
                        .setEncoding(encoding)
                        .build();

        scheduler.schedule(jobRequest, callback);
    }

    TransportContext getTransportContext() {
        return transportContext;
    }
}
