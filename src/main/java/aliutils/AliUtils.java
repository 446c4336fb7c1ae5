/*
 * Checks whether the Alipay app package is installed by asking the package manager for its info.
 */
package aliutils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AliUtils {

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException means the package is absent.
            return false;
        }
    }
}
