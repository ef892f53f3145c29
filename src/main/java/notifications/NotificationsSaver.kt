/*
 * Hands notification data and the checked flag to the repository and returns its result unchanged.
 */
package notifications

import repository.NotificationsRepository

class NotificationsSaver(private var notificationsRepository: NotificationsRepository) {
    suspend fun save(data: Map<String, Any?>, checked: Boolean): Any? {
        return notificationsRepository.save(data, checked)
    }
}
