/*
 * Persists the storage settings in private SharedPreferences; each property reads or writes its
 * own key on every access, with no cached copy. Writes use apply(), which saves to disk in the
 * background but is immediately visible to later reads. Both boolean options default to true when
 * never set. The custom storage location is a pair of tree URI and display name that is set and
 * cleared together.
 */
package com.velvelor.fastsave.downloader

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

class StoragePreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("streamsave_storage_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_CUSTOM_TREE_URI = "custom_tree_uri"
        private const val KEY_CUSTOM_DISPLAY_NAME = "custom_display_name"
        private const val KEY_ORGANIZE_BY_PLATFORM = "organize_by_platform"
        private const val KEY_AUTO_HD = "auto_hd_enabled"
    }

    var customTreeUri: String?
        get() = prefs.getString(KEY_CUSTOM_TREE_URI, null)
        set(value) = prefs.edit().putString(KEY_CUSTOM_TREE_URI, value).apply()

    var customDisplayName: String?
        get() = prefs.getString(KEY_CUSTOM_DISPLAY_NAME, null)
        set(value) = prefs.edit().putString(KEY_CUSTOM_DISPLAY_NAME, value).apply()

    var organizeByPlatform: Boolean
        get() = prefs.getBoolean(KEY_ORGANIZE_BY_PLATFORM, true)
        set(value) = prefs.edit().putBoolean(KEY_ORGANIZE_BY_PLATFORM, value).apply()

    var autoHdEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_HD, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_HD, value).apply()

    /**
     * Stores the URI as a string so StorageManager can parse it back; the two values are written
     * by two separate apply() calls.
     */
    fun setCustomStorage(uri: Uri, displayName: String) {
        customTreeUri = uri.toString()
        customDisplayName = displayName
    }

    fun clearCustomStorage() {
        resetToDefaultMovies()
    }

    fun resetToDefaultMovies() {
        // Both keys are removed in one edit, leaving organizeByPlatform and autoHdEnabled
        // unchanged.
        prefs.edit().remove(KEY_CUSTOM_TREE_URI).remove(KEY_CUSTOM_DISPLAY_NAME).apply()
    }
}
