/*
 * Stand-in for the support library's ContextCompat/ActivityCompat permission calls, under the name
 * the app's code calls. It hands on to the platform's own permission calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a {
  /** checkSelfPermission */
  public static int a(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }

  /** shouldShowRequestPermissionRationale */
  public static boolean a(Activity activity, String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }

  /** requestPermissions */
  public static void a(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
