package app.condition

import propertyvalues.ConditionValues

data class Condition(
    private val version: Int = 0,
    /** true: no match once the current time is past [time]; false: no match until it is */
    private val limitEndTime: Boolean? = null,
    private val time: Long = 0,
    /** for property matching */
    private val properties: Map<String, String>? = null
) {

    /**
     * The time window is checked first; then every entry in properties must equal its
     * ConditionValues entry. Null or empty properties match anything.
     */
    fun matches(): Boolean {
        // A null limitEndTime skips the time check entirely.
        if (limitEndTime == true) {
            if (System.currentTimeMillis() > time) return false
        } else if (limitEndTime == false) {
            if (System.currentTimeMillis() <= time) return false
        }

        properties?.let {
            val allMatched = it.all { (key, value) ->
                ConditionValues[key] == value
            }
            if (!allMatched) return false
        }

        return true
    }
}
