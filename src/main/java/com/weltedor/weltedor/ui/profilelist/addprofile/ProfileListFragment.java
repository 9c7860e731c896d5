/*
 * Hosts the add-profile flow's inner screens in a child container and routes back presses by the
 * screen name held on the navigator. showCurrentScreen creates the fragment for the current name
 * once, tags it with that name, and adds it without animation. pushFragment instead replaces the
 * container with slide animations and adds a back-stack entry. pushFragment and dismissProfileList
 * both retry every 300 ms on the main looper while the fragment is detached. A subclass binds
 * closeButton and fills showCloseButton and navigator.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.push.sound.SoundPickerFragmentImpl;
import com.weltedor.weltedor.ui.common.KeyboardUtils;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.loading.LoadableFragment;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;

public class ProfileListFragment extends Fragment implements LoadableFragment {

    boolean showCloseButton;

    View closeButton;

    ProfileListNavigator navigator;

    /**
     * Target of the delayed retry. It runs the same detached check again, so a detached fragment
     * keeps rescheduling itself every 300 ms.
     */
    private void pushFragmentDelayed(final Fragment fragment) {
        pushFragment(fragment);
    }

    void goBack() {
        // Does the same thing as a back press on most screens: it applies the navigator's pending
        // prompts to the activity.
        navigator.applyPendingPrompts(getActivity());
    }

    public void pushFragment(final Fragment fragment) {
        // Child transactions need the fragment attached, so a detached fragment defers the work
        // instead.
        if (!isDetached()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.add_fragment_slide_in_right,
                            R.anim.add_fragment_slide_out_left,
                            R.anim.add_fragment_slide_in_left,
                            R.anim.add_fragment_slide_out_right)
                    .replace(R.id.inner_fragment, fragment)
                    .addToBackStack(null)
                    .commit();
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> pushFragmentDelayed(fragment), 300);
    }

    void hideKeyboard() {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    void updateCloseButtonVisibility() {
        // Needs closeButton to be bound first. showCloseButton comes from the arguments and stays
        // false when the key is absent.
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }

    void showCurrentScreen() {
        String screenToShow = navigator.getName();
        // With no screen name there is nothing to show, so the container stays as it is.
        if (screenToShow == null || screenToShow.isEmpty()) {
            return;
        }
        // Looking up the tag first keeps the same screen from being added twice, for example when
        // the view is recreated while the child fragment still exists.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(screenToShow);
        if (fragment == null) {
            // Names with no case here, such as screen_enter_number, add nothing.
            switch (screenToShow) {
                case "screen_choose_network":
                    fragment = ChooseSocialNetFragment.builder().build();
                    break;

                case "screen_enter_name":
                    fragment = EnterInfoFragment
                            .builder()
                            .withPid(navigator.getPid())
                            .withNetworkType(navigator.getNetworkType())
                            .build();
                    break;

                case "screen_license":
                    fragment = LicenseAgreementFragment
                            .builder()
                            .withType(navigator.mode)
                            .build();
                    break;

                case "screen_select_sound":
                    fragment = SoundPickerFragmentImpl
                            .builder()
                            .setPreviousSelectedUri(navigator.getSoundName())
                            .build()
                            .setListener(navigator.getSoundCallback());
                    break;
            }

            if (fragment != null) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.no_animation,
                        R.anim.no_animation
                ).add(R.id.inner_fragment, fragment, screenToShow).commit();
            }
        }
    }

    public void dismissProfileList() {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment;
        // The detached check guards the child transaction here as well, and the 300 ms retry below
        // covers the detached case.
        if (!isDetached()) {
            fragment = getChildFragmentManager().findFragmentById(R.id.inner_fragment);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.no_animation, R.anim.no_animation)
                        .remove(fragment).commit();
            }
            // popBackStack throws once the activity state has been saved, so in that case the pop
            // is skipped while the inner screen is still removed.
            if (!getActivity().getSupportFragmentManager().isStateSaved()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            Activity activity = getActivity();
            // The add button is shown again only on a ProfileListActivity that is not finishing.
            if (activity instanceof ProfileListActivity && !activity.isFinishing()) {
                ((ProfileListActivity) activity).addButton.show();
            }
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(this::dismissProfileList, 300);
    }

    /**
     * Handles a back press for the current screen.
     *
     * @return true if the back press was consumed
     */
    @Override
    public boolean handleBackPress() {
        // A null screen name means no screen is chosen, so the back press is not consumed.
        if (navigator.getName() == null) {
            return false;
        }
        // Most screens consume the press by applying pending prompts. On the number screen the
        // press pops the child back stack, which returns to the previous inner screen.
        switch (navigator.getName()) {
            case "screen_license":
            case "screen_choose_network":
            case "screen_enter_name":
            case "screen_select_sound":
                navigator.applyPendingPrompts(getActivity());
                return true;

            case "screen_enter_number":
                // When the state is saved, the pop is skipped but the press is still reported as
                // consumed.
                if (!getChildFragmentManager().isStateSaved()) {
                    getChildFragmentManager().popBackStack();
                }
                return true;

            default:
                return false;
        }
    }
}
