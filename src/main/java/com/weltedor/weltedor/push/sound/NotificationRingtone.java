/*
 * Pairs a display title with a sound Uri for one selectable ringtone. It has no setters and does
 * not override equals, so two instances with equal fields still count as different objects.
 */
package com.weltedor.weltedor.push.sound;

import android.net.Uri;

public class NotificationRingtone {
    private String title;
    private Uri uri;

    public NotificationRingtone(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "NotificationRingtone{" +
                "title='" + title + '\'' +
                ", uri=" + uri +
                '}';
    }
}
