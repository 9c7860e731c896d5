/*
 * Supplies the view wiring for the tutorial fragment: it inflates the prompts layout, finds
 * mainView and attaches the tap listener. During onCreate it registers itself with its own
 * notifier, and once the view exists onViewCreated fires that notifier, which calls back
 * onViewChanged to look up the views. onDestroyView drops the view references so a later view
 * creation starts fresh.
 */
package com.weltedor.weltedor.ui.prompt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.R;

public final class TutorialFragmentGenerated extends TutorialFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    private void injectAnnotationState(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no root view is held.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        mainView = hasViews.internalFindViewById(R.id.mainView);
        bindClickListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own one only around
        // injectAnnotationState, so the registration lands in viewHelper; the previous notifier is
        // then put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousViewHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectAnnotationState(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout only when the parent class supplies no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clock_screen_prompts, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        mainView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(this);
    }

    public static class Builder extends org.androidannotations.api.builder.FragmentBuilder<Builder, TutorialFragment> {
        @Override
        public TutorialFragment build() {
            // Returns the subclass with the builder's argument bundle attached, even though the
            // declared type is the parent.
            TutorialFragmentGenerated fragment_ = new TutorialFragmentGenerated();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
