/*
 * Shows a spinning image over a blurred snapshot of a view from the host activity. captureRootView
 * waits for the next global layout of the view with rootViewId, takes its drawing cache as a
 * bitmap and hands it to loadBlurredBackground. That method has Glide blur the bitmap into
 * blurContainer with a fade-in. Whether the load succeeds or fails, the listener then reveals and
 * rotates loadingImage. The view fields and rootViewId must be set before captureRootView runs.
 */
package com.weltedor.weltedor.ui.common.loading;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.weltedor.weltedor.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Base fragment that captures a screen shot of the root view and shows it blurred
 * as background of the current loading fragment
 */
public class LoadingFragment extends Fragment {

  ImageView loadingImage;
  ConstraintLayout blurringView;
  ImageView blurContainer;

  int rootViewId;

  void showLoadingImage() {
    // Skipped when the fragment no longer has a view, for example when the load finishes after the
    // view is gone.
    if (getView() != null) {
      loadingImage.setVisibility(View.VISIBLE);
      Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
      loadingImage.startAnimation(rotation);
    }
  }

  void loadBlurredBackground(final View view, Bitmap bitmap) {
    applyBlurTo(Glide.with(view.getContext())
        .load(bitmap)
        .apply(RequestOptions.bitmapTransform(new BlurTransformation(2, 50)))
        .transition(GenericTransitionOptions.with(com.weltedor.weltedor.R.anim.fade_in_with_delay))
        .listener(new RequestListener<Drawable>() {
          @Override public boolean onResourceReady(Drawable resource,
              Object model,
              Target<Drawable> target,
              DataSource dataSource,
              boolean isFirstResource) {
            showLoadingImage();
            // Returning false lets Glide go on to set the drawable or the error on the target as
            // usual.
            return false;
          }

          @Override public boolean onLoadFailed(GlideException e,
              Object model,
              Target<Drawable> target,
              boolean isFirstResource) {
            showLoadingImage();
            return false;
          }
        }));
  }

  void applyBlurTo(RequestBuilder builder) {
    // Without a container the request is never started, so neither listener fires and the spinner
    // stays hidden.
    if (blurContainer != null) builder.into(blurContainer);
  }

  void captureRootView() {
    final View rootView = getActivity().findViewById(rootViewId);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        // The listener is removed first so that the snapshot is taken on a single layout pass
        // only.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        loadBlurredBackground(rootView, bitmap);
      }
    });
  }
}
