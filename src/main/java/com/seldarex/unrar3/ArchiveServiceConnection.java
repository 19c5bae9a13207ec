/*
 * On binding, stores the bound service in the activity. If a task is already running, it shows
 * that task's archive and destination and replays the service's request state, and it then
 * registers the activity as the service callback. Disconnecting clears the activity's service
 * reference.
 */
package com.seldarex.unrar3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ArchiveServiceConnection implements ServiceConnection {
  final SimpleUnrarActivity activity;

  ArchiveServiceConnection(SimpleUnrarActivity activity) {
    this.activity = activity;
  }

  public void onServiceConnected(ComponentName cn, IBinder iBinder) {
    ServiceBinder binder = (ServiceBinder) iBinder;
    activity.service = binder.getService();
    if (activity.service != null) {
      if (activity.service.isTaskRunning()) {
        activity.showArchiveInfoFragment(activity.service.getTaskArchiveName(),
            activity.service.getTaskDestDir());
        activity.handleServiceAction(activity.service.getRequestState());
      }
      activity.service.setCallback(activity);
    }
  }

  public void onServiceDisconnected(ComponentName cn) {
    activity.service = null;
  }
}
