/*
 * Shows the sound list and reports the confirmed choice to a listener. The subclass fills
 * selectedUri, the views and ringtoneAdapter before setupRecyclerView runs, and setupRecyclerView
 * hands the adapter its views and the previous choice. The screen is held in portrait while the
 * fragment is resumed, and orientation is unlocked on destroy, when the preview player is also
 * released.
 */
package com.weltedor.weltedor.push.sound;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.weltedor.weltedor.ui.profilelist.addprofile.ProfileListFragment;

public class SoundPickerFragment extends Fragment {

    public interface OnSoundSelectedListener {
        void onItemSelected(SoundPickerFragment fragment, NotificationRingtone selectedRingtone);
    }

    /**
     * Uri text of the previous choice, passed to the adapter so the selection can be restored.
     */
    String selectedUri;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    Button okButton;
    View mainView;


    protected RingtoneAdapter ringtoneAdapter;

    private OnSoundSelectedListener listener;

    public SoundPickerFragment setListener(OnSoundSelectedListener listener) {
        this.listener = listener;
        return this;
    }


    void setupRecyclerView() {
        ringtoneAdapter.setRecyclerView(recyclerView);
        ringtoneAdapter.setProgressBar(progressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(ringtoneAdapter);
        ringtoneAdapter.setSelectedUri(selectedUri);
    }

    /**
     * Stops any preview first, then notifies the listener only when a row is selected; the
     * listener must be set before OK is tapped.
     */
    void confirmSelection() {
        ringtoneAdapter.stopPreview(getContext());
        NotificationRingtone selectedRingtone = ringtoneAdapter.getSelectedRingtone();
        if(selectedRingtone != null) {
            this.listener.onItemSelected(this, selectedRingtone);
        }
    }

    /**
     * Only a ProfileListFragment parent is dismissed; any other parent, or no parent, is ignored.
     */
    public void notifyParentFragment() {
        Fragment parentFragment = getParentFragment();
        if(parentFragment != null) {
            if(parentFragment instanceof ProfileListFragment) {
                ((ProfileListFragment) parentFragment).dismissProfileList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ringtoneAdapter.releasePreview();
        if(getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
