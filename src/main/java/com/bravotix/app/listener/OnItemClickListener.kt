/*
 * Callback that receives the clicked App entity and its integer position.
 */
package com.bravotix.app.listener

import com.bravotix.app.entity.App

interface OnItemClickListener {
    fun onItemClick(app: App, position: Int)
}
