/*
 * Starts a runtime permission request for the permissions not yet granted and reports the result
 * through a callback. The callback gets the denied permissions, and an empty array means nothing
 * was denied. If work remains, the callback is parked in the shared listener field and
 * PermissionActivity is launched to do the request. Because that field is shared, a second request
 * made before the first finishes replaces the first callback.
 */
package com.meta.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.meta.library.ui.PermissionActivity

object PermissionHelper {

    const val PERMISSION_KEY = "VEST_PERMISSION_KEY"

    /**
     * Set only when PermissionActivity is launched; that activity reads it and clears it after a
     * result.
     */
    var listener: ((Array<String>)->Unit)?=null

    fun request(context: Context, permissions: Array<String>?, listener: ((Array<String>)->Unit)?=null){
        permissions?.let {
            if(it.isNotEmpty()){
                val permissionSet = it.filter { permission ->
                    permission.isNotEmpty() && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                }.toTypedArray()

                if(permissionSet.isEmpty()){
                    // When every entry is already granted or empty, the callback runs
                    // synchronously with an empty array.
                    listener?.invoke(arrayOf())
                    return
                }

                PermissionHelper.listener = listener
                Intent(context, PermissionActivity::class.java).also { intent ->
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Sends the unfiltered array; PermissionActivity filters it again itself.
                    intent.putExtra(PERMISSION_KEY, it)
                    context.startActivity(intent)
                }
                return
            }
        }

        // A null or empty array is treated as nothing denied.
        listener?.invoke(arrayOf())
    }

    fun checkPermission(activity: Activity, permissions: Array<String>?): Boolean{
        permissions?.let {
            if(it.isNotEmpty()){
                for (permission in it) {
                    if(ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                        return false
                    }
                }

                return true
            }
        }

        // Null or empty input counts as all granted.
        return true
    }
}
