/*
 * Turns the system's package broadcasts into three callbacks for a subclass: added, update
 * finished and removed. register() subscribes this receiver through one or two filters.
 * onReceive() sorts each broadcast by its action and extras, then calls the matching callback with
 * the package name and uid.
 */
package com.cyvetec.comic.distribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells when an app is installed, updated or removed, from the system's package broadcasts.
 */
public abstract class PackageMonitor extends BroadcastReceiver {

    /**
     * With externalStorage, apps on external storage that become available or unavailable count as
     * added or removed.
     */
    public void register(Context context, boolean externalStorage) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: data URI, and without this scheme
        // the filter would not match them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
        if (externalStorage) {
            // This second filter has no data scheme because the external-storage broadcasts carry
            // no data URI and would not match the first filter.
            IntentFilter external = new IntentFilter();
            external.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            external.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            context.registerReceiver(this, external);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            int[] uids = intent.getIntArrayExtra(Intent.EXTRA_CHANGED_UID_LIST);
            for (int i = 0; packages != null && i < packages.length; i++) {
                // A missing or shorter uid list gives -1 for that package.
                int uid = uids != null && i < uids.length ? uids[i] : -1;
                if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
                    onPackageAdded(packages[i], uid);
                } else {
                    onPackageRemoved(packages[i], uid);
                }
            }
            return;
        }
        Uri data = intent.getData();
        // For the URI package:com.example.app the scheme-specific part is com.example.app; an
        // intent with no data gives null.
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        // An update arrives as REMOVED then ADDED, both with EXTRA_REPLACING true. The removal is
        // skipped and the addition is reported as onPackageUpdateFinished, so a subclass sees one
        // event rather than a removal followed by a new install.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (replacing) {
                onPackageUpdateFinished(packageName, uid);
            } else {
                onPackageAdded(packageName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            onPackageRemoved(packageName, uid);
        }
    }

    public abstract void onPackageAdded(String packageName, int uid);

    public abstract void onPackageUpdateFinished(String packageName, int uid);

    public abstract void onPackageRemoved(String packageName, int uid);
}
