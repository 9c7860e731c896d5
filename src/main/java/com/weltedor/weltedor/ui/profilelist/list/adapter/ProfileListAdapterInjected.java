/*
 * Builds the adapter from a Context: the private constructor runs init_, which creates the delete,
 * push-switch and stats handlers from that context and keeps it as the activity when it is a
 * ProfileListActivity. replaceItems is routed to the UI thread.
 */
package com.weltedor.weltedor.ui.profilelist.list.adapter;

import android.content.Context;
import android.util.Log;

import com.weltedor.weltedor.model.profile.Profile;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.list.interactor.delete.DeleteInteractorProvider;
import com.weltedor.weltedor.ui.profilelist.list.interactor.pushswitch.PushSwitchProvider;
import com.weltedor.weltedor.ui.profilelist.list.interactor.stats.OpenStatsProvider;

import org.androidannotations.api.UiThreadExecutor;

import java.util.List;

public final class ProfileListAdapterInjected
  extends ProfileListAdapter
{
  private Context context_;

  private ProfileListAdapterInjected(Context context)
  {
    this.context_ = context;
    init_();
  }

  public static ProfileListAdapterInjected create(Context context)
  {
    return new ProfileListAdapterInjected(context);
  }

  private void init_()
  {
    deleteHandler = DeleteInteractorProvider.create(context_);
    switchHandler = PushSwitchProvider.create(context_);
    clickHandler = OpenStatsProvider.create(context_);
    // With any other context the activity stays null, and orientation locking and row ordering
    // then have no activity to use.
    if ((context_ instanceof ProfileListActivity)) {
      activity = ((ProfileListActivity)context_);
    } else {
      Log.w("ProfileListAdapter_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext ProfileListActivity won't be populated");
    }
  }

  @Override
  public void replaceItems(final List<Profile> profiles)
  {
    // Posts the replacement to the UI thread with no delay, so callers may hand in data from a
    // background thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        ProfileListAdapterInjected.super.replaceItems(profiles);
      }
    }, 0L);
  }
}
