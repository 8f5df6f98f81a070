/*
 * Stand-in for Anko's logging (org.jetbrains.anko), which no registry here serves:
 * only the members this app calls.
 */
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /** The class's name, cut to Android's 23-character tag limit. */
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        Log.i(loggerTag, message.toString())
    }
}
