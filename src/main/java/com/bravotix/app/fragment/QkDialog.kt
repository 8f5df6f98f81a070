/*
 * Builds a platform AlertDialog inside a DialogFragment from an optional title, an optional
 * message and up to three buttons, each given as text plus click listener. newInstance stores
 * every value in fields on a fresh instance, and onCreateDialog reads them later. It falls back to
 * string resources for a missing title or message. It adds a button only when both its text and
 * its listener are present. A QkDialog made with its plain constructor has all fields null, so it
 * shows the default texts and no buttons.
 */
package com.bravotix.app.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import com.bravotix.app.R

class QkDialog : DialogFragment() {

    companion object {
        /**
         * Every parameter defaults to null, so callers name only what they need. For example,
         * newInstance(positiveText = "OK") without a positive listener yields a dialog with no
         * buttons at all.
         */
        fun newInstance(title:String?=null,
                                content:String?=null,
                                negativeText:String?=null,
                                negativeClickListener: DialogInterface.OnClickListener?=null,
                                neutralText:String?=null,
                                neutralClickListener: DialogInterface.OnClickListener?=null,
                                positiveText:String?=null,positiveClickListener: DialogInterface.OnClickListener?=null):QkDialog{
            // The values are assigned straight to fields, not put in arguments. The instance is
            // retained (see onCreate), so they outlive the activity's recreation.
            return QkDialog().apply {
                this.title=title
                this.content=content
                this.negativeText=negativeText
                this.negativeClickListener=negativeClickListener
                this.neutralText=neutralText
                this.neutralClickListener=neutralClickListener
                this.positiveText=positiveText
                this.positiveClickListener=positiveClickListener
            }
        }
    }

    private var title: String? = null
    private var content: String? = null
    private var negativeText: String? = null
    private var negativeClickListener: DialogInterface.OnClickListener? = null
    private var neutralText: String? = null
    private var neutralClickListener: DialogInterface.OnClickListener? = null
    private var positiveText: String? = null
    private var positiveClickListener: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isCancelable = true
        // Kept across rotation, so its texts and listeners, which a Bundle can't hold, stay.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Resolved here rather than in newInstance because getString needs an attached fragment.
        // Writing the result back to the field means a retained instance reuses the same text when
        // the dialog is rebuilt.
        title = title ?: getString(R.string.dialog_default_title_label)
        content = content ?: getString(R.string.dialog_default_content_label)


        // The hosting activity serves as the builder's context.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(content)
        // A button with empty text or without a listener is left out entirely rather than shown as
        // a button that does nothing; the neutral and positive checks below follow the same rule.
        if (!TextUtils.isEmpty(negativeText) && negativeClickListener != null) {
            builder.setNegativeButton(negativeText, negativeClickListener)
        }
        if (!TextUtils.isEmpty(neutralText) && neutralClickListener != null) {
            builder.setNeutralButton(neutralText, neutralClickListener)
        }
        if (!TextUtils.isEmpty(positiveText) && positiveClickListener != null) {
            builder.setPositiveButton(positiveText, positiveClickListener)
        }
        return builder.create()
    }
}
