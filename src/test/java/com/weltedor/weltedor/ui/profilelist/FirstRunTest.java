/*
 * Drives the profile list activity under Robolectric through a first launch. The agreement screen
 * blocks the list, and back leaves the app. Accepting the agreement closes its container, loads
 * the list from the server and shows the prompt for the first visit. startAtTheAgreement gives
 * each half of the test a new activity that is past its loading state and ready for clicks.
 */
package com.weltedor.weltedor.ui.profilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user on a new device: the only test of its class, so the server holds nothing for it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Created once per test instance; its request log for "profiles" is read at the end to show
     * that accepting the agreement fetched the list.
     */
    private final BackendServer server = TestBackend.start();

    private static ProfileListActivity_ startAtTheAgreement() {
        ProfileListActivity_ activity = Robolectric.buildActivity(ProfileListActivity_.class).setup().get();
        // Waits until the switch exists and is enabled and the loading placeholder has no
        // children, so that clicks from the caller land on a screen that has finished loading.
        Await.until(() -> activity.findViewById(R.id.agreementSwitch) != null
                && activity.findViewById(R.id.agreementSwitch).isEnabled()
                && ((ViewGroup) activity.findViewById(R.id.loadingPlaceholder)).getChildCount() == 0);
        return activity;
    }

    @Test
    public void theAgreementComesFirstAndOnlyAcceptingItLeadsToTheList() {
        ProfileListActivity_ activity = startAtTheAgreement();
        // Before acceptance the close button is GONE, accept stays disabled until the switch is
        // turned on, and the add button is hidden behind the agreement.
        assertEquals(View.GONE, activity.findViewById(R.id.closeDialogButton).getVisibility());
        assertFalse(activity.findViewById(R.id.acceptLicense).isEnabled());
        assertFalse(activity.addButton.isShown());
        // Back does not close the agreement: it leaves the app.
        activity.onBackPressed();
        // Lets queued work run before the activity is checked for finishing.
        Await.idle(500);
        assertTrue(activity.isFinishing());

        // A fresh activity is built because the first one is finishing.
        ProfileListActivity_ again = startAtTheAgreement();
        ((SwitchButton) again.findViewById(R.id.agreementSwitch)).performClick();
        again.findViewById(R.id.acceptLicense).performClick();
        // The agreement sits in the fragment tagged "container_fragment", so its removal marks the
        // agreement as accepted and closed.
        Await.until(() -> again.getSupportFragmentManager().findFragmentByTag("container_fragment") == null);
        Await.until(() -> again.findViewById(R.id.hint_add_profile).isShown());
        assertFalse(server.requests("profiles").isEmpty());
        assertTrue(again.addButton.isShown());
        // the first visit's prompt points at the add button
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.promptTitle);
        assertEquals(again.getString(R.string.add_first_profile_prompt_title), prompt.getText().toString());
    }
}
