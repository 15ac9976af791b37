/*
 * Public string constants naming a notification channel's id and title.
 */
package com.brilemex.mmarchiver.data;

public final class NotificationsRepositoryKt {
    public static final String CHANNEL_ID = "mmarchiver";
    public static final String CHANNEL_TITLE = "Archiver status";
}
