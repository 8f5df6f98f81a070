/*
 * Declares one no-argument callback, onAdminActive, for implementers to be notified.
 */
package com.bravotix.app.listener

interface OnAdminActiveListener {
    fun onAdminActive()
}
