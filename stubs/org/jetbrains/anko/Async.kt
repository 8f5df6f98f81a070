/*
 * Stand-in for Anko's background helpers (org.jetbrains.anko), which no registry here serves:
 * doAsync runs its block on a background thread, uiThread hands the receiver to the main thread.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/** Runs [f] on the main thread with the receiver, unless the receiver is already gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
