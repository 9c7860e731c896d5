/*
 * Lists the selectable notification sounds, previews the one tapped and tracks which one is
 * selected. loadRingtones shows the progress bar and asks the RingtoneLoader for the device's
 * sounds. On an io thread the list is filtered, prefixed with three built-in entries and diffed
 * against the current list. Back on the main thread the diff is applied and the saved selection
 * restored. selectedIndex is the state shared by clicks, binding and getSelectedRingtone. context,
 * ringtoneLoader and selectedUri must be set before results arrive; progressBar may be null.
 */
package com.weltedor.weltedor.push.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.weltedor.weltedor.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter {

    /**
     * Item identity uses equals, which for NotificationRingtone is object identity, so an entry
     * counts as the same item only when the very same object is in both lists. Contents are
     * compared by title and by Uri text.
     */
    private static class RingtoneDiffCallback extends DiffUtil.Callback {

        private List<NotificationRingtone> oldList;
        private List<NotificationRingtone> newList;

        public RingtoneDiffCallback(List<NotificationRingtone> oldList, List<NotificationRingtone> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTitle().equals(newList.get(newItemPosition).getTitle())
                    && oldList.get(oldItemPosition).getUri().toString().equals(newList.get(newItemPosition).getUri().toString());
        }
    }

    /**
     * Carries the new list together with its diff from the io thread to the main thread, so the
     * list is swapped in and the updates are dispatched together.
     */
    private static class RingtoneDiffResult {

        private List<NotificationRingtone> ringtones;
        private DiffUtil.DiffResult diffResult;

        public RingtoneDiffResult(DiffUtil.DiffResult diffResult, List<NotificationRingtone> ringtones) {
            this.diffResult = diffResult;
            this.ringtones = ringtones;
        }

        public DiffUtil.DiffResult getDiffResult() {
            return diffResult;
        }

        public List<NotificationRingtone> getRingtones() {
            return ringtones;
        }
    }

    /**
     * One player is reused for every preview. It is reset before each use, and after
     * releasePreview it can no longer be used.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private List<NotificationRingtone> ringtones = new ArrayList<>();
    /**
     * Uri text of the previous choice, or UNKNOWN when there was none; it is compared with each
     * entry's Uri string.
     */
    private String selectedUri;
    /**
     * Index into ringtones of the chosen entry, or -1 before any choice.
     */
    private int selectedIndex = -1;

    RingtoneLoader ringtoneLoader;

    Context context;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    /**
     * Plays the tapped entry once, or vibrates for 500 ms when its Uri is the bundled silence
     * resource, and then marks it selected. An IOException from the data source is only logged,
     * and the entry still becomes selected. notifyDataSetChanged rebinds every row, so the old
     * highlight is cleared.
     */
    private void onRingtoneClicked(NotificationRingtone ringtone, final SoundViewHolder holder, @SuppressLint("RecyclerView") int position, View view) {
        try {
            // reset puts the player back to idle and stops any earlier preview; setDataSource is
            // only allowed in that state.
            mediaPlayer.reset();
            if(!ringtone.getUri().toString().equals(getSilenceUri(holder.itemView.getContext()).toString())) {
                mediaPlayer.setDataSource(holder.itemView.getContext(), ringtone.getUri());
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                vibrate(holder.itemView.getContext());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Drops vibration and bundled entries, matched by title,
     * and puts the default entries first
     */
    private List<NotificationRingtone> filterRingtones(List<NotificationRingtone> ringtones) {
        // The input, which may be the loader's cached list, is copied and left unchanged.
        List<NotificationRingtone> filteredList = new ArrayList<>(ringtones);
        String vibrationString = context.getString(R.string.notification_vibration);
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = filteredList.size() - 1; i >= 0; i--) {
            NotificationRingtone ringtone = filteredList.get(i);
            // Drops titles equal to the localized vibration string (with or without a leading
            // zero-width space), titles ending in the listed endings, and the Chech title, so the
            // loaded list cannot repeat the built-in rows added below.
            if(ringtone.getTitle().equals(vibrationString)
                    || ringtone.getTitle().equals("\u200B"+vibrationString)
                    || ringtone.getTitle().endsWith("Vibration")
                    || ringtone.getTitle().endsWith("Vibrations")
                    || ringtone.getTitle().endsWith("Вибрация")
                    || ringtone.getTitle().equals("Chech")
                    || ringtone.getTitle().equals("\u200BChech")) {
                filteredList.remove(i);
            }
        }

        // Built-in rows come first, e.g. 5 loaded entries left after filtering become 8 rows, with
        // the system default at index 0.
        List<NotificationRingtone> result = new ArrayList<>(getDefaultRingtones());
        result.addAll(filteredList);
        return result;
    }

    /**
     * Vibrates once for 500 ms. API 26 and later take a VibrationEffect, older versions take the
     * duration directly. Returns quietly when there is no vibrator service.
     */
    private void vibrate(Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    private void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        vibrator.cancel();
    }

    /**
     * Uri of the bundled silence resource. It marks the vibration entry, which vibrates instead of
     * playing.
     */
    private Uri getSilenceUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/silence");
    }

    /**
     * Three fixed rows: the system default notification sound, a vibration entry pointing at the
     * silence resource, and a bundled Chech sound whose title starts with a zero-width space. New
     * objects are made on each call, so DiffUtil never matches them with the rows of the previous
     * load.
     */
    private List<NotificationRingtone> getDefaultRingtones() {
        List<NotificationRingtone> defaultRingtones = new ArrayList<>();
        defaultRingtones.add(new NotificationRingtone(context.getString(R.string.string_default_value), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
        defaultRingtones.add(new NotificationRingtone(context.getString(R.string.notification_vibration), Uri.parse("android.resource://" + context.getPackageName() + "/raw/silence")));
        defaultRingtones.add(new NotificationRingtone("\u200BChech", Uri.parse("android.resource://" + context.getPackageName() + "/raw/chech")));
        return defaultRingtones;
    }

    /**
     * Selects the row whose Uri text equals selectedUri, keeping the last match, then rebinds and
     * scrolls to it. With UNKNOWN, row 0 is chosen without a rebind, which matches what
     * bindRingtone already shows for -1. A Uri with no match leaves selectedIndex as it was.
     */
    private void restoreSelection() {
        if(!selectedUri.equals("UNKNOWN")) {
            //Restore selected sound here
            int index = -1;
            for (int i = 0; i < ringtones.size(); i++) {
                if(ringtones.get(i).getUri().toString().equals(selectedUri)) {
                    index = i;
                }
            }

            if(index != -1) {
                selectedIndex = index;
                notifyDataSetChanged();
                // Needs recyclerView to have been set through setRecyclerView.
                recyclerView.smoothScrollToPosition(index);
            }
        } else{
            if(ringtones.size() > 0) {
                selectedIndex = 0;
            }
        }
    }

    /**
     * Every row uses the same layout and holder type; viewType is ignored.
     */
    public SoundViewHolder createRingtoneViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new RingtoneViewHolder(inflater.inflate(R.layout.select_sound_recycler_item, parent, false));
    }

    protected RingtoneDiffResult calculateDiff(List<NotificationRingtone> newList) {
        // detectMoves is false, so a moved entry shows up as a removal plus an insertion.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new RingtoneDiffCallback(this.ringtones, newList), false);
        return new RingtoneDiffResult(diffResult, newList);
    }

    /**
     * Start of a load; the progress bar stays visible until applyDiff runs.
     */
    protected void loadRingtones() {
        showProgress();
        requestRingtones();
    }

    /**
     * Ends any preview sound and vibration; the picker calls it before the choice is reported.
     */
    public void stopPreview(Context context) {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        cancelVibration(context);
    }

    /**
     * Frees the player, so no preview can play afterwards.
     */
    public void releasePreview() {
        mediaPlayer.release();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Rows of any other holder type are left unbound. While selectedIndex is -1, row 0 is
     * highlighted.
     */
    public void bindRingtone(SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if(!(holder instanceof RingtoneViewHolder)) {
            return;
        }

        final NotificationRingtone ringtone = ringtones.get(position);
        ((RingtoneViewHolder) holder).setTitle(ringtone.getTitle());
        boolean selected = (selectedIndex != -1 ? selectedIndex : 0) == position;
        holder.itemView.setSelected(selected);
        // The listener captures this position; every notifyDataSetChanged rebinds the rows and
        // refreshes it.
        holder.itemView.setOnClickListener(view -> onRingtoneClicked(ringtone, holder, position, view));
    }

    /**
     * Runs on the main thread. The new list is swapped in before the updates are dispatched, so
     * getItemCount matches the diff, and then the selection is restored.
     */
    protected void applyDiff(RingtoneDiffResult diff) {
        hideProgress();
        this.ringtones = diff.getRingtones();
        diff.getDiffResult().dispatchUpdatesTo(this);
        restoreSelection();
    }

    public void setSelectedUri(String uri) {
        this.selectedUri = uri;
    }

    /**
     * Filtering and diffing run on an io thread and the result is applied on the main thread. No
     * error callback is passed, so a failure in the chain goes to RxJava's global error handler.
     */
    protected void requestRingtones() {
        ringtoneLoader.getRingtones()
                .map(ringtones -> filterRingtones(ringtones))
                .map(this::calculateDiff)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiff);
    }

    /**
     * Returns null until a row is tapped or a selection is restored.
     */
    public NotificationRingtone getSelectedRingtone()
    {
        if (selectedIndex == -1) {
            return null;
        }

        return ringtones.get(selectedIndex);
    }

    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindRingtone((SoundViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRingtoneViewHolder(parent, viewType);
    }
}
