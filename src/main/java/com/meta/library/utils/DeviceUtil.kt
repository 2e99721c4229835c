/*
 * Gives three device ids. The first is the raw Android id. The second is a random id saved once in
 * SpUtil and read back afterwards. The third is a name-based UUID hashed from the Android id and
 * build fields.
 */
package com.meta.library.utils

import android.os.Build
import android.provider.Settings

import java.util.UUID

object DeviceUtil {

    private const val KEY_INSTALLATION_ID = "installation_id"

    fun getAndroidId(): String? =
        Settings.Secure.getString(LibApp.getContext().contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * A random id made once for this installation.
     */
    fun getInstallationId(): String {
        var id = SpUtil.getString(KEY_INSTALLATION_ID, "")
        // The empty default means nothing is saved yet, so only the first call creates and saves
        // an id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            SpUtil.saveString(KEY_INSTALLATION_ID, id)
        }
        return id
    }

    /**
     * This device's own id: kept nowhere, so it stays the same after a reinstall.
     */
    fun getOnlyYou(): String {
        val device = getAndroidId() + Build.BRAND + Build.MANUFACTURER + Build.MODEL +
                Build.DEVICE + Build.BOARD + Build.HARDWARE + Build.PRODUCT
        // A name-based UUID: the same input string always gives the same id.
        return UUID.nameUUIDFromBytes(device.toByteArray()).toString()
    }
}
