/*
 * Maps three selector methods to network types 1, 2 and 3 and passes the chosen type with the host
 * activity to the navigator's settings screen; onResume reports this screen's name to the
 * navigator.
 */
package com.weltedor.weltedor.ui.profilelist.addprofile;

import android.support.v4.app.Fragment;
import android.view.View;

import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;

public class ChooseNetworkBaseFragment extends Fragment {

    ProfileListNavigator navigator;
    View telegramButton;

    private void selectNetwork(int networkType) {
        navigator.showSettingsScreen(getActivity(), networkType);
    }

    void selectTelegram(){
        selectNetwork(1);
    }

    void selectWhatsapp(){
        selectNetwork(2);
    }

    void selectVk(){
        selectNetwork(3);
    }

    @Override
    public void onResume(){
        super.onResume();
        navigator.setName("screen_choose_network");
    }
}
