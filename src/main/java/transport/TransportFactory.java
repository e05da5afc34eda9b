/*
 * Creates event senders that share one transport context and scheduler, and refuses any encoding
 * outside the supported set fixed at construction.
 */
package transport;

import java.util.Set;

final class TransportFactory implements e3.g {
    private final Set<e3.b_2> encodings;
    private final TransportContext transportContext;
    private final JobScheduler scheduler;

    TransportFactory(
            Set<e3.b_2> encodings, TransportContext transportContext, JobScheduler scheduler) {
        this.encodings = encodings;
        this.transportContext = transportContext;
        this.scheduler = scheduler;
    }

    @Override
    public <T> e3.f_2<T> a(
            String transportName,
            Class<T> clazz,
            e3.b_2 encoding,
            e3.e_2<T, byte[]> transformer) {
        // Membership is checked with the set's equals; an encoding that is not in the set throws
        // IllegalArgumentException listing the supported encodings instead of returning a sender.
        if (encodings.contains(encoding)) {
            return new EventSender<T>(transportContext, transportName, encoding, transformer, scheduler);
        } else {
            throw new IllegalArgumentException(
                    String.format(
                            "%s is not supported byt this factory. Supported encodings are: %s.",
                            encoding, encodings));
        }
    }
}
