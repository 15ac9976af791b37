/*
 * Tests that status notifications go out on the app's own channel with the expected icon, title
 * and text. They also check that notifications are posted only when both the app's notify setting
 * and the system setting allow it. Each test gets a fresh app from AppTestRule, so the
 * notification shadow starts empty.
 */
package com.brilemex.mmarchiver.data

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.brilemex.mmarchiver.AppTestRule
import com.brilemex.mmarchiver.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsRepositoryTest {
    @get:Rule
    val appRule = AppTestRule()

    private val repository get() = appRule.app.container.notificationsRepository
    private val manager get() = appRule.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val system get() = shadowOf(manager)

    @Test
    fun postsStatusNotificationsOnItsChannel() = runBlocking {
        repository.setNotify(true)
        repository.makeStatusNotification("Archived file a.txt", "Archive Success")

        assertEquals("Archiver status", manager.getNotificationChannel("mmarchiver").name)
        // single fails if anything else was posted, so exactly one notification went out.
        val notification = system.allNotifications.single()
        assertEquals("mmarchiver", notification.channelId)
        assertEquals(R.drawable.ic_launcher_foreground, notification.smallIcon.resId)
        // the message is the notification's title and the title its text
        assertEquals("Archive Success", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Archived file a.txt", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun postsNothingWhileNotifyOrTheSystemIsOff() = runBlocking {
        // Posted before notify is set on; on a fresh app this must post nothing.
        repository.makeStatusNotification("Archived file a.txt", "Archive Success")

        repository.setNotify(true)
        // Notify is now on, but the system switch for the app's notifications is off.
        system.setNotificationsEnabled(false)
        repository.makeStatusNotification("Archived file a.txt", "Archive Success")

        // Both calls, one for each blocking condition, must have posted nothing.
        assertTrue(system.allNotifications.isEmpty())
    }
}
