/*
 * Decides from Firebase Remote Config whether the installed build must be updated, and if so hands
 * the configured store URL to a listener. Callers either construct it directly or chain
 * with(context), onUpdateNeeded(listener) and check() on the Builder. check reads whatever values
 * Remote Config holds when it runs; it does not fetch or activate them itself. The versions are
 * compared as plain strings: the remote version text against the installed versionName with
 * letters and hyphens removed.
 */
package com.prideria.ingalemaharaj;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {
    private static final String TAG = "ForceUpdateChecker";
    public interface UpdateListener {
        void onUpdateRequired(String storeUrl);
    }
    private Context context;
    private UpdateListener listener;
    public ForceUpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }
    public static Builder with(Context context) {
        return new Builder(context);
    }
    /**
     * Any mismatch, higher or lower, fires the listener, because the strings are tested for
     * equality and never ordered. For example, remote "1.2" against installed "1.2b" becomes "1.2"
     * against "1.2", so nothing fires. When the flag is false, no other key is read, and a null
     * listener means nothing is reported.
     */
    public void check() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        if (remoteConfig.getBoolean("force_update_required_ingalemaharaj")) {
            String currentVersion = remoteConfig.getString("force_update_current_version_ingalemaharaj");
            String appVersion = readVersionName(context);
            String updateUrl = remoteConfig.getString("force_update_store_url_ingalemaharaj");
            if(!TextUtils.equals(currentVersion,appVersion) ) {
                if (listener != null) listener.onUpdateRequired(updateUrl);
            }
        }
    }
    /**
     * Removes every ASCII letter and hyphen, so "2.0.1-beta" becomes "2.0.1". If the package
     * lookup fails, it logs the error and returns the empty string, which matches only an empty
     * remote version.
     */
    private String readVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }



    public static class Builder {
        private Context context;
        private UpdateListener listener;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder onUpdateNeeded(UpdateListener listener) {
            this.listener = listener;
            return this;
        }
        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, listener);
        }
        /**
         * Builds the checker, runs check at once and returns it, so it can be run again later with
         * the same context and listener.
         */
        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();
            return forceUpdateChecker;
        }
    }
}
