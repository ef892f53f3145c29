package preferences

import com.zoho.livechat.android.v_2
import data.preferences.CommonPreferencesRepository
import app.result.Result

/**
 * A null key is passed through to the repository as given.
 */
class ObjectPreferences(private val repository: CommonPreferencesRepository) {
    fun get(key: v_2?): Result = repository.objectValue(key)
}
