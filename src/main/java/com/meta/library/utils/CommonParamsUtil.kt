/*
 * Builds a map of common request parameters from device identifiers and a channel id. The channel
 * id is read from a value cached through SpUtil; on first use it is instead taken from an asset
 * file name and then cached. Null values become empty strings, so all four keys are always
 * present.
 */
package com.meta.library.utils

import android.content.Context
import android.content.res.AssetManager
import android.util.Log

object CommonParamsUtil {

    private val TAG = "流浪物语 commonParams"

    fun getCommonParams(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        putCommonParamsCheckNull(params, "android_id", DeviceUtil.getAndroidId())
        putCommonParamsCheckNull(params, "onlyId", DeviceUtil.getOnlyYou())
        putCommonParamsCheckNull(params, "installationId", DeviceUtil.getInstallationId())
        putCommonParamsCheckNull(params, "channelId", getConfigFromAssets(LibApp.getContext()))
        return params
    }

    /**
     * Returns the cached channel id, or derives it from the first "*.config" file
     * under assets/file and caches it.
     */
    fun getConfigFromAssets(context: Context?): String {
        // Returns "" on a null context, an empty or missing "file" folder, no ".config" match, or
        // an exception. An empty result is never cached, so the asset scan repeats on the next
        // call.
        context ?: return ""
        val content = SpUtil.getString("app_channel_id", "")
        if (content.isNotEmpty()) {
            Log.d(TAG, "渠道号:$content")
            return content
        }

        val manager: AssetManager = context.assets
                ?: run {
                    Log.d(TAG, "getConfigFromAssets manager is null")
                    return ""
                }

        try {
            val assetsList = manager.list("file")
            if (assetsList == null || assetsList.size <= 0) {
                Log.d(TAG, "assetList is null")
                return ""
            }
            for (filePath in assetsList) {
                Log.d(TAG, "filePath= $filePath")
                if (filePath.endsWith(".config")) {
                    // Keeps the text before the first dot, so "abc.config" gives "abc".
                    val channel = filePath.split("\\.".toRegex())[0]
                    SpUtil.saveString("app_channel_id", channel)
                    Log.d(TAG, "filePath=$filePath; channelId=$channel")
                    return channel
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    fun putCommonParamsCheckNull(
        map: MutableMap<String, Any>,
        key: String,
        value: Any?
    ) {
        // Storing "" instead of null keeps every value a non-null Any and the key present.
        if (value == null) {
            map[key] = ""
        } else {
            map[key] = value
        }
    }


}
