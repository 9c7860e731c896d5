/*
 * Backs the screen that either shows the license for acceptance or offers account deletion, chosen
 * by an integer type argument. onCreate reads that argument and creates the task queue, navigator,
 * request parameters, license manager, delete-account request, prompt manager and sound channel
 * manager. When the view is created, onViewChanged binds six views, then updateVisibility picks
 * the mode and loadLicense shows the license text. The builder stores the type under the key that
 * readArguments reads.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.ContextTaskQueue;
import com.weltedor.weltedor.helper.license.LicenseManager_;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.request.LicenseService;
import com.weltedor.weltedor.network.request.SubscriptionRequest_;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;
import com.weltedor.weltedor.ui.prompt.manager.ContextPromptManager;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseAgreementFragment extends LicenseBaseFragment implements HasViews, OnViewChangedListener {

    public static LicenseAgreementBuilder builder() {
        return new LicenseAgreementBuilder();
    }

    private View rootView;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Listener registration during injection goes to viewHelper because of the swap around it.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_license_agreement, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The base onDestroyView runs first and cancels queued tasks; only after that are the view
        // fields cleared.
        deleteAccountButton = null;
        agreementSwitch = null;
        agreementText = null;
        agreementContainer = null;
        deleteAllButton = null;
        rootLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // With no FRAGMENT_ARG_TYPE in the arguments, fragmentType keeps its default 0, which
        // updateVisibility treats as the license acceptance mode.
        readArguments();
        taskQueue = ContextTaskQueue.create(getActivity());
        navigator = ProfileListNavigatorSingleton.getInstance(getActivity());
        requestParams = RequestParamsFactory.create(getActivity());
        dataStore = SubscriptionRequest_.create(getActivity());
        mark = LicenseManager_.getInstance(getActivity());
        deleteAccountRequest = LicenseService.create(getActivity());
        promptManager = ContextPromptManager.create(getActivity());
        soundManager = SoundChannelManagerSingleton.getInstance(getActivity());
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args .containsKey("FRAGMENT_ARG_TYPE")) {
                fragmentType = args.getInt("FRAGMENT_ARG_TYPE");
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
        // The button stored as deleteAccountButton is the view with the acceptLicense id, and it
        // is the one enabled by the agreement switch.
        deleteAccountButton = ((Button) hasViews.internalFindViewById(R.id.acceptLicense));
        agreementSwitch = ((SwitchButton) hasViews.internalFindViewById(R.id.agreementSwitch));
        agreementText = ((TextView) hasViews.internalFindViewById(R.id.agreementText));
        agreementContainer = ((ScrollView) hasViews.internalFindViewById(R.id.agreementTextContainer));
        deleteAllButton = ((Button) hasViews.internalFindViewById(R.id.deleteAllBtn));
        rootLayout = ((ConstraintLayout) hasViews.internalFindViewById(R.id.rootConstraintLayout));
        // updateVisibility runs before loadLicense, so in mode 0 the switch listener is already
        // attached when loadLicense may enable the switch.
        updateVisibility();
        loadLicense();
    }

    public static class LicenseAgreementBuilder
            extends FragmentBuilder<LicenseAgreementBuilder, LicenseBaseFragment > {

        public LicenseBaseFragment build() {
            LicenseAgreementFragment fragment_ = new LicenseAgreementFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LicenseAgreementBuilder withType(int type) {
            // Writes the key readArguments looks for; any value other than 0 gives the deletion
            // mode.
            args.putInt("FRAGMENT_ARG_TYPE", type);
            return this;
        }

    }

}
