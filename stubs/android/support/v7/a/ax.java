/*
 * Stand-in for the support library's NotificationCompat.Builder, under the name the app's code
 * calls. It hands on to the platform's Notification.Builder, on a channel of its own.
 */
package android.support.v7.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ax {
  private static final String CHANNEL = "simple_unrar";
  private final Notification.Builder builder;

  public ax(Context context) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.createNotificationChannel(
        new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
    builder = new Notification.Builder(context, CHANNEL);
  }

  /** Small icon. */
  public ax a(int icon) {
    builder.setSmallIcon(icon);
    return this;
  }

  /** Large icon. */
  public ax a(Bitmap icon) {
    builder.setLargeIcon(icon);
    return this;
  }

  /** Title. */
  public ax a(CharSequence title) {
    builder.setContentTitle(title);
    return this;
  }

  /** Text. */
  public ax b(CharSequence text) {
    builder.setContentText(text);
    return this;
  }

  public ax a(PendingIntent intent) {
    builder.setContentIntent(intent);
    return this;
  }

  /** Ongoing. */
  public ax a(boolean ongoing) {
    builder.setOngoing(ongoing);
    return this;
  }

  /** Auto-cancel. */
  public ax b(boolean autoCancel) {
    builder.setAutoCancel(autoCancel);
    return this;
  }

  public ax a(int max, int progress, boolean indeterminate) {
    builder.setProgress(max, progress, indeterminate);
    return this;
  }

  /** Builds the notification. */
  public Notification a() {
    return builder.build();
  }
}
