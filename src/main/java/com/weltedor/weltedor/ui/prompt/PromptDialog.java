/*
 * Shows a title-and-text prompt as an untitled dialog with a transparent window that closes only
 * through its OK button, not by touching outside. The constructor sets up the window and
 * normalizes the arguments, and the views are filled in from the stored strings each time the
 * dialog starts.
 */
package com.weltedor.weltedor.ui.prompt;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltedor.weltedor.R;

public class PromptDialog extends Dialog {

	private final String title;
	private final String text;
	private final String imageUrl;

	public PromptDialog(Context context, String title, String text, String imageUrl) {
		super(context, R.style.promptDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_prompt);
		setCanceledOnTouchOutside(false);
		makeWindowTransparent();

		// Null arguments become empty strings so bindViews can test isEmpty without null checks;
		// an empty image URL hides the image, and empty text hides the description.
		this.title = title == null ? "" : title;
		this.text = text == null ? "" : text;
		this.imageUrl = imageUrl == null ? "" : imageUrl;
	}

	private void makeWindowTransparent() {
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
	}

	private void onOkClicked(View view) {
		dismiss();
	}

	private void bindViews() {
		ImageView image = (ImageView) findViewById(R.id.promptImage);
		TextView titleText = (TextView) findViewById(R.id.promptTitle);
		TextView descriptionText = (TextView) findViewById(R.id.promptText);
		TextView okBtn = (TextView) findViewById(R.id.promptOkBtn);

		if (imageUrl.isEmpty()) {
			image.setVisibility(View.GONE);
		} else {
			Glide.with(getContext()).load(imageUrl).into(image);
		}

		titleText.setText(title);
		if (!text.isEmpty())  {
			descriptionText.setText(text);
		} else {
			descriptionText.setVisibility(View.GONE);
		}
		// Lets long description text scroll inside its view rather than grow the dialog.
		descriptionText.setMovementMethod(new ScrollingMovementMethod());
		okBtn.setOnClickListener(this::onOkClicked);
	}

	@Override
	public void onStart() {
		super.onStart();
		bindViews();
	}

	/**
	 * Collects the title and text and passes them to the constructor; the image URL is never
	 * assigned here, so built dialogs get null, which becomes empty and hides the image.
	 */
	public static class Builder {
		private String title;
		private String text;
		private String imageUrl;
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public PromptDialog build() {
			return new PromptDialog(context, title, text, imageUrl);
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}
	}
}
