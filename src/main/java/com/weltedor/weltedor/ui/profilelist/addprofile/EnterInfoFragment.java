/*
 * Backs the screen where the user types a nickname for a profile. onCreate loads display strings
 * from resources, reads the network type and pid from the arguments, then creates the task queue,
 * navigator, nickname request and request parameters. Once the view exists, onViewChanged binds
 * the input, title, progress bar and confirm button, then calls setupView and setupConfirmButton
 * from the base class. The builder writes the two arguments under the same keys that readArguments
 * looks for.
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
import com.weltedor.weltedor.network.request.SetNicknameRequest_;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EnterInfoFragment extends EnterNameBaseFragment implements HasViews, OnViewChangedListener {

    public static EnterInfoBuilder builder() {
        return new EnterInfoBuilder();
    }

    private View rootView;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // The notifier swap scopes the listener registration in injectDependencies to this
        // fragment's viewHelper.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enter_info_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        nameInput = null;
        titleView = null;
        progressBar = null;
        confirmButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every label is resolved here, before any view exists, so setupView can use them as soon
        // as the views are bound.
        telegramName = resources_.getString(R.string.telegramName);
        whatsappName = resources_.getString(R.string.whatsappName);
        nameHint = resources_.getString(R.string.nameHint);
        vkPidHint = resources_.getString(R.string.vkPidHint);
        okLabel = resources_.getString(R.string.okWithCapital);
        newNameTitle = resources_.getString(R.string.newName);
        // Arguments are read during onCreate. A missing key leaves the field at its default 0; a
        // builder call without withNetworkType therefore gives type 0, which shows the new-name
        // title.
        readArguments();
        taskQueue = ContextTaskQueue.create(getActivity());
        navigator = ProfileListNavigatorSingleton.getInstance(getActivity());
        requestSender = SetNicknameRequest_.create(getActivity());
        requestParams = RequestParamsFactory.create(getActivity());
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Each key is checked on its own, so a bundle with only a pid still sets pid and
            // leaves networkType at 0.
            if (args .containsKey("TYPE_OF_SOCIAL_NETWORK")) {
                networkType = args.getInt("TYPE_OF_SOCIAL_NETWORK");
            }
            if (args .containsKey("PID_KEY")) {
                pid = args.getInt("PID_KEY");
            }
        }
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
        // The name field uses the numberInputEditText id; all four fields are assigned before
        // setupView reads them.
        nameInput = ((EditText) hasViews.internalFindViewById(R.id.numberInputEditText));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.enterTitle));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.okProgressBar));
        confirmButton = ((Button) hasViews.internalFindViewById(R.id.confirmPidButton));
        // setupView must run before setupConfirmButton: both dereference the bound views, and
        // setupView also shows the keyboard on nameInput.
        setupView();
        setupConfirmButton();
    }

    public static class EnterInfoBuilder
            extends FragmentBuilder<EnterInfoBuilder, EnterNameBaseFragment > {

        public EnterNameBaseFragment build() {
            EnterInfoFragment fragment_ = new EnterInfoFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EnterInfoBuilder withNetworkType(int networkType) {
            // Keys must match readArguments exactly, or the value is silently ignored and the
            // field stays 0.
            args.putInt("TYPE_OF_SOCIAL_NETWORK", networkType);
            return this;
        }

        public EnterInfoBuilder withPid(int pid) {
            args.putInt("PID_KEY", pid);
            return this;
        }
    }

}
