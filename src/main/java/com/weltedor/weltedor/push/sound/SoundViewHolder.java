/*
 * Common base for sound list rows; RingtoneAdapter binds only its RingtoneViewHolder subtype.
 */
package com.weltedor.weltedor.push.sound;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SoundViewHolder extends RecyclerView.ViewHolder {

    public SoundViewHolder(View itemView) {
        super(itemView);
    }
}
