/*
 * Holds the developer failure settings, four on/off flags and four failure counts, and carries
 * them through a Parcel so they can sit in fragment arguments. writeToParcel and the Parcel
 * constructor must keep the same field order, flags first and then counts.
 */
package com.weltedor.weltedor.ui.options;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionDeveloperMenuState
        implements Parcelable
{

    private boolean failAuth = false;
    private boolean failSubmission = false;
    private boolean failRestore = false;
    private boolean failConsume = false;

    /**
     * Defaults are each flag off and each count 1, which is what a state built with the
     * no-argument constructor holds.
     */
    private int timesFailAuth = 1;
    private int timesFailSubmit = 1;
    private int timesFailRestore = 1;
    private int timesFailConsume = 1;

    /**
     * Required by Parcelable; both overrides only delegate to readState and newStates.
     */
    public static final Parcelable.Creator<SubscriptionDeveloperMenuState> CREATOR = new Parcelable.Creator<SubscriptionDeveloperMenuState>() {

        public SubscriptionDeveloperMenuState readState(Parcel source) {
            return new SubscriptionDeveloperMenuState(source);
        }

        public SubscriptionDeveloperMenuState[] newStates(int size) {
            return new SubscriptionDeveloperMenuState[size];
        }

        @Override
        public SubscriptionDeveloperMenuState createFromParcel(Parcel source) {
            return readState(source);
        }

        @Override
        public SubscriptionDeveloperMenuState[] newArray(int size) {
            return newStates(size);
        }
    };

    /**
     * Leaves every field at its default until the setters run.
     */
    public SubscriptionDeveloperMenuState() {
        /* Default constructor */
    }

    protected SubscriptionDeveloperMenuState(Parcel in) {
        // Reads in exactly the order writeToParcel writes; any byte other than 0 counts as true,
        // so a written 1 reads back as true.
        failAuth = in.readByte() != 0;
        failSubmission = in.readByte() != 0;
        failRestore = in.readByte() != 0;
        failConsume = in.readByte() != 0;
        timesFailAuth = in.readInt();
        timesFailSubmit = in.readInt();
        timesFailRestore = in.readInt();
        timesFailConsume = in.readInt();
    }

    /**
     * Any int is accepted, including zero or negatives; no range is checked.
     */
    public void setTimesFailAuth(int timesFailAuth) {
        this.timesFailAuth = timesFailAuth;
    }

    public void setFailAuth(boolean failAuth) {
        this.failAuth = failAuth;
    }

    public boolean isFailAuth() {
        return failAuth;
    }

    public void setTimesFailSubmit(int timesFailSubmit) {
        this.timesFailSubmit = timesFailSubmit;
    }

    public void setFailSubmission(boolean failSubmission) {
        this.failSubmission = failSubmission;
    }

    public boolean isFailSubmission() {
        return failSubmission;
    }

    public void setTimesFailRestore(int timesFailRestore) {
        this.timesFailRestore = timesFailRestore;
    }

    public void setFailRestore(boolean failRestore) {
        this.failRestore = failRestore;
    }

    public boolean isFailRestore() {
        return failRestore;
    }

    public void setTimesFailConsume(int timesFailConsume) {
        this.timesFailConsume = timesFailConsume;
    }

    public void setFailConsume(boolean failConsume) {
        this.failConsume = failConsume;
    }

    public boolean isFailConsume() {
        return failConsume;
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are stored.
        return 0;
    }

    public int getTimesFailAuth() {
        return timesFailAuth;
    }

    public int getTimesFailSubmit() {
        return timesFailSubmit;
    }

    public int getTimesFailRestore() {
        return timesFailRestore;
    }

    public int getTimesFailConsume() {
        return timesFailConsume;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each, 1 for true and 0 for false, followed by the four
        // counts as ints; reordering here without changing the Parcel constructor would mix up the
        // fields.
        dest.writeByte(failAuth ? (byte) 1 : (byte) 0);
        dest.writeByte(failSubmission ? (byte) 1 : (byte) 0);
        dest.writeByte(failRestore ? (byte) 1 : (byte) 0);
        dest.writeByte(failConsume ? (byte) 1 : (byte) 0);
        dest.writeInt(timesFailAuth);
        dest.writeInt(timesFailSubmit);
        dest.writeInt(timesFailRestore);
        dest.writeInt(timesFailConsume);
    }

}
