/*
 * Gson model for a notification's payload, nesting per-platform settings. The "android" object
 * holds a list of package and version entries plus a message string.
 */
package com.weltedor.weltedor.model.status;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationConfig {

    @SerializedName("android")
    private AndroidConfig android;

    public NotificationConfig() {
        super();
    }

    public AndroidConfig getAndroid() {
        return android;
    }

    public static class AndroidConfig {

        /**
         * The JSON key is singular, "relevantPackage", though it maps to a list. The field stays
         * null when the key is absent, which Notification.hasPayload checks.
         */
        @SerializedName("relevantPackage")
        private List<RelevantPackage> relevantPackages;
        @SerializedName("relevantPackageMessage")
        private String relevantPackageMessage;

        public AndroidConfig() {
            super();
        }

        public List<RelevantPackage> getRelevantPackages() {
            return relevantPackages;
        }

        public String getRelevantPackageMessage() {
            return relevantPackageMessage;
        }

        public static class RelevantPackage {

            /**
             * Package name and version are both kept as raw strings; nothing here parses or
             * compares versions.
             */
            @SerializedName("package")
            private String packageName;
            @SerializedName("version")
            private String version;

            public RelevantPackage() {
                super();
            }

            public String getPackageName() {
                return packageName;
            }

            public String getVersion() {
                return version;
            }
        }
    }
}
