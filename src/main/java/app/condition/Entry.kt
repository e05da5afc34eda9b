/*
 * Key and value pair in which either side may be null.
 */
package app.condition

data class Entry<out K, out V>(val key: K?, val value: V?)
