/*
 * Checks CommonParamsUtil's channel lookup and its common parameters against LibApp and SpUtil
 * under Robolectric.
 */
package com.meta.library.utils

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonParamsUtilTest {

    @Test
    fun channelIsTheConfigFileNameSavedAndThenReadFromSpUtil() {
        assertEquals("", CommonParamsUtil.getConfigFromAssets(null))
        // The first read with a context yields "default" and saves it under `app_channel_id`. Once
        // a value is saved, that value is returned instead.
        assertEquals("default", CommonParamsUtil.getConfigFromAssets(LibApp.getContext()))
        assertEquals("default", SpUtil.getString("app_channel_id", ""))
        SpUtil.saveString("app_channel_id", "saved")
        assertEquals("saved", CommonParamsUtil.getConfigFromAssets(LibApp.getContext()))
    }

    @Test
    fun commonParamsHoldTheIdsAndTheChannel() {
        val params = CommonParamsUtil.getCommonParams()
        assertEquals(setOf("android_id", "onlyId", "installationId", "channelId"), params.keys)
        assertEquals("default", params["channelId"])
        // Robolectric's device has no android id: the null becomes "".
        assertEquals("", params["android_id"])
        // A second call gives equal values, so every id stays the same between calls.
        assertEquals(params, CommonParamsUtil.getCommonParams())
    }
}
