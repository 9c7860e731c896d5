/*
 * Walks the user through tutorial steps laid out as the children of mainView, one visible at a
 * time. Each tap advances a step, and the fragment removes itself after the last step or when the
 * configuration turns to landscape.
 */
package com.weltedor.weltedor.ui.prompt;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.R;

import java.util.concurrent.atomic.AtomicInteger;

public class TutorialFragment extends Fragment {
	ViewGroup mainView;

	private AtomicInteger stepIndex = new AtomicInteger(0);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleOrientation(newConfig.orientation);
	}

	private void handleOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			removeFragment();
		}
	}

	// Called once the views have been bound.
	void bindClickListener() {
		// mainView must already be assigned here, or this call throws NullPointerException.
		mainView.setOnClickListener(this::advanceStep);
	}

	/**
	 * stepIndex counts taps. With three children, taps one and two hide child 0 and then 1 while
	 * revealing 1 and then 2; the third tap reads index 2, which is not below 2, so the fragment
	 * is removed.
	 */
	private void advanceStep(View anyView) {
		int index = stepIndex.getAndIncrement();
		if (index < mainView.getChildCount() - 1) {
			mainView.getChildAt(index).setVisibility(View.GONE);
			mainView.getChildAt(index + 1).setVisibility(View.VISIBLE);
		} else {
			removeFragment();
		}
	}

	public void removeFragment() {
		getActivity().getSupportFragmentManager().beginTransaction().
				setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top,
						R.anim.slide_in_bottom, R.anim.slide_out_top).
				remove(this).commit();
	}
}
