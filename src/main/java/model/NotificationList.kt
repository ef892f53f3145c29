package model

/** The app's notifications, as the notifications repository loads them. */
class NotificationList
