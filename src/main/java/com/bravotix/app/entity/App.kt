/*
 * A database-row app record: id, name, package name and timestamps all read and write one shared
 * map, while the icon is kept outside it.
 */
package com.bravotix.app.entity

import android.graphics.drawable.Drawable

data class App(val map: MutableMap<String, Any?>) {
    var id: Long by map
    var name: String by map
    var packageName: String by map
    var insertTime: String by map
    var updateTime: String by map

    /**
     * Not in the map, so map-based inserts never store it.
     */
    var icon: Drawable? = null
    constructor() : this(hashMapOf())

    constructor(id: Long, name: String, packageName: String, icon: Drawable) : this() {
        this.id = id
        this.name = name
        this.packageName = packageName
        this.icon = icon
    }
}
