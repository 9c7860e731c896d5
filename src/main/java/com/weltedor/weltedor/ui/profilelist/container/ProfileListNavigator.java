/*
 * Opens a translucent container fragment tagged "container_fragment" in R.id.fragment_placeholder
 * and feeds screens into it. The container learns which screen to show by reading back the name
 * and parameters stored here. showScreen and showSelectSoundScreen add the container only when
 * none with that tag exists. showConfigScreen and showSettingsScreen only push a fragment into a
 * container that is already open. requestWaitPrompt and requestRefresh set flags that
 * applyPendingPrompts consumes after it closes the container, and back presses are routed to the
 * container when it implements LoadableFragment.
 */
package com.weltedor.weltedor.ui.profilelist.container;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.push.sound.SoundPickerFragment;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.addprofile.EnterInfoFragment;
import com.weltedor.weltedor.ui.profilelist.addprofile.ProfileListFragment;
import com.weltedor.weltedor.ui.profilelist.addprofile.SocialNetworkNumberFragment;
import com.weltedor.weltedor.ui.profilelist.addprofile.TranslucentProfileListFragment;
import com.weltedor.weltedor.ui.profilelist.loading.LoadableFragment;

/**
 * Holds state that the screens shown inside the container read back after it opens: screen name,
 * pid, network type, sound name and the sound callback. Because the singleton subclass shares one
 * instance, this state outlives any single activity.
 */
public class ProfileListNavigator {

    public int mode = 0;
    private String name;
    private int pid;
    private int networkType;
    private String soundName;

    /**
     * Set by requestWaitPrompt and cleared only when applyPendingPrompts shows the prompts; it
     * stays set if that call gets an activity other than ProfileListActivity.
     */
    private boolean needsWaitPrompt = false;
    private boolean needsRefresh = false;

    /**
     * Stored by showSelectSoundScreen so the sound screen inside the container can fetch it
     * through getSoundCallback.
     */
    private SoundPickerFragment.OnSoundSelectedListener soundCallback;

    /**
     * Does nothing, not even setName, when the activity is null or a container is already open.
     * For example, with the network screen open, showLicenseScreen leaves name at
     * "screen_choose_network" and adds no fragment.
     */
    private void showScreen(FragmentActivity fragmentActivity, String name, boolean needCloseButton) {
        if (fragmentActivity != null) {
            if (fragmentActivity.getSupportFragmentManager().findFragmentByTag("container_fragment") == null) {
                setName(name);
                TranslucentProfileListFragment.Builder translucentProfileListFragmentBuilder = TranslucentProfileListFragment.builder();
                translucentProfileListFragmentBuilder.showCloseButton(needCloseButton);
                ProfileListFragment profileListFragment = translucentProfileListFragmentBuilder.build();
                // The same slide animations serve enter, exit, pop-enter and pop-exit, and
                // addToBackStack lets a back press pop the whole container.
                fragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                        .replace(R.id.fragment_placeholder, profileListFragment, "container_fragment")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * The fragment is dropped without notice when no container is open or it is not a
     * ProfileListFragment, so one of the show methods must have opened it first.
     */
    private void passFragmentToContainer(FragmentActivity fragmentActivity, Fragment newFragment) {
        Fragment containerFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("container_fragment");
        if (containerFragment != null && containerFragment instanceof ProfileListFragment) {
            ProfileListFragment profileListFragment = (ProfileListFragment) containerFragment;
            profileListFragment.pushFragment(newFragment);
        }
    }

    /**
     * Asks an open container to dismiss itself; with no container nothing happens.
     */
    private void resetContainer(FragmentActivity fragmentActivity) {
        Fragment f = fragmentActivity.getSupportFragmentManager().findFragmentByTag("container_fragment");
        if (f != null && f instanceof ProfileListFragment) {
            ProfileListFragment profileListFragment = (ProfileListFragment) f;
            profileListFragment.dismissProfileList();
        }
    }

    /**
     * Hides the soft keyboard only when some view holds focus, since the window token comes from
     * that view.
     */
    private void hideKeyboard(FragmentActivity fragmentActivity) {
        InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View v = fragmentActivity.getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void showChooseNetworkScreen(FragmentActivity fragmentActivity) {
        showScreen(fragmentActivity, "screen_choose_network", true);
    }

    /**
     * setNetworkType is passed the current networkType field, so the stored network type is left
     * unchanged by this call.
     */
    public void showEnterNameScreen(FragmentActivity fragmentActivity, int pid) {
        setPid(pid);
        setNetworkType(networkType);
        showScreen(fragmentActivity, "screen_enter_name", true);
    }

    /**
     * Unlike showEnterNameScreen, pid and network type go into the new fragment through its
     * builder rather than into this object's fields.
     */
    public void showConfigScreen(FragmentActivity fragmentActivity, int pid, int networkType) {
        Fragment configFragment = EnterInfoFragment.builder().withPid(pid).withNetworkType(networkType).build();
        passFragmentToContainer(fragmentActivity, configFragment);
    }

    /**
     * Same transaction as showScreen but with no close button. The sound name and listener are
     * stored only when the container is actually being opened.
     */
    public void showSelectSoundScreen(FragmentActivity fragmentActivity, String soundName, SoundPickerFragment.OnSoundSelectedListener listener) {
        if (fragmentActivity != null) {
            if (fragmentActivity.getSupportFragmentManager().findFragmentByTag("container_fragment") == null) {
                setName("screen_select_sound");
                setSoundName(soundName);
                setSoundCallback(listener);
                ProfileListFragment profileListFragment = TranslucentProfileListFragment.builder().showCloseButton(false).build();
                fragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                        .replace(R.id.fragment_placeholder, profileListFragment, "container_fragment")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    public void showLicenseScreen(FragmentActivity fragmentActivity, boolean needClose) {
        showScreen(fragmentActivity, "screen_license", needClose);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as if the user had not requested it explicitly.
     */
    public void showKeyboard(View v) {
        InputMethodManager imgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imgr != null) imgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setSoundCallback(SoundPickerFragment.OnSoundSelectedListener callback) {
        this.soundCallback = callback;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    /**
     * The container is dismissed and the keyboard hidden on every call, before any flag is
     * checked. If both flags are set, onRefreshRequested(true) runs once for each.
     */
    public void applyPendingPrompts(FragmentActivity fragmentActivity) {
        resetContainer(fragmentActivity);
        hideKeyboard(fragmentActivity);

        if (needsWaitPrompt && fragmentActivity instanceof ProfileListActivity) {
            needsWaitPrompt = false;
            ProfileListActivity profileListActivity = (ProfileListActivity) fragmentActivity;
            profileListActivity.onRefreshRequested(true);
            // Prompt keys are passed in this order to the activity's prompt manager.
            profileListActivity.getPromptManager().showPrompts(new String[]{"YOU_NEED_TO_WAIT_PROMPT", "HOW_TO_REMOVE_PROFILE", "HOW_TO_OFF_NOTIFICATIONS"});
        }

        if (needsRefresh && fragmentActivity instanceof ProfileListActivity) {
            needsRefresh = false;
            ProfileListActivity profileListActivity = (ProfileListActivity) fragmentActivity;
            profileListActivity.onRefreshRequested(true);
        }
    }

    public void showSettingsScreen(FragmentActivity fragmentActivity, int networkType) {
        Fragment profileSettingsFragment = SocialNetworkNumberFragment.builder().socialNetworkType(networkType).build();
        passFragmentToContainer(fragmentActivity, profileSettingsFragment);
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getSoundName() {
        return soundName;
    }

    /**
     * Returns false when no container is open or it is not a LoadableFragment, leaving the caller
     * to do its default back handling.
     */
    public boolean handleBackPressInContainer(FragmentActivity fragmentActivity) {
        boolean handled = false;

        Fragment containerFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("container_fragment");
        if (containerFragment != null && containerFragment instanceof LoadableFragment) {
            handled = ((LoadableFragment) containerFragment).handleBackPress();
        }

        return handled;
    }

    public SoundPickerFragment.OnSoundSelectedListener getSoundCallback() {
        return soundCallback;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void requestWaitPrompt() {
        needsWaitPrompt = true;
    }

    public void requestRefresh() {
        needsRefresh = true;
    }
}
