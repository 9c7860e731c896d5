/*
 * Backs the screen where the user picks a social network for a new profile. onCreate injects the
 * navigator, onCreateView inflates the layout, and onViewCreated fires the view notifier. That
 * notifier runs onViewChanged, which finds the three network buttons and attaches click listeners
 * that call the inherited selectTelegram, selectWhatsapp or selectVk. The builder creates
 * instances and passes its argument bundle through.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseSocialNetFragment extends ChooseNetworkBaseFragment implements HasViews, OnViewChangedListener {

    /**
     * The builder is the way to create this fragment with arguments; its build result is typed as
     * the base fragment.
     */
    public static ChooseSocialNetBuilder builder() {
        return new ChooseSocialNetBuilder();
    }

    private View rootView;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in viewHelper during injection makes the registration in injectDependencies
        // land on this fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, so Fragment's default returns null and
        // the layout below is inflated; a subclass view would be kept instead.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.profile_list_choose_socialnet_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the stored views after the view is torn down keeps the fragment from holding
        // the old hierarchy; internalFindViewById then returns null until a new view exists.
        rootView = null;
        telegramButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses getActivity during onCreate, when the fragment is already attached, so the
        // navigator singleton gets a live activity.
        navigator = ProfileListNavigatorSingleton.getInstance(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        telegramButton = ((View) hasViews.internalFindViewById(R.id.telegramButton));
        // Only the telegram button is kept in a field; the other two buttons are needed just to
        // attach listeners.
        View whatsappButton = ((View) hasViews.internalFindViewById(R.id.whatsuppButton));
        View vkButton = ((View) hasViews.internalFindViewById(R.id.vkButton));
        {
            View view = telegramButton;
            // Each button is checked for null so a layout without that id simply gets no listener.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectTelegram();
                    }

                }
                );
            }
        }
        {
            View view = whatsappButton;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectWhatsapp();
                    }

                }
                );
            }
        }
        {
            View view = vkButton;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectVk();
                    }

                }
                );
            }
        }
    }

    public static class ChooseSocialNetBuilder
            extends FragmentBuilder<ChooseSocialNetBuilder, ChooseNetworkBaseFragment > {

        public ChooseNetworkBaseFragment build() {
            // The arguments collected by the builder are set before the fragment is returned, so
            // they are available in onCreate.
            ChooseSocialNetFragment fragment_ = new ChooseSocialNetFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
