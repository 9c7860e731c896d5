/*
 * Shows a bottom sheet for one profile with its title. It can copy the profile link to the
 * clipboard or, once storage permissions are granted, open the sound picker inside the navigator's
 * container. The title, link and profileId come from showSheet and survive recreation through the
 * saved state. navigator, soundChannelManager, appHolder and rxPermissions are filled in from
 * outside before the sheet is used. A chosen ringtone is saved in RingtoneSoundStorage and passed
 * to SoundChannelManager, both keyed by profileId.
 */
package com.weltedor.weltedor.ui.profilelist.sheet;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.push.sound.AppHolder;
import com.weltedor.weltedor.push.sound.NotificationRingtone;
import com.weltedor.weltedor.push.sound.RingtoneSoundStorage;
import com.weltedor.weltedor.push.sound.SoundChannelManager;
import com.weltedor.weltedor.push.sound.SoundPickerFragment;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;

/**
 * Bottom sheet with 'Copy profile link' and 'Change notification sound' buttons.
 */
public class ProfileListBottomSheet extends BottomSheetDialogFragment {

    private TextView bottomSheetTitle;

    private TextView copyLinkButton;

    private TextView changeNotificationSoundButton;

    private ProgressBar changeNotificationSoundProgressBar;

    /**
     * Package-visible so a subclass can assign it in onCreate; chooseSound calls it without a null
     * check.
     */
    ProfileListNavigator navigator;

    SoundChannelManager soundChannelManager;

    protected AppHolder appHolder;

    private String title;
    private String link;
    private String profileId;
    private Runnable dismissListener;
    private RxPermissions rxPermissions;
    private RingtoneSoundStorage soundStore;

    /**
     * Holds the permission subscription; onDestroy clears it, which disposes a request still in
     * flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Needs an attached activity, because RxPermissions is built from getActivity().
     */
    void initPermissions() {
        rxPermissions = new RxPermissions(getActivity());
    }

    /**
     * The fields are assigned right after show(), which only commits a fragment transaction, so
     * they are in place when onCreateView reads them.
     */
    public void showSheet(FragmentActivity activity, String title, String link, String profileId) {
        show(activity.getSupportFragmentManager(), "ProfileListBottomSheet");
        this.title = title;
        this.link = link;
        this.profileId = profileId;
    }

    public void setDismissListener(Runnable listener) {
        dismissListener = listener;
    }

    /**
     * These keys match the ones onCreateView reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("link", link);
        outState.putString("profileId", profileId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet recreated after rotation or process death reads back what showSheet was given.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            link = savedInstanceState.getString("link");
            profileId = savedInstanceState.getString("profileId");
        }
        View contentView = inflater.inflate(R.layout.profile_list_bottom_sheet, container, false);
        soundStore = new RingtoneSoundStorage();
        bottomSheetTitle = (TextView) contentView.findViewById(R.id.bottomSheetTitle);
        copyLinkButton = (TextView) contentView.findViewById(R.id.copyLinkButton);
        changeNotificationSoundButton = (TextView) contentView.findViewById(R.id.changeNotificationSoundButton);
        changeNotificationSoundProgressBar = (ProgressBar) contentView.findViewById(R.id.changeNotificationSoundProgressBar);
        setupViews();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the ones after copying the link or opening the sound
        // picker.
        if (dismissListener != null) {
            dismissListener.run();
        }
    }

    /**
     * Sets the peek height to the sheet's full measured height so it opens fully shown instead of
     * partly collapsed. The layout request on the CoordinatorLayout's parent applies the new
     * height.
     */
    @SuppressWarnings("ConstantConditions")
    private static void expandSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        }
    }

    private void setupViews() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // setCompoundDrawables draws with the bounds already set on the drawable, so each icon
            // gets its intrinsic size first; without bounds it would have zero size.
            Drawable contentCopyIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_content_copy, activity.getTheme());
            contentCopyIcon.setBounds(0, 0, contentCopyIcon.getIntrinsicWidth(), contentCopyIcon.getIntrinsicHeight());
            Drawable soundIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_sound, activity.getTheme());
            soundIcon.setBounds(0, 0, soundIcon.getIntrinsicWidth(), soundIcon.getIntrinsicHeight());
            copyLinkButton.setCompoundDrawables(contentCopyIcon, null, null, null);
            changeNotificationSoundButton.setCompoundDrawables(soundIcon, null, null, null);
        }

        getDialog().setOnShowListener(ProfileListBottomSheet::expandSheet);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomSheetTitle.setText(title);
        copyLinkButton.setOnClickListener(this::onCopyLinkClicked);
        changeNotificationSoundButton.setOnClickListener(this::onChangeSoundClicked);
    }

    @SuppressWarnings("unused")
    private void onCopyLinkClicked(View v) {
        copyLinkAndDismiss();
    }

    @SuppressWarnings("unused")
    private void onChangeSoundClicked(View v) {
        startSoundChange();
    }

    /**
     * Runs from the picker after this sheet was dismissed, so the store uses the App context
     * rather than getContext(). The URI is saved as a string for the profile, then passed as a Uri
     * to the channel manager.
     */
    private void onSoundSelected(SoundPickerFragment soundPickerFragment, NotificationRingtone ringtone) {
        soundPickerFragment.notifyParentFragment();
        soundStore.saveSound(App.getInstance().getApplicationContext(), profileId, ringtone.getUri().toString());
        soundChannelManager.updateSound(profileId, ringtone.getUri());
    }

    /**
     * If the sheet is detached the copy is skipped, but dismiss still runs.
     */
    private void copyLinkAndDismiss() {
        copyToClipboard("Link", link);
        dismiss();
    }

    private void showProgress() {
        changeNotificationSoundProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        changeNotificationSoundProgressBar.setVisibility(View.GONE);
    }

    /**
     * Requests both storage permissions. Denial turns into a PermissionDeniedException error, so
     * the picker opens only when access is granted; the error is consumed and the sheet stays
     * open. The progress bar is shown on subscribe and hidden at the end either way.
     */
    private void startSoundChange() {
        disposables.add(rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMapCompletable(aBoolean -> checkPermissions(aBoolean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> showProgress())
                .doFinally(() -> hideProgress())
                .onTerminateDetach()
                .subscribe(() -> chooseSoundAndDismiss(), throwable -> { }));
    }

    /**
     * Uses the profile's stored sound as the picker's starting choice and hides the host
     * activity's add button. The cast requires the host to be a ProfileListActivity.
     */
    private void chooseSound() {
        String initialSound = soundStore.getSound(getContext(), profileId);
        navigator.showSelectSoundScreen(getActivity(), initialSound, (fragment, notificationRingtone) -> onSoundSelected(fragment, notificationRingtone));
        ((ProfileListActivity) getActivity()).addButton.hide();
    }

    /**
     * RxPermissions emits true here only when both requested permissions are granted, so a single
     * denial turns into an error.
     */
    private static CompletableSource checkPermissions(Boolean isGranted) throws Exception {
        if (isGranted) {
            return Completable.complete();
        } else {
            return Completable.error(new PermissionDeniedException());
        }
    }

    /**
     * A message-free Throwable that only signals denial inside the Completable chain.
     */
    public static class PermissionDeniedException extends Throwable {
    }

    /**
     * chooseSound runs first because it reads getActivity() and getContext(), which the sheet
     * loses once dismissal removes it.
     */
    private void chooseSoundAndDismiss() throws Exception {
        chooseSound();
        dismiss();
    }

    /**
     * Returns early when detached; the clip carries the label "Link" and the text as plain text.
     */
    private void copyToClipboard(String label, String text) {
        if (getActivity() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }
}
