/*
 * Checks PermissionHelper under Robolectric, with permissions granted on the application's shadow.
 * A request drops blank and already granted names. With nothing left, the callback gets an empty
 * list at once. Otherwise PermissionActivity is started; it asks for the rest, reports the denied
 * ones through the callback and finishes. `checkPermission` holds for null or empty input and
 * otherwise only when every named permission is granted.
 */
package com.meta.base.utils

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED

import com.meta.library.ui.PermissionActivity

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Each callback run appends one list, so the number of entries counts the runs.
     */
    private val results = mutableListOf<List<String>>()

    private fun request(vararg permissions: String) =
        PermissionHelper.request(RuntimeEnvironment.getApplication(), arrayOf(*permissions)) { results += it.toList() }

    /**
     * Builds the activity from the intent the request started. `nextStartedActivity` also removes
     * it from the queue.
     */
    private fun permissionActivity() =
        Robolectric.buildActivity(PermissionActivity::class.java, app.nextStartedActivity).setup().get()

    @Test
    fun blankAndGrantedPermissionsAreDroppedAndNoneLeftAnswersAtOnce() {
        app.grantPermissions(CAMERA)
        request("", CAMERA)
        assertEquals(listOf(emptyList<String>()), results)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun permissionActivityAsksForTheRestAndReportsTheDeniedOnce() {
        app.grantPermissions(CAMERA)
        request("", CAMERA, RECORD_AUDIO, READ_CONTACTS)
        val activity = permissionActivity()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(RECORD_AUDIO, READ_CONTACTS), asked.requestedPermissions.toList())
        // Nothing is reported before the system answers.
        assertEquals(listOf<List<String>>(), results)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        // A second answer must not report again. Only the first, where READ_CONTACTS was denied,
        // reaches the callback.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertEquals(listOf(listOf(READ_CONTACTS)), results)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkPermissionNeedsAllGranted() {
        // Only built, not set up. The checks read the grants held on the shared application
        // shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertTrue(PermissionHelper.checkPermission(activity, null) && PermissionHelper.checkPermission(activity, arrayOf()))
        app.grantPermissions(CAMERA)
        assertFalse(PermissionHelper.checkPermission(activity, arrayOf(CAMERA, RECORD_AUDIO)))
        app.grantPermissions(RECORD_AUDIO)
        assertTrue(PermissionHelper.checkPermission(activity, arrayOf(CAMERA, RECORD_AUDIO)))
    }
}
