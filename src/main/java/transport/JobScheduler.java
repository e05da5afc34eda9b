/*
 * Implemented by TransportRuntime and called by EventSender to hand off each job request together
 * with its callback.
 */
package transport;

interface JobScheduler {
    void schedule(JobRequest jobRequest, e3.h_2 callback);
}
