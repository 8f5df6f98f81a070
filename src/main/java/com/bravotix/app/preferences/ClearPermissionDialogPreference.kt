/*
 * Settings preference whose dialog, on confirmation, removes device-owner status from the package
 * com.bravotix.app through DevicePolicyManager. It then shows a toast for success or failure. Any
 * other button goes straight to the default DialogPreference handling.
 */
package com.bravotix.app.preferences

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.DialogInterface
import android.preference.DialogPreference
import android.util.AttributeSet
import android.widget.Toast

/**
 * 清除权限弹出对话框
 */
class ClearPermissionDialogPreference : DialogPreference {

    /**
     * The four constructors mirror DialogPreference's, so the preference can be inflated from XML
     * with or without style attributes.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs)

    constructor(context: Context)
            : super(context)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the positive button triggers the removal; the negative button or a dismissal passes
        // through untouched.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            try {
                // Throws SecurityException when the caller is not the device owner. In that case
                // a failure toast is shown instead of the success toast.
                devicePolicyManager.clearDeviceOwnerApp("com.bravotix.app")
                Toast.makeText(context, "权限解除成功", Toast.LENGTH_SHORT).show()
            } catch (e: SecurityException) {
                e.printStackTrace()
                Toast.makeText(context, "权限解除失败", Toast.LENGTH_SHORT).show()
            }

        }

        // Runs for every button after any removal attempt, so DialogPreference still records which
        // button closed the dialog.
        super.onClick(dialog, which)
    }
}
