/*
 * Long-click counterpart whose Boolean result lets the implementer report handling.
 */
package com.bravotix.app.listener

import com.bravotix.app.entity.App

interface OnItemLongClickListener {
    fun onItemLongClick(app: App, position: Int): Boolean
}
