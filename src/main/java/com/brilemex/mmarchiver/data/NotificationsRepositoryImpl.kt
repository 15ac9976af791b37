/*
 * Posts status notifications through one shared builder, gated by an in-memory switch and by
 * whether the system allows notifications. On Android O and later, construction creates a
 * minimum-importance channel; on every version it sets the builder's icon and an empty vibration
 * pattern. The switch starts off, so nothing is posted until setNotify(true) is called. Each post
 * reads the current enabled state once, overwrites the reused builder's fields, and posts under an
 * id derived from the time. If the system refuses with a SecurityException, the failure is logged
 * instead of thrown.
 */
package com.brilemex.mmarchiver.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.brilemex.mmarchiver.R
import com.brilemex.mmarchiver.data.NotificationsRepositoryKt.CHANNEL_ID
import com.brilemex.mmarchiver.data.NotificationsRepositoryKt.CHANNEL_TITLE

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

// Longest text a notification field is given; longer text is cut
private const val CONTENT_LIMIT = 5120

class NotificationsRepositoryImpl(
    private val notificationManager: NotificationManagerCompat,
    private val notificationBuilder: NotificationCompat.Builder
) : NotificationsRepository {

    private val TAG = NotificationsRepositoryImpl::class.simpleName

    init {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_TITLE,
                    NotificationManager.IMPORTANCE_MIN
                )
            notificationManager.createNotificationChannel(channel)
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_foreground)
        notificationBuilder.setVibrate(LongArray(0))
    }

    private var notify = false
    override fun getNotify(): Boolean {
        return notify
    }

    override fun setNotify(notify: Boolean) {
        this.notify = notify
    }

    override suspend fun makeStatusNotification(
        title: String?,
        message: String?,
        priority: Int
    ) {
        if(getNotify().not()) return
        // first() takes the flow's first value, which is emitted immediately, and then cancels the
        // polling loop, so this check does not wait 500 ms.
        if(notificationsEnabled().first()) {
            notificationBuilder.setContentTitle(if((message?.length ?: 0) > CONTENT_LIMIT) message?.subSequence(0, CONTENT_LIMIT) else message)
            notificationBuilder.setContentText(if((title?.length ?: 0) > CONTENT_LIMIT) title?.subSequence(0, CONTENT_LIMIT) else title)
            notificationBuilder.setPriority(priority)
            try {
                // The id is the low 32 bits of the current time in milliseconds, so posts made at
                // different moments usually get separate ids instead of replacing each other.
                notificationManager.notify(
                    System.currentTimeMillis().toInt(),
                    notificationBuilder.build()
                )
            } catch (e: SecurityException) {
                Log.e(
                    TAG,
                    "failed to make notification for message $title"
                )
            }
        }
    }

    /**
     * Polls the system every 500 ms for as long as the flow is collected, and distinctUntilChanged
     * passes on only changes, such as true followed by false.
     */
    override fun notificationsEnabled(): Flow<Boolean> = flow {
        while(true) {
            emit(notificationManager.areNotificationsEnabled())
            delay(500)
        }
    }.distinctUntilChanged()

}
