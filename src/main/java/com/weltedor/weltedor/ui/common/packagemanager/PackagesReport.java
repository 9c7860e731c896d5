/*
 * Carries a scan's safe, deprecated and malware package names and is parcelable so it can travel
 * in a fragment's arguments bundle. Only the deprecated and malware lists are exposed, and they
 * drive both the dialog message and the uninstall list.
 */
package com.weltedor.weltedor.ui.common.packagemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PackagesReport implements Parcelable {
    private List<String> safePackages;
    private List<String> deprecatedPackages;
    private List<String> malwarePackages;

    public PackagesReport(List<String> safePackages, List<String> deprecatedPackages, List<String> malwarePackages) {
        this.safePackages = safePackages;
        this.deprecatedPackages = deprecatedPackages;
        this.malwarePackages = malwarePackages;
    }

    public List<String> getDeprecatedPackages() {
        return deprecatedPackages;
    }

    public List<String> getMalwarePackages() {
        return malwarePackages;
    }

    /**
     * Safe packages don't count; true when at least one package needs action.
     */
    public boolean hasFlaggedPackages() {
        return !deprecatedPackages.isEmpty() || !malwarePackages.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written in a fixed order that the Parcel constructor reads back in the
        // same order; changing either side alone would mix up the lists.
        dest.writeList(this.safePackages);
        dest.writeList(this.deprecatedPackages);
        dest.writeList(this.malwarePackages);
    }

    protected PackagesReport(Parcel in) {
        // readList appends into an existing list, so empty ones are created first.
        this.safePackages = new ArrayList<String>();
        this.deprecatedPackages = new ArrayList<String>();
        this.malwarePackages = new ArrayList<String>();
        in.readList(this.safePackages, String.class.getClassLoader());
        in.readList(this.deprecatedPackages, String.class.getClassLoader());
        in.readList(this.malwarePackages, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<PackagesReport> CREATOR = new Parcelable.Creator<PackagesReport>() {
        @Override
        public PackagesReport createFromParcel(Parcel source) {
            return new PackagesReport(source);
        }

        @Override
        public PackagesReport[] newArray(int size) {
            return new PackagesReport[size];
        }
    };
}
