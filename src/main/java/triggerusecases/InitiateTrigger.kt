/*
 * Makes the repository's trigger start callable as a use case, passing page, tag and carousel flag
 * through unchanged.
 */
package triggerusecases

import app.result.Result
import com.zoho.livechat.android.modules.uts.data.UTSRepository

class InitiateTrigger(private val repository: UTSRepository) {
    suspend operator fun invoke(page: String?, tag: String?, isCarousel: Boolean): Result =
        repository.initiateTrigger(page, tag, isCarousel)
}
