/*
 * Row holder that looks up the soundTitle TextView once and sets its text on each bind.
 */
package com.weltedor.weltedor.push.sound;

import android.view.View;
import android.widget.TextView;

import com.weltedor.weltedor.R;

public class RingtoneViewHolder extends SoundViewHolder {

    private final TextView titleView;

    public RingtoneViewHolder(View itemView) {
        super(itemView);
        // The inflated layout must contain soundTitle, or setTitle has no view to write to.
        titleView = (TextView) itemView.findViewById(R.id.soundTitle);
    }

    public void setTitle(String soundTitle) {
        this.titleView.setText(soundTitle);
    }


}
