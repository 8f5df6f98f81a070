/*
 * Helpers that turn a map into vararg pairs and find the first element whose mapping is not null.
 */
package com.bravotix.app.extensions

/**
 * A null value throws NullPointerException at the !!.
 */
fun <K, V: Any> Map<K, V?>.toVarargArray(): Array<out Pair<K, V>> =
        map({ Pair(it.key, it.value!!) }).toTypedArray()

inline fun <T, R: Any> Iterable<T>.firstResult(predicate: (T) -> R?): R {
    for (element in this) {
        val result = predicate(element)
        if (result != null) return result
    }
    // Thrown when the iterable is empty or every element maps to null.
    throw NoSuchElementException("No element matching predicate was found.")
}
