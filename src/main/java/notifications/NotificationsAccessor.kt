/*
 * Returns the repository's full notification list, loading it again on every call.
 */
package notifications

import model.NotificationList
import repository.NotificationsRepository

class NotificationsAccessor(private var notificationsRepository: NotificationsRepository) {
    fun getNotifications(): NotificationList {
        return notificationsRepository.loadAll()
    }
}
