/*
 * Holds one swipeable profile row's views and, on each bind, fills them from a Profile and rewires
 * its click, touch, switch and swipe callbacks to the current RowActionListener. It implements
 * SwitchStateListener so handlers can set the switch without firing its change listener. boundPid
 * records which profile the row shows, so switch updates that arrive after the row is recycled are
 * dropped. The thumbnail is loaded with Glide as a circle, with a placeholder and a fallback
 * image, and load failures are reported.
 */
package com.weltedor.weltedor.ui.profilelist.list.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.daimajia.swipe.SwipeLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.errorbuilder.ErrorReporter;
import com.weltedor.weltedor.errorbuilder.source.wrapped.CauseOnlyError;
import com.weltedor.weltedor.model.profile.Profile;
import com.weltedor.weltedor.ui.profilelist.list.views.TouchInterceptorConstraintLayout;

public class ProfileViewHolder extends RecyclerView.ViewHolder implements ProfileItemListener.SwitchStateListener {

    private ImageView thumbnailView;

    private TextView nameView;
    private TextView lastOnlineView;
    private TextView pidView;
    private TextView socialNetworkView;
    private SwitchButton notificationSwitch;

    private TouchInterceptorConstraintLayout feedItemLayout;
    private SwipeLayout swipeLayout;

    private View moreButton;
    private View renameButton;
    private View deleteButton;

    /**
     * Set by the adapter after bind; each callback reads this field when the event fires, so it
     * always reaches the latest listener.
     */
    private ProfileItemListener.RowActionListener listener;
    /**
     * Kept so the next bind can remove it before adding its own.
     */
    private SwipeLayout.SwipeListener swipeListener;
    /**
     * Pid of the profile last bound; compared when a switch update arrives late.
     */
    private int boundPid;

    ProfileViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        thumbnailView = itemView.findViewById(R.id.profileThumbnail);
        nameView = itemView.findViewById(R.id.profileName);
        lastOnlineView = itemView.findViewById(R.id.lastOnline);
        socialNetworkView = itemView.findViewById(R.id.socialNetwork);
        pidView = itemView.findViewById(R.id.pid);
        notificationSwitch = itemView.findViewById(R.id.profileNotificationSwitch);

        swipeLayout = itemView.findViewById(R.id.swipe);
        feedItemLayout = itemView.findViewById(R.id.feedItemView);

        moreButton = itemView.findViewById(R.id.action_more);
        renameButton = itemView.findViewById(R.id.action_rename);
        deleteButton = itemView.findViewById(R.id.action_delete);
    }

    private void onItemClick(Profile profile, View view) {
        if (listener != null)
            listener.onItemTapped(profile.getPid(), this);
    }

    private void onSwitchChanged(Profile profile, CompoundButton compoundButton, boolean checked) {
        // A late correction is dropped once this row shows another profile.
        if (listener != null)
            listener.onSwitchToggled(profile.getPid(), checked, isChecked -> {
                // Example: a toggle on pid 3, then the row is rebound to pid 8 before the update
                // comes back; 8 differs from 3, so the switch is left alone.
                if (boundPid == profile.getPid()) {
                    setSwitchChecked(isChecked);
                }
            });
    }

    private boolean onItemTouch(GestureDetectorCompat gestureDetector, View v, MotionEvent event) {
        // The detector sees every event first so it can recognise single taps.
        gestureDetector.onTouchEvent(event);

        // Tell the listener when the row is pressed or released
        if (listener != null)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onPressChanged(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    listener.onPressChanged(false);
                    break;
            }

        // Not consuming the event lets the click listener and the swipe layout still handle it.
        return false;
    }


    private void loadThumbnail(Profile profile) {
        // Shows a cross-faded circular placeholder while the photo loads and a circular default
        // picture if it fails.
        com.bumptech.glide.Glide.with(itemView.getContext())
                .load(profile.getPhoto())
                .thumbnail(com.bumptech.glide.Glide.with(itemView.getContext())
                        .load(R.drawable.feed_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                ).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Reported without blocking; returning false lets Glide still show the error
                // image.
                new ErrorReporter().reportInBackground(new CauseOnlyError(e));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).error(com.bumptech.glide.Glide.with(itemView.getContext())
                .load(R.drawable.feed_default_picture)
                .apply(RequestOptions.circleCropTransform())
        ).apply(RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        ).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()
        ).into(thumbnailView);
    }

    private void onDeleteClick(Profile profile, View view) {
        if (listener != null) {
            listener.onDeleteClicked(profile.getPid(), this);
        }
    }

    private void onRenameClick(Profile profile, View view) {
        if (listener != null) {
            listener.onRenameClicked(profile.getPid(), this);
        }
    }

    private void onMoreClick(Profile p, View view) {
        if (listener != null) {
            listener.onMoreClicked(p, this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bind(Profile profile) {
        String name = profile.getName();
        String network = profile.getNetwork();
        String profileId = profile.getProfileId();
        // Only a needPush of 1 turns the switch on; any other value shows it off.
        boolean isSwitched = profile.getNeedPush() == 1;
        int color = profile.getOnlineColor();

        boundPid = profile.getPid();
        nameView.setText(name);
        lastOnlineView.setText(profile.getLastSeen());
        // A color of -1 means none was given, so the default last-online color is used.
        lastOnlineView.setTextColor(color != -1 ? color : itemView.getResources().getColor(R.color.feed_last_online));
        socialNetworkView.setText(network);
        pidView.setText(profileId);
        // The previous bind's change listener is still attached here, so setting without an event
        // keeps rebinding from reporting a toggle for the old profile.
        notificationSwitch.setCheckedImmediatelyNoEvent(isSwitched);

        loadThumbnail(profile);

        // Tapping the row's surface closes it when it is open.
        swipeLayout.setClickToClose(true);
        moreButton.setOnClickListener(v -> onMoreClick(profile, v));
        renameButton.setOnClickListener(v -> onRenameClick(profile, v));
        deleteButton.setOnClickListener(v -> onDeleteClick(profile, v));
        feedItemLayout.setOnClickListener(view -> onItemClick(profile, view));
        // Attached after the switch is set, so only user changes reach onSwitchChanged.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(profile, buttonView, isChecked));

        // A new detector per bind; its single-tap report comes on top of the click listener's, so
        // one tap can reach onItemTapped twice, and the adapter's debounce drops the extra.
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null)
                    listener.onItemTapped(profile.getPid(), ProfileViewHolder.this);
                return super.onSingleTapUp(e);
            }
        });
        // Replaces the previous bind's touch listener, so only one detector is fed per row.
        feedItemLayout.setOnTouchListener((v, event) -> onItemTouch(gestureDetector, v, event));

        // The listener of the previous bind is taken off, so a recycled row holds only one.
        swipeLayout.removeSwipeListener(swipeListener);
        swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                if (listener != null) {
                    // Reported as soon as the swipe starts, so orientation locks before the row is
                    // fully open.
                    listener.onRowSwipeStarted();
                }
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int left, int top) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                if (listener != null) {
                    listener.onRowOpened();
                }
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (listener != null) {
                    // Lets the adapter drop this row from its open count.
                    listener.onRowClosed();
                }
            }
        };
        swipeLayout.addSwipeListener(swipeListener);
    }

    public void setListener(ProfileItemListener.RowActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSwitchChecked(boolean isChecked) {
        // Sets the switch without firing the change listener, so a correction from the handler
        // does not loop back into onSwitchToggled.
        if (notificationSwitch != null) {
            notificationSwitch.setCheckedNoEvent(isChecked);
        }
    }
}
