/*
 * Concrete picker created through SoundPickerFragmentBuilder, which puts the previous Uri into the
 * arguments. onCreate installs this fragment's own view notifier while initialize registers the
 * fragment and creates the adapter, so both listen to it. onViewCreated fires the notifier, which
 * finds the views, configures the adapter and starts the load. onDestroyView drops every view
 * reference.
 */
package com.weltedor.weltedor.push.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundPickerFragmentImpl extends SoundPickerFragment implements HasViews, OnViewChangedListener {

	private View rootView;
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	public static SoundPickerFragmentBuilder builder() {
		return new SoundPickerFragmentBuilder();
	}

	/**
	 * Must run while viewHelper is the current notifier, so that this registration and the one in
	 * RingtoneAdapterImpl both attach to it.
	 */
	private void initialize(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		readArguments();
		ringtoneAdapter = RingtoneAdapterImpl.newInstance(getActivity());
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return rootView == null
				? null
				: (T) rootView.findViewById(id);
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			// Without this key, selectedUri stays null.
			if (args.containsKey("PREVIOUS_SELECTED_URI")) {
				selectedUri = args.getString("PREVIOUS_SELECTED_URI");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The previous notifier is put back after super.onCreate, so only registrations made
		// during this call go to viewHelper.
		final OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousViewHelper);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the superclass view if there is one, otherwise inflates the picker layout without
		// attaching it to the container.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_select_profile_sound, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that destroyed views are not held; they are looked up again on the next
		// onViewChanged.
		rootView = null;
		recyclerView = null;
		progressBar = null;
		okButton = null;
		mainView = null;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(final HasViews hasViews) {
		recyclerView = hasViews.internalFindViewById(R.id.soundsRecycler);
		progressBar = hasViews.internalFindViewById(R.id.soundsRecyclerProgressbar);
		okButton = hasViews.internalFindViewById(R.id.soundOkButton);
		mainView = hasViews.internalFindViewById(R.id.mainView);
		if (okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SoundPickerFragmentImpl.this.confirmSelection();
				}
			});
		}
		// Needs recyclerView, so the layout must contain soundsRecycler.
		setupRecyclerView();
	}

	/**
	 * Builder whose arguments become the fragment's arguments; build returns a new
	 * SoundPickerFragmentImpl on each call.
	 */
	public static class SoundPickerFragmentBuilder extends FragmentBuilder<SoundPickerFragmentBuilder, SoundPickerFragment> {

		public SoundPickerFragment build() {
			SoundPickerFragmentImpl fragment_ = new SoundPickerFragmentImpl();
			fragment_.setArguments(args);
			return fragment_;
		}

		public SoundPickerFragmentBuilder setPreviousSelectedUri(String previousSelectedUri) {
			args.putString("PREVIOUS_SELECTED_URI", previousSelectedUri);
			return this;
		}
	}
}
