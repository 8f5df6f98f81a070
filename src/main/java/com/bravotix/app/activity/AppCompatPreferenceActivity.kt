/*
 * Gives a framework PreferenceActivity an AppCompat action bar by passing its content views,
 * title, configuration and lifecycle events to one AppCompatDelegate. The delegate must install
 * its view factory and run its own onCreate before super.onCreate. The later lifecycle callbacks
 * run the framework step first and then the delegate's. Subclasses read supportActionBar from the
 * delegate, and the home item finishes the screen.
 */
package com.bravotix.app.activity

import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceActivity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate

/**
 * A PreferenceActivity with an AppCompat action bar, through AppCompatDelegate.
 */
@Suppress("DEPRECATION")
abstract class AppCompatPreferenceActivity : PreferenceActivity() {

    /**
     * Created with a null callback on first access, which is the installViewFactory call in
     * onCreate.
     */
    private val delegate: AppCompatDelegate by lazy { AppCompatDelegate.create(this, null) }

    val supportActionBar: ActionBar?
        get() = delegate.supportActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before super.onCreate, because views inflated before the factory is
        // installed don't get AppCompat's handling.
        delegate.installViewFactory()
        delegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.onPostCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        // Content goes into the delegate's decor, which holds the AppCompat action bar; calling
        // super here would bypass it.
        delegate.setContentView(layoutResID)
    }

    override fun setContentView(view: View) {
        delegate.setContentView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.setContentView(view, params)
    }

    override fun addContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.addContentView(view, params)
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        // Keeps the AppCompat action bar's title in step with the window title.
        delegate.setTitle(title)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate.onPostResume()
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }

    /** The action bar's up arrow leaves the screen. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
