/*
 * Fills in ProfileListBottomSheet's dependencies and keeps its root view so views can be looked up
 * by id. onCreate swaps in this fragment's own OnViewChangedNotifier, sets the app holder,
 * navigator singleton, sound channel manager singleton and RxPermissions, runs super.onCreate, and
 * then restores the previous notifier. onViewCreated notifies that injector once the base class
 * has bound its views. Builder creates instances carrying fragment arguments.
 */
package com.weltedor.weltedor.ui.profilelist.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.push.sound.AppContextHolder;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileListBottomSheetBinder extends ProfileListBottomSheet implements HasViews {

    private View rootView;

    /**
     * Active as the current notifier only during onCreate; onViewCreated tells it this fragment's
     * views now exist.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        appHolder = AppContextHolder.create(getActivity());
        navigator = ProfileListNavigatorSingleton.getInstance(getActivity());
        soundChannelManager = SoundChannelManagerSingleton.getInstance(getActivity());
        initPermissions();
    }

    public static ProfileListBottomSheetBinder.Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view exists, that is before onCreateView and after
        // onDestroyView.
        return (rootView == null) ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate so the navigator and sound channels are set before
        // any lifecycle code uses them. The previous injector is restored afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups after the view is destroyed return null instead of reaching old
        // views.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }

    /**
     * build() returns the base type but always creates this subclass, so injection runs, and it
     * passes on any arguments collected in args.
     */
    public static class Builder
            extends FragmentBuilder<ProfileListBottomSheetBinder.Builder, ProfileListBottomSheet> {
        @Override
        public ProfileListBottomSheet build() {
            ProfileListBottomSheetBinder fragment_ = new ProfileListBottomSheetBinder();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
