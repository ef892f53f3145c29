/*
 * Reads a preference for the given key, null allowed, through the repository's objectValue call.
 */
package preferences

import com.zoho.livechat.android.ObjectPreferenceKey
import data.preferences.CommonPreferencesRepository
import app.result.Result

class ObjectPreferences(private val repository: CommonPreferencesRepository) {
    fun get(key: ObjectPreferenceKey?): Result = repository.objectValue(key)
}
