/*
 * Completes ProfileListFragment with the AndroidAnnotations view API. onCreate reads the
 * close-button flag and obtains the navigator. After the view is created, onViewChanged binds the
 * close button and the background, wires their clicks, sets the close button's visibility and
 * shows the screen named by the navigator. The close button goes back through pending prompts, and
 * a tap on the background hides the keyboard. Builder stores the flag under the key that
 * injectFragmentArguments reads.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// Injects dependencies, arguments and views into ProfileListFragment.
public final class TranslucentProfileListFragment extends ProfileListFragment implements HasViews, OnViewChangedListener {

    private View contentView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Runs inside onCreate's notifier swap, so the registration goes to this fragment's notifier.
     */
    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments();
        // Obtained the same way as in SocialNetworkNumberFragment, from the activity.
        navigator = ProfileListNavigatorSingleton.getInstance(getActivity());
    }

    public static TranslucentProfileListFragment.Builder builder() {
        return new TranslucentProfileListFragment.Builder();
    }

    private void injectFragmentArguments() {
        Bundle args = getArguments();
        // Without the key, showCloseButton keeps its default of false and the button is hidden.
        if (args != null && args.containsKey("SHOW_CLOSE_BUTTON")) {
            showCloseButton = args.getBoolean("SHOW_CLOSE_BUTTON");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null whenever no content view is held.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        closeButton = hasViews.internalFindViewById(R.id.closeDialogButton);
        View background = hasViews.internalFindViewById(R.id.transcluent_background);
        // A listener is set only when the view is found in the layout.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        if (background != null) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
        }
        // Visibility is set first, then the current screen is added into the inner_fragment
        // container, which must exist in this layout.
        updateCloseButtonVisibility();
        showCurrentScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.profile_list_translucent_fragment, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Drops the view references so that the destroyed view is not held until the next
        // onCreateView.
        closeButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static class Builder extends FragmentBuilder<TranslucentProfileListFragment.Builder, ProfileListFragment> {
        public ProfileListFragment build() {
            TranslucentProfileListFragment fragment = new TranslucentProfileListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Controls whether updateCloseButtonVisibility shows or hides the close button.
         */
        public TranslucentProfileListFragment.Builder showCloseButton(boolean showCloseButton) {
            args.putBoolean("SHOW_CLOSE_BUTTON", showCloseButton);
            return this;
        }
    }
}
