/*
 * Stand-in for the support library's ActivityCompat: the permission calls, handed on to the
 * platform's own.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
  public static int checkSelfPermission(Context context, String permission) {
    return a.a(context, permission);
  }

  public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
    return a.a(activity, permission);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    a.a(activity, permissions, requestCode);
  }
}
