/*
 * Builds, shows and returns an alert dialog whose title, message and two button labels come from a
 * DialogMessage, using the custom dialog theme when the message asks for it.
 */
package com.weltedor.weltedor.ui.options;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.model.response.dialog.DialogMessage;

public class AlertDialogFactory {
    public static AlertDialog create(Context context, DialogMessage msgProvider, DialogInterface.OnClickListener onAck) {
        AlertDialog.Builder builder = msgProvider.useCustomStyle()
                ? new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                : new AlertDialog.Builder(context);
        AlertDialog dialog = builder.create();
        dialog.setTitle(msgProvider.getTitle());
        dialog.setMessage(msgProvider.getMessage());
        // A null listener still lets the negative button close the dialog, since AlertDialog
        // dismisses on any button click; only the positive button reports back through onAck.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, msgProvider.getNegativeButton(), (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, msgProvider.getPositiveButton(), onAck);
        dialog.show();
        return dialog;
    }
}
