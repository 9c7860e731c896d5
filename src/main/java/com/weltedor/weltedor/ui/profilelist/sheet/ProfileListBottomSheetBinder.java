package com.weltedor.weltedor.ui.profilelist.sheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.push.sound.AppContextHolder;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.b.c_2;

/**
 * Supplies dependencies to the sheet before its creation logic runs and tracks the root view for
 * lookups by id.
 */
public final class ProfileListBottomSheetBinder extends ProfileListBottomSheet implements org.androidannotations.api.b.a_2 {

    private View rootView;

    private final c_2 injector = new c_2();

    /**
     * initPermissions needs the activity, which is attached by the time onCreate runs.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        appHolder = AppContextHolder.create(getActivity());
        navigator = ProfileListNavigatorSingleton.getInstance((Context) getActivity());
        soundPlayer = SoundChannelManagerSingleton.getInstance(getActivity());
        initPermissions();
    }

    public static ProfileListBottomSheetBinder.Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends View> T a(int id) {
        // Returns null between onDestroyView and the next onCreateView.
        return (rootView == null) ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate so the navigator and sound player are set before
        // any lifecycle code uses them. The previous injector is restored afterwards.
        c_2 previousInjector = c_2.a(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the injector once views exist so any view-dependent hooks can run.
        injector.a(this);
    }

    public static class Builder
            extends org.androidannotations.api.a.c_2<ProfileListBottomSheetBinder.Builder, ProfileListBottomSheet> {
        @Override
        public ProfileListBottomSheet a() {
            ProfileListBottomSheetBinder fragment_ = new ProfileListBottomSheetBinder();
            fragment_.setArguments(a);
            return fragment_;
        }
    }
}
