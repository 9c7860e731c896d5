/*
 * Reads the device's notification sounds through RingtoneManager as a Single of title and Uri
 * pairs and keeps the result in memory. While the cache is missing or empty, each subscription
 * queries again; after that, the same list object is emitted each time. app must be set before a
 * query runs, because it is the Context for RingtoneManager and for the titles.
 */
package com.weltedor.weltedor.push.sound;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.weltedor.weltedor.app.App;

import java.util.ArrayList;
import java.util.List;

public class RingtoneLoader {

    App app;

    private List<NotificationRingtone> cachedRingtones;

    private void queryRingtones(SingleEmitter<List<NotificationRingtone>> emitter) throws Exception {
        RingtoneManager manager = new RingtoneManager(app);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();

        List<NotificationRingtone> ringtones = new ArrayList<>(cursor.getCount());
        // moveToNext starts from position -1. Once it fails, the cursor is after the last row and
        // the loop ends, which also covers an empty cursor.
        while (!cursor.isAfterLast()) {
            if (cursor.moveToNext()) {
                int position = cursor.getPosition();
                Ringtone ringtone = manager.getRingtone(position);
                ringtones.add(new NotificationRingtone(ringtone.getTitle(app), manager.getRingtoneUri(position)));
            }
        }
        cursor.close();
        emitter.onSuccess(ringtones);
    }

    private void cacheRingtones(List<NotificationRingtone> ringtones) throws Exception {
        cachedRingtones = ringtones;
    }

    public Single<List<NotificationRingtone>> getRingtones() {
        if (cachedRingtones == null || cachedRingtones.isEmpty()) {
            // The query runs on subscription, on the scheduler the caller chooses, and a success
            // is stored for later calls.
            return Single.create((SingleOnSubscribe<List<NotificationRingtone>>) emitter -> queryRingtones(emitter))
                    .doOnSuccess(ringtones -> cacheRingtones(ringtones));
        } else {
            return Single.just(cachedRingtones);
        }
    }
}
