/*
 * Shows a yes/no dialog summarising how many deprecated and malware packages a report holds and
 * passes the user's answer to the hosting context. The report travels as a parcelable argument, so
 * it is rebuilt from the arguments each time the dialog is created.
 */
package com.weltedor.weltedor.ui.common.packagemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.weltedor.weltedor.R;

import java.util.Objects;

public class PackagesReportDialog extends DialogFragment {
    private PackagesReport report;
    private OnPackageReportDialogListener listener;

    /**
     * The "report_arg" key must match the one read in onCreateDialog.
     */
    public static PackagesReportDialog newInstance(PackagesReport packagesReport) {
        PackagesReportDialog dialog = new PackagesReportDialog();
        Bundle args = new Bundle();
        args.putParcelable("report_arg", packagesReport);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPackageReportDialogListener) {
            this.listener = (OnPackageReportDialogListener) context;
        } else {
            throw new IllegalArgumentException("Parent context must implement OnPackageReportDialogListener!");
        }
    }

    /**
     * Picks one of three strings by which lists are non-empty; for example two deprecated and one
     * malware package give the combined string filled with 2 and 1, while an empty report gives an
     * empty message.
     */
    private String buildMessage(PackagesReport packagesReport) {
        boolean hasDeprecated = !packagesReport.getDeprecatedPackages().isEmpty();
        boolean hasMalware = !packagesReport.getMalwarePackages().isEmpty();
        int deprecatedSize = packagesReport.getDeprecatedPackages().size();
        int malwareSize = packagesReport.getMalwarePackages().size();

        String deprecatedMessage;
        if (hasDeprecated && hasMalware) {
            deprecatedMessage = getString(R.string.packages_report_deprecated_and_malware_message, deprecatedSize, malwareSize);
        } else if (hasDeprecated) {
            deprecatedMessage = getString(R.string.packages_report_deprecated_message, deprecatedSize);
        } else if (hasMalware) {
            deprecatedMessage = getString(R.string.packages_report_malware_message, malwareSize);
        } else {
            deprecatedMessage = "";
        }

        return deprecatedMessage;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            PackagesReport arg = getArguments().getParcelable("report_arg");
            // requireNonNull throws if arguments exist but hold no report.
            report = Objects.requireNonNull(arg);
        }

        String message = buildMessage(report);

        return new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle(R.string.packages_report_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, this::onYesClicked)
                .setNegativeButton(android.R.string.no, this::onNoClicked)
                .create();
    }

    private void onNoClicked(DialogInterface dialog, int which) {
        listener.onCancelled();
    }

    /**
     * Yes is the only path that reports onConfirmed.
     */
    private void onYesClicked(DialogInterface dialog, int which) {
        listener.onConfirmed();
    }

    public interface OnPackageReportDialogListener {
        void onConfirmed();

        void onCancelled();
    }
}
