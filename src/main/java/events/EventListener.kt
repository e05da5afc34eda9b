package events

/** Hears the events and user properties the tracker sends. */
interface EventListener {
    /**
     * Called for each event sent, with its parameters.
     */
    fun onEvent(event: String, params: Map<String, Any>)
    fun onUserProperty(name: String, value: String)
}
