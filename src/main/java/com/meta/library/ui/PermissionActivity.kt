package com.meta.library.ui

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.meta.base.utils.PermissionHelper

/**
 * Takes a permission array from its intent, keeps the non-empty ones not yet granted, and asks the
 * system for them. It reports the denied subset to PermissionHelper.listener and then finishes. An
 * empty array passed to the listener means no permission was denied. If nothing needs asking, it
 * reports at once and finishes without calling requestPermissions.
 */
class PermissionActivity : AppCompatActivity() {

    companion object {
        private const val PERMISSION_REQUEST_CODE = 0
    }

    /**
     * Kept as a field so the result handler can fall back to it when the system returns empty
     * arrays.
     */
    private var permissionSet = arrayOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val permissions = intent.getStringArrayExtra(PermissionHelper.PERMISSION_KEY)
        if (permissions.isNullOrEmpty()) {
            PermissionHelper.listener?.invoke(arrayOf())
            finish()
            return
        }

        permissionSet = permissions.filter {
            !it.isNullOrEmpty() && ActivityCompat.checkSelfPermission(
                this,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

        if (permissionSet.isEmpty()) {
            PermissionHelper.listener?.invoke(arrayOf())
            finish()
            return
        }

        // The result is accepted only when it carries this same request code.
        ActivityCompat.requestPermissions(this, permissionSet, PERMISSION_REQUEST_CODE)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults lines up by index with permissions. Both are empty when the request
            // is interrupted: then all asked count as denied.
            val deny = permissions.ifEmpty { permissionSet }.filterIndexed { index, _ ->
                grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED
            }.toTypedArray()
            if (deny.isEmpty()) {
                PermissionHelper.listener?.invoke(arrayOf())
            } else {
                PermissionHelper.listener?.invoke(deny)
            }
        }

        // Cleared whatever the request code, so a later request cannot reach a stale callback.
        PermissionHelper.listener = null
        finish()
    }
}
