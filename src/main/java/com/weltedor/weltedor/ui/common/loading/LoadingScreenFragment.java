/*
 * Binds LoadingFragment to the view lifecycle and to threads. During onCreate, init_ registers
 * with this fragment's own notifier and reads the root view id from the arguments. After
 * onViewCreated, onViewChanged looks up the three views and starts the capture. Blurring runs as a
 * background task, while applying the request and showing the spinner are posted to the UI thread.
 */
package com.weltedor.weltedor.ui.common.loading;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.weltedor.weltedor.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingScreenFragment extends LoadingFragment implements HasViews,
        OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to this
        // fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public static LoadingScreenFragment.Builder builder() {
        return new LoadingScreenFragment.Builder();
    }

    private void injectFragmentArguments_() {
        Bundle arguments = getArguments();
        // Without the key, rootViewId keeps its default of 0.
        if (arguments != null && arguments.containsKey("rootView")) {
            rootViewId = arguments.getInt("rootView");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    void showLoadingImage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadingScreenFragment.super.showLoadingImage();
            }
        }, 0L);
    }

    @Override
    void loadBlurredBackground(View view, Bitmap bitmap) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // Any error in the background task goes to the default uncaught exception handler.
                try {
                    LoadingScreenFragment.super.loadBlurredBackground(view, bitmap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void applyBlurTo(RequestBuilder builder) {
        // Glide's into must run on the UI thread, so a request built in the background is applied
        // there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoadingScreenFragment.super.applyBlurTo(builder);
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loadingImage = (ImageView) hasViews.internalFindViewById(R.id.loadingImage);
        blurringView = (ConstraintLayout) hasViews.internalFindViewById(R.id.blurringView);
        blurContainer = (ImageView) hasViews.internalFindViewById(R.id.blurContainer);
        // Capture starts only after the views are bound, so the blur and the spinner have their
        // targets.
        captureRootView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back afterwards, so only registrations made during this
        // onCreate reach this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // LoadingFragment does not override onCreateView, so this normally returns null and the
        // layout below is inflated.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.loading_screen_fragment, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing blurContainer makes applyBlurTo skip requests that arrive after the view is
        // gone.
        contentView = null;
        loadingImage = null;
        blurringView = null;
        blurContainer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static class Builder extends FragmentBuilder<LoadingScreenFragment.Builder, LoadingFragment> {
        public LoadingFragment build() {
            // The key set by withRootView goes into the arguments, and injectFragmentArguments_
            // reads it back.
            LoadingScreenFragment fragment = new LoadingScreenFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public LoadingScreenFragment.Builder withRootView(int rootViewId) {
            args.putInt("rootView", rootViewId);
            return this;
        }
    }
}
