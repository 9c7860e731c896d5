/*
 * Completes EnterNumberFragment with the AndroidAnnotations view API. onCreate loads the string
 * resources, reads the network type argument and obtains the task queue, navigator, request
 * params, three account calls and profile store, all from the activity. onCreateView inflates the
 * layout if the parent supplies no view. onViewCreated then fires onViewChanged, which binds the
 * four views and only afterwards runs the parent's setup steps. onDestroyView drops every view
 * reference. Builder stores the type under the same argument key that injectFragmentArguments
 * reads.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.request.ProfileStoreProvider;
import com.weltedor.weltedor.model.request.account.TelegramAccountFactory;
import com.weltedor.weltedor.model.request.account.WhatsAppAccountFactory;
import com.weltedor.weltedor.model.request.account.VkAccountFactory;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// Injects resources, dependencies, arguments and views into EnterNumberFragment.
public final class SocialNetworkNumberFragment extends EnterNumberFragment implements HasViews, OnViewChangedListener {

    private View contentView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Uses getActivity throughout, so it needs the fragment to be attached, which holds during
     * onCreate.
     */
    private void init(Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        // Registers on the current notifier, which onCreate has just swapped for this fragment's
        // own onViewChangedNotifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        telegramPid = resources.getString(R.string.telegramPid);
        whatsappPid = resources.getString(R.string.whatsuppPid);
        vkPid = resources.getString(R.string.vkcomPid);
        pidHint = resources.getString(R.string.pidHint);
        vkPidHint = resources.getString(R.string.vkPidHint);
        okText = resources.getString(R.string.okWithCapital);
        // A missing argument leaves socialNetworkType at 0, so no title is set and submitProfile
        // enqueues nothing.
        injectFragmentArguments();
        taskQueue = ContextTaskQueue.create(getActivity());
        navigator = ProfileListNavigatorSingleton.getInstance(getActivity());
        requestParams = RequestParamsFactory.create(getActivity());
        telegramRequest = TelegramAccountFactory.create(getActivity());
        whatsappRequest = WhatsAppAccountFactory.create(getActivity());
        vkRequest = VkAccountFactory.create(getActivity());
        profileStore = ProfileStoreProvider.getInstance(getActivity());
    }

    public static SocialNetworkNumberFragment.Builder builder() {
        return new SocialNetworkNumberFragment.Builder();
    }

    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("TYPE_OF_SOCIAL_NETWORK")) {
            socialNetworkType = args.getInt("TYPE_OF_SOCIAL_NETWORK");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView is null before onCreateView and after onDestroyView, and lookups then return
        // null.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        confirmPidButton = (Button) hasViews.internalFindViewById(R.id.confirmPidButton);
        numberInputEditText = (EditText) hasViews.internalFindViewById(R.id.numberInputEditText);
        enterTitle = (TextView) hasViews.internalFindViewById(R.id.enterTitle);
        okProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.okProgressBar);
        // Setup runs only after the four views are assigned, because every step reads them.
        setupViews();
        showWrongNumberHint();
        setupClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends the registration done in init to this fragment's notifier. The previous
        // notifier is put back afterwards so that later registrations go where they did before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own layout is inflated only when the parent returns no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.enter_info_fragment, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent's onDestroyView has already cancelled the queued tasks, so no callback should
        // reach these nulled views.
        contentView = null;
        confirmPidButton = null;
        numberInputEditText = null;
        enterTitle = null;
        okProgressBar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here, once the view exists, is what triggers onViewChanged and with it the
        // binding and setup.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static class Builder extends FragmentBuilder<SocialNetworkNumberFragment.Builder, EnterNumberFragment> {
        /**
         * Returns the parent type, and the arguments bundle carries the network type set below.
         */
        public EnterNumberFragment build() {
            SocialNetworkNumberFragment fragment = new SocialNetworkNumberFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public SocialNetworkNumberFragment.Builder socialNetworkType(int socialNetworkType) {
            args.putInt("TYPE_OF_SOCIAL_NETWORK", socialNetworkType);
            return this;
        }
    }
}
