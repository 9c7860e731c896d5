package com.weltedor.weltedor.ui.common.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The main screen's loading screen: over a blurred copy of the screen while the lists load, then
 * gone, and the screen told (it then points at the add button of the empty list).
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

    @Test
    public void theLoadingScreenShowsOverABlurredCopyAndTellsTheScreenWhenItGoes() throws Exception {
        // The server and device id are set before the screen opens and starts loading.
        TestBackend.start();
        // the agreement of the replacement server (its first line: "version: N") is accepted
        String version = Files.readAllLines(Paths.get("stubs", "server", "agreement.md")).get(0)
                .replace("version:", "").trim();
        // The accepted version has to equal the server agreement's first line. Otherwise the main
        // screen does not get past the agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences("LICENSE_AGREEMENT_STORAGE", Context.MODE_PRIVATE)
                .edit().putString("ACCEPTED_VERSION", version).commit();

        ProfileListActivity_ activity = Robolectric.buildActivity(ProfileListActivity_.class).setup().get();

        // the start shows the loading screen until the lists are in, then the screen is told
        Await.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder) == null);
        // The screen shows its prompt after the loading screen goes. 400 ms of looper time lets it
        // appear.
        Await.idle(400);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Tap + to follow your first profile",
                ((TextView) prompt.findViewById(R.id.promptTitle)).getText().toString());
        prompt.dismiss();

        LoadingScreenManager manager = ContextBoundLoadingScreenManager.getInstance(activity);
        // The loading screen goes into the placeholder, over a blurred copy of the root view.
        manager.show(R.id.loadingPlaceholder, R.id.profileListRootView);
        Await.idle(50);
        Fragment loading = activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder);
        assertTrue(loading instanceof LoadingScreenFragment);
        ImageView blurred = loading.getView().findViewById(R.id.blurContainer);
        ImageView spinner = loading.getView().findViewById(R.id.loadingImage);
        // The spinner is not visible at once, so the test waits for it.
        Await.until(() -> spinner.getVisibility() == View.VISIBLE);
        assertNotNull(blurred.getDrawable());
        assertNotNull(spinner.getAnimation());

        manager.dismiss();
        // Dismissal does not remove the fragment at once, hence the wait.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder) == null);
    }
}
