/*
 * Button that keeps its enabled flag across view state saving and restoring. onSaveInstanceState
 * wraps the parent's state in a SavedState that carries the flag, and onRestoreInstanceState
 * unwraps it, hands the inner state back to the parent and reapplies the flag. In the parcel the
 * flag is an int, 1 for enabled and 0 for disabled.
 */
package com.weltedor.weltedor.ui.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

public class StateSaveButton extends AppCompatButton {
    public StateSaveButton(Context context) {
        super(context);
    }

    public StateSaveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateSaveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the object this class produced in onSaveInstanceState; any other
        // Parcelable throws a ClassCastException here.
        StateSaveButton.SavedState savedState = (StateSaveButton.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        boolean wasEnabled = savedState.enabled;
        this.setEnabled(wasEnabled);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        StateSaveButton.SavedState ss = new StateSaveButton.SavedState(superState);
        ss.enabled = this.isEnabled();
        return ss;
    }

    private static class SavedState extends View.BaseSavedState {

        /**
         * The framework uses CREATOR to rebuild a SavedState from a parcel, and it delegates to
         * the private parcel constructor.
         */
        public static final Creator<StateSaveButton.SavedState>
        CREATOR =
                new Creator<StateSaveButton.SavedState>() {
                    public StateSaveButton.SavedState createFromParcel(Parcel in) {
                        return new StateSaveButton.SavedState(in);
                    }

                    public StateSaveButton.SavedState[] newArray(int size) {
                        return new StateSaveButton.SavedState[size];
                    }
                };
        boolean enabled;

        private SavedState(Parcel in) {
            super(in);
            // The flag is read after the superclass has consumed its own data, matching the order
            // in writeToParcel, so the two must change together.
            this.enabled = in.readInt() != 0;
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.enabled ? 1 : 0);
        }
    }
}
