/*
 * Every call, read or write, answers with a Result, so callers unwrap values and failures the same
 * way.
 */
package data.preferences

import app.result.Result
import com.zoho.livechat.android.ObjectPreferenceKey
import data.preferences.keys.PreferenceKey

/** The chat's typed preferences, the type that the readers and writers in preferences/ take; nothing implements it. */
interface CommonPreferencesRepository {
    fun getDefaultSettings(): Result
    fun getNotificationList(): Result
    fun getFlags(): Result
    /**
     * strings is a property rather than a call, unlike the other reads.
     */
    val strings: Result
    fun byName(name: String?): Result
    fun byId(id: Long?): Result
    fun objectValue(key: ObjectPreferenceKey?): Result
    fun observe(key: PreferenceKey): Result
    fun observeWithDefault(key: PreferenceKey, value: Boolean): Result
    fun textWithDefault(key: PreferenceKey, value: String?): Result
    /**
     * The only write keyed by a plain String rather than a PreferenceKey.
     */
    fun put(key: String, value: String): Result
    fun flag(key: PreferenceKey, value: Boolean): Result
    fun number(key: PreferenceKey, value: Int): Result
    fun longValue(key: PreferenceKey, value: Long): Result
    fun textWithFlag(key: PreferenceKey, value: String?, fromParent: Boolean): Result
}
