/*
 * Shows a dialog of four switches and four count fields that force subscription failures. It
 * prefills them from a state passed as a fragment argument, and on OK reads the fields back into a
 * new state that goes to the host activity. The host must implement DeveloperMenuListener; it is
 * captured in onAttach and cleared in onDetach. The state travels as a Parcelable under the key
 * SCREEN_STATE, and the view ids are looked up the same way for filling and for reading.
 */
package com.weltedor.weltedor.ui.options;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.weltedor.weltedor.R;

public class DeveloperMenuDialogFragment extends DialogFragment {

    public interface DeveloperMenuListener {
        void onStateSubmitted(SubscriptionDeveloperMenuState state);
    }

    /**
     * Non-null only between onAttach and onDetach; onConfirm calls it, so OK is expected to be
     * pressed while the fragment is attached.
     */
    private DeveloperMenuListener listener = null;

    public static DeveloperMenuDialogFragment newInstance(SubscriptionDeveloperMenuState state) {
        DeveloperMenuDialogFragment fragment = new DeveloperMenuDialogFragment();
        // With a null state no arguments are set, and the dialog opens with the layout's own
        // switch and field values.
        if(null != state) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("SCREEN_STATE", state);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than when OK is pressed, so a host without the interface is
        // caught at once.
        if (!(context instanceof DeveloperMenuListener)) {
            throw new IllegalArgumentException(
                    "Parent activity must implement OnDeveloperMenuInteractor interface");
        }
        listener = (DeveloperMenuListener) context;
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_subscription_dev_menu, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setTitle("Developer console")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm(dialogView, dialog, which));
        AlertDialog alertDialog = builder.create();
        SubscriptionDeveloperMenuState initialState = null;
        // getArguments is null when newInstance was given a null state.
        if(null != getArguments()) {
            initialState = getArguments().getParcelable("SCREEN_STATE");
        }
        populateViews(dialogView, initialState);
        return alertDialog;
    }

    private SubscriptionDeveloperMenuState readDeveloperMenuState(View dialogView) {
        Switch failAuthSwitch = dialogView.findViewById(R.id.switchFailAuth);
        Switch failSubmissionSwitch = dialogView.findViewById(R.id.switchFailSubmission);
        Switch failRestoreSwitch = dialogView.findViewById(R.id.switchFailRestore);
        Switch failConsumeSwitch = dialogView.findViewById(R.id.switchFailConsume);

        EditText timesFailAuthText = dialogView.findViewById(R.id.timesFailAuth);
        EditText timesFailSubmitText = dialogView.findViewById(R.id.timesFailSubmit);
        EditText timesFailRestoreText = dialogView.findViewById(R.id.timesFailRestore);
        EditText timesFailConsumeText = dialogView.findViewById(R.id.timesFailConsume);

        // Every field of the new state is overwritten below, so its constructor defaults never
        // reach the listener.
        SubscriptionDeveloperMenuState state = new SubscriptionDeveloperMenuState();

        state.setFailAuth(failAuthSwitch.isChecked());
        state.setFailSubmission(failSubmissionSwitch.isChecked());
        state.setFailRestore(failRestoreSwitch.isChecked());
        state.setFailConsume(failConsumeSwitch.isChecked());

        // Each count is parsed from its field's text, for example "3" gives 3; an empty or
        // non-numeric field makes Integer.parseInt throw NumberFormatException.
        state.setTimesFailAuth(Integer.parseInt(timesFailAuthText.getText().toString()));
        state.setTimesFailSubmit(Integer.parseInt(timesFailSubmitText.getText().toString()));
        state.setTimesFailRestore(Integer.parseInt(timesFailRestoreText.getText().toString()));
        state.setTimesFailConsume(Integer.parseInt(timesFailConsumeText.getText().toString()));

        return state;
    }

    private void onConfirm(View dialogView, DialogInterface dialog, int which) {
        SubscriptionDeveloperMenuState state = readDeveloperMenuState(dialogView);
        listener.onStateSubmitted(state);
    }

    @SuppressLint("SetTextI18n")
    private void populateViews(View dialogView, SubscriptionDeveloperMenuState initialState) {
        Switch failAuthSwitch = dialogView.findViewById(R.id.switchFailAuth);
        Switch failSubmissionSwitch = dialogView.findViewById(R.id.switchFailSubmission);
        Switch failRestoreSwitch = dialogView.findViewById(R.id.switchFailRestore);
        Switch failConsumeSwitch = dialogView.findViewById(R.id.switchFailConsume);

        EditText timesFailAuthText = dialogView.findViewById(R.id.timesFailAuth);
        EditText timesFailSubmitText = dialogView.findViewById(R.id.timesFailSubmit);
        EditText timesFailRestoreText = dialogView.findViewById(R.id.timesFailRestore);
        EditText timesFailConsumeText = dialogView.findViewById(R.id.timesFailConsume);

        // Without a state the views keep their layout defaults; counts are written as decimal text
        // so readDeveloperMenuState parses them back unchanged, e.g. 2 becomes "2" and returns as
        // 2.
        if(null != initialState) {
            failAuthSwitch.setChecked(initialState.isFailAuth());
            failSubmissionSwitch.setChecked(initialState.isFailSubmission());
            failRestoreSwitch.setChecked(initialState.isFailRestore());
            failConsumeSwitch.setChecked(initialState.isFailConsume());

            timesFailAuthText.setText(Integer.toString(initialState.getTimesFailAuth()));
            timesFailSubmitText.setText(Integer.toString(initialState.getTimesFailSubmit()));
            timesFailRestoreText.setText(Integer.toString(initialState.getTimesFailRestore()));
            timesFailConsumeText.setText(Integer.toString(initialState.getTimesFailConsume()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }
}
