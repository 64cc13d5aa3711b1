/*
 * Application subclass that prepares device state before BaseApplication.onCreate runs: it
 * installs the URL connection factory, gives the package info a signature if it has none, and
 * grants the normal permissions the manifest requests. super.onCreate comes last because
 * BaseApplication reads the signature during it, and any connection it opens must already go
 * through the factory.
 */
package org.brirelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.List;

/**
 * The host's part that Robolectric leaves out (Robolectric uses Test + the manifest's Application
 * when it finds it): an installed app on a device is signed, so its package info carries a
 * signing certificate, which BaseApplication reads at start. The certificate bytes stand for the
 * build's signing key. And the installer grants the manifest's normal permissions (INTERNET ...)
 * at install, which the Facebook SDK checks; dangerous ones stay for the user to grant. URL
 * connections behave as Android's where the JDK's differ (DeviceUrlConnections). Everything else
 * is the manifest's BaseApplication, unchanged.
 */
public class TestBaseApplication extends BaseApplication {

    /** The normal (install-time) permissions among those the manifest asks for. */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);

    @Override
    public void onCreate() {
        DeviceUrlConnections.install();
        // The internal, mutable package info is edited in place, so later package-manager queries
        // by BaseApplication see the change.
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        // Filled only when absent. If the package is unknown and info is null, both steps are
        // skipped.
        if (info != null && info.signatures == null) {
            info.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d0101010500")};
        }
        if (info != null && info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                // Only requested permissions that are also in NORMAL_PERMISSIONS are granted: a
                // normal permission the manifest does not request stays ungranted, and others such
                // as location wait for a test to grant them.
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(this).grantPermissions(permission);
                }
            }
        }
        super.onCreate();
    }
}
