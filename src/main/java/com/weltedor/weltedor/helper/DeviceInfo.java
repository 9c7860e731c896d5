/*
 * Gathers device, locale, build and user facts as strings or numbers for reporting. Most values
 * come from platform APIs or fixed literals. getSubscription reads the sessionInfo field, which
 * this class never sets itself, so that call needs an instance whose sessionInfo was filled, as
 * DeviceInfoImpl does.
 */
package com.weltedor.weltedor.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.push.PushTokenStorage;
import com.weltedor.weltedor.ui.options.status.SubscriptionStatus;

import java.util.Locale;

public class DeviceInfo {

    SessionInfo sessionInfo;
    Context context;

    DeviceInfo(Context context) {
        this.context = context;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        // Gives "UNKNOWN" when there is no Bluetooth adapter. When reading the adapter name throws
        // SecurityException it gives manufacturer plus model joined by a space.
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String deviceName = "UNKNOWN";
        if (myDevice != null) {
            try {
                deviceName = myDevice.getName();
            } catch (SecurityException e) {
                deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            }
        }
        return deviceName;
    }

    public String getLanguage() {
        // Read from the app's localized resources, so it follows the resource set chosen for the
        // app rather than the system locale list used below.
        return context.getResources().getString(R.string.locale);
    }

    public String getLocaleTag() {
        // Uses the system resources' configuration, so it reads the first locale in the device
        // list regardless of app overrides. English (United States) gives "en-US", and a locale
        // with no country gives "en-".
        Configuration configuration = Resources.getSystem().getConfiguration();
        LocaleListCompat localeList = ConfigurationCompat.getLocales(configuration);
        Locale locale = localeList.get(0);
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    public String getCountry() {
        // Uses the JVM default locale, which can differ from the first system locale read by
        // getLocaleTag.
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public String getVersionCode() {
        // Version code, version name, build type, store and package name are literals, not read
        // from the package manager.
        return Integer.toString(22);
    }

    public String getVersionName() {
        return "1.1.2";
    }

    public String getBuildType() {
        return String.format("%s/%s", "googlePlay", "release");
    }

    public String getStoreName() {
        return "googlePlay";
    }

    public long getAvailableMemoryMb() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns 0 when the activity service is unavailable.
        if (activityManager == null) {
            return 0;
        }
        activityManager.getMemoryInfo(mi);
        // Integer division by 1024 * 1024 truncates, so 1,572,864 bytes gives 1.
        long availableMegs = mi.availMem / 1048576L;
        
        return availableMegs;
    }

    public long getTotalMemoryMb() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        activityManager.getMemoryInfo(mi);
        long totalMegs = mi.totalMem / 1048576L;
        return totalMegs;
    }

    public String getSubscription() {
        // Builds the text from the session's license expiry timestamp.
        return new SubscriptionStatus(sessionInfo.getTimestamp()).getText();
    }

    public String getPushToken() {
        return PushTokenStorage.getToken(context);
    }

    public String getPackageName() {
        return "com.weltedor.weltedor";
    }
}
