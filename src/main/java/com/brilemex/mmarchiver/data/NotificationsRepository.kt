/*
 * Declares the notification service: an on/off switch that is read and set directly, a flow
 * reporting whether notifications are enabled, and sending a notification.
 */
package com.brilemex.mmarchiver.data

import kotlinx.coroutines.flow.Flow

interface NotificationsRepository {
    fun getNotify(): Boolean

    fun setNotify(notify: Boolean)

    fun notificationsEnabled(): Flow<Boolean>

    /**
     * Send a notification to the user
     */
    suspend fun makeStatusNotification(
        title: String?,
        message: String?,
        priority: Int = 0
    )
}
