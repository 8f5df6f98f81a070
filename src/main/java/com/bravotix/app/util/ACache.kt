package com.bravotix.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.File
import java.security.MessageDigest

/**
 * Image cache under the app's cache directory. Each key is hashed into its file name, so any
 * character is allowed in a key.
 */
class ACache private constructor(private val context: Context, private val cacheDir: File) {

    companion object {
        fun get(context: Context): ACache {
            val cacheDir = File(context.cacheDir, "ACache")
            cacheDir.mkdirs()
            return ACache(context.applicationContext, cacheDir)
        }
    }

    /**
     * Stores the drawable as a PNG; icons that aren't bitmaps are drawn into one first. A null
     * drawable stores nothing.
     */
    fun put(key: String, drawable: Drawable?) {
        if (drawable == null) return
        val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) {
            drawable.bitmap
        } else {
            val bitmap = Bitmap.createBitmap(maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
        fileOf(key).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    fun getAsDrawable(key: String): Drawable? {
        val file = fileOf(key)
        if (!file.exists()) return null
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        return BitmapDrawable(context.resources, bitmap)
    }

    private fun fileOf(key: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8))
        return File(cacheDir, digest.joinToString("") { "%02x".format(it) })
    }
}
