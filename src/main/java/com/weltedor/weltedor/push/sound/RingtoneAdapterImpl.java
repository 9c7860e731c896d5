/*
 * A RingtoneAdapter wired to the shared cached loader and to the given context. It starts loading
 * when the view notifier that was current at construction reports views. It must be built while
 * the owning fragment's notifier is installed, so that the fragment's onViewCreated triggers
 * loadRingtones.
 */
package com.weltedor.weltedor.push.sound;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RingtoneAdapterImpl extends RingtoneAdapter implements OnViewChangedListener {

    private Context context_;

    private RingtoneAdapterImpl(Context context) {
        context_ = context;
        init();
    }


    public static RingtoneAdapterImpl newInstance(Context context) {
        return new RingtoneAdapterImpl(context);
    }

    private void init() {
        ringtoneLoader = CachedRingtoneLoader.getInstance(context_);
        context = context_;
        // Registers with whichever notifier is current at this moment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loadRingtones();
    }
}
