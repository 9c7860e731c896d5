/*
 * Shows one of a fixed set of prompts chosen by an id string, mapping the id to an image, a title
 * and an optional description held as resource ids. The window setup matches the text prompt
 * dialog: transparent, untitled, and ignoring outside touches. On each start, bindViews calls
 * resolvePromptResources and applies the three ids, hiding the image or description where an id is
 * 0 and shrinking the hourglass image.
 */
package com.weltedor.weltedor.ui.prompt;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltedor.weltedor.R;

public class PromptIdDialog extends Dialog {

    private String promptId;

    public PromptIdDialog(Context context, String promptId) {
        super(context, R.style.promptDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_prompt);
        setCanceledOnTouchOutside(false);
        makeWindowTransparent();

        this.promptId = promptId;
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

        // The indexes are fixed by resolvePromptResources: 0 is the image, 1 the title and 2 the
        // description. This call throws for an unknown id, so a bad id fails when the dialog
        // starts, not when it is constructed.
        int[] res = resolvePromptResources();
        int imageResource = res[0];
        int titleResource = res[1];
        int descriptionResource = res[2];

        // getDimension returns pixels as a float, and the cast truncates it to whole pixels for
        // the layout params.
        int hourGlassSize = (int) getContext().getResources().getDimension(R.dimen.dialog_prompt_small_image_size);

        // Image id 0 means no image, as for WHY_SUBSCRIPTION; otherwise the square background
        // shape sits behind the drawable that Glide loads from the resource id.
        if (imageResource == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.prompt_background_shape_square));
            Glide.with(getContext()).load(imageResource).into(image);
        }

        // Only the hourglass prompt gets a fixed small square size from the dimension resource;
        // every other image keeps its size from the layout.
        if (imageResource == R.mipmap.prompt_hourglass) {
            ViewGroup.LayoutParams imageParams = image.getLayoutParams();
            imageParams.width = hourGlassSize;
            imageParams.height = hourGlassSize;
            image.setLayoutParams(imageParams);
        }

        titleText.setText(titleResource);
        // Description id 0 marks a title-only prompt, so the description view is removed from the
        // layout rather than left blank.
        if (descriptionResource != 0)  {
            descriptionText.setText(descriptionResource);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        okBtn.setOnClickListener(this::onOkClicked);
    }

    /**
     * Returns the image, title and description resource ids for promptId, where 0 stands for no
     * image or no description and the title is set in every case. Java's string switch throws
     * NullPointerException on a null id, and any id outside the listed cases throws
     * IllegalArgumentException. Example: HOW_TO_SEE_FULL_TIME yields its image and title with
     * description 0, so only the image and title are shown.
     */
    private int[] resolvePromptResources() {
        int imageResource;
        int titleResource;
        int descriptionResource;
        switch (promptId) {
            case "YOU_NEED_TO_WAIT_PROMPT":
                imageResource = R.mipmap.prompt_hourglass;
                titleResource = R.string.you_need_to_wait_prompt_title;
                descriptionResource = R.string.you_need_to_wait_prompt_text;
                break;

            case "ADD_FIRST_PROFILE_PROMPT":
                imageResource = R.mipmap.how_to_start_prompt;
                titleResource = R.string.add_first_profile_prompt_title;
                descriptionResource = 0;
                break;

            case "HOW_TO_REMOVE_PROFILE":
                imageResource = R.mipmap.how_to_remove_profile_prompt;
                titleResource = R.string.how_to_remove_profile_prompt_title;
                descriptionResource = 0;
                break;

            case "HOW_TO_SEE_FULL_TIME":
                imageResource = R.mipmap.how_to_see_full_time_prompt;
                titleResource = R.string.how_to_see_full_time_prompt_title;
                descriptionResource = 0;
                break;

            case "HOW_TO_OFF_NOTIFICATIONS":
                imageResource = R.mipmap.how_to_disable_notifications_prompt;
                titleResource = R.string.how_to_off_notifications_prompt_title;
                descriptionResource = 0;
                break;

            case "ENTER_CORRECT_NUMBER":
                imageResource = R.mipmap.enter_number_correctly_prompt;
                titleResource = R.string.enter_correct_number_prompt_title;
                descriptionResource = 0;
                break;

            case "WHY_SUBSCRIPTION":
                imageResource = 0; // no image
                titleResource = R.string.why_subscription_prompt_title;
                descriptionResource = R.string.why_subscription_prompt_text;
                break;

            default:
                throw new IllegalArgumentException("Unknown prompt id: " + promptId);
        }
        return new int[]{imageResource, titleResource, descriptionResource};
    }

    @Override
    public void onStart() {
        super.onStart();
        bindViews();
    }
}
