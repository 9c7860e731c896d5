package com.weltedor.weltedor.ui.options;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.billing.client.api.BillingClient;
import com.weltedor.weltedor.billing.client.api.Purchase;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private final BackendServer server = TestBackend.start();

    static GoogleSignInAccount account() throws Exception {
        return GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"id-token-1\",\"email\":\"a@b.c\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
    }

    @Test
    public void diag() throws Exception {
        SubscriptionActivity_ activity = Robolectric.buildActivity(SubscriptionActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.subscriptionsList);
        Await.until(() -> list.getAdapter().getItemCount() > 0);
        Await.idle(800);
        System.out.println("STATUS " + ((TextView) activity.findViewById(R.id.subscriptionStatus)).getText());
        System.out.println("DLG " + ShadowDialog.getLatestDialog());
        BillingClient.givePurchase(new Purchase("weltedor_month", "tok-1"));
        activity.findViewById(R.id.restoreSubscriptionBtn).performClick();
        Await.idle(300);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("SIGNIN " + signIn.intent + " " + signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account()));
        Await.until(() -> server.requests("restoreAndroidPayment").size() > 0);
        Await.idle(500);
        System.out.println("REQ " + server.requests("restoreAndroidPayment"));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DLG " + d + " " + ((TextView) d.findViewById(android.R.id.message)).getText());
    }
}
