package com.bravotix.app

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bravotix.app.activity.AddDisableAppActivity
import com.bravotix.app.activity.MainActivity
import com.bravotix.app.activity.SettingsActivity
import com.bravotix.app.util.ACache
import com.bravotix.app.view.RecyclerEmptyView
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem

class MainActivityTest : AppTest() {

    @Test
    fun startsWithHiddenAppsNewestFirstAndMenu() {
        activateAdmin()
        saveApp("Old", "com.example.old", 1000)
        saveApp("New", "com.example.new", 2000)
        ACache.get(app).put("New", ColorDrawable(0xff00ff00.toInt()))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerEmptyView>(R.id.recycler_view)
        assertEquals(5, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, list.adapter!!.itemCount)
        waitUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.icon)?.drawable != null }
        assertEquals("New", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text)

        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        assertNotNull(menu.findItem(R.id.add))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.add))
        assertEquals(AddDisableAppActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.setting))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
