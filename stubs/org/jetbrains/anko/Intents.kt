/*
 * Stand-in for Anko's startActivity (org.jetbrains.anko), which no registry here serves.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

/** Starts activity [T] with each pair as an intent extra. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Serializable?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        intent.putExtra(key, value)
    }
    startActivity(intent)
}
