package org.brirelia;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * The host's part that Robolectric leaves out (Robolectric uses Test + the manifest's Application
 * when it finds it): an installed app on a device is signed, so its package info carries a
 * signing certificate, which BaseApplication reads at start. The certificate bytes stand for the
 * build's signing key. Everything else is the manifest's BaseApplication, unchanged.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        if (info != null && info.signatures == null) {
            info.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d0101010500")};
        }
        super.onCreate();
    }
}
