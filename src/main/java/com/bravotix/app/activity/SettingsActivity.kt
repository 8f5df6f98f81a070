/*
 * Preference screen loaded from the general preferences XML, with an up button in the action bar.
 * Its companion holds a shared change listener that writes each preference's current value into
 * its summary, plus helpers to bind that listener and to detect extra-large screens.
 */
package com.bravotix.app.activity

import android.content.Context
import android.content.res.Configuration
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceManager
import android.preference.RingtonePreference
import android.text.TextUtils
import com.bravotix.app.R

@Suppress("DEPRECATION")
class SettingsActivity : AppCompatPreferenceActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_general)

        setupActionBar()
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    companion object {

        private val sBindPreferenceSummaryToValueListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
                val stringValue = value.toString()

                if (preference is ListPreference) {
                    // findIndexOfValue gives -1 for a value that is not among the entries, and the
                    // summary is then cleared.
                    val index = preference.findIndexOfValue(stringValue)
                    preference.setSummary(
                        if (index >= 0)
                          preference.entries[index]
                        else
                          null)
                } else if (preference is RingtonePreference) {
                    // An empty ringtone value stands for silent.
                    if (TextUtils.isEmpty(stringValue)) {
                        preference.setSummary(R.string.pref_ringtone_silent)

                    } else {
                        val ringtone = RingtoneManager.getRingtone(preference.context, Uri.parse(stringValue))

                        // A URI that does not resolve to a ringtone leaves an empty summary.
                        if (ringtone == null) {
                            preference.summary = null
                        } else {
                            preference.summary = ringtone.getTitle(preference.context)
                        }
                    }

                } else {
                    preference.summary = stringValue
                }
                // Returning true lets the new value be saved.
                return true
            }
        }

        private fun isXLargeTablet(context: Context): Boolean {
            // The mask keeps only the screen size bits, so an XLARGE layout compares equal and
            // passes, while LARGE falls below and fails.
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_XLARGE
        }

        private fun bindPreferenceSummaryToValue(preference: Preference) {
            preference.onPreferenceChangeListener = sBindPreferenceSummaryToValueListener

            // Calls the listener once now with the stored string, or an empty one if unset, so the
            // summary is correct before any change.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                    .getDefaultSharedPreferences(preference.context)
                    .getString(preference.key, ""))
        }
    }
}
