package com.seldarex.unrar3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Plays the system's part for the tests: the service binding and the main looper. */
final class AppTestSupport {
  private AppTestSupport() {}

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Creates the service and has Robolectric hand its binder to every bindService. */
  static SimpleUnrarService bindService() {
    SimpleUnrarService service = Robolectric.buildService(SimpleUnrarService.class).create().get();
    shadowOf(app()).setComponentNameAndServiceForBindService(
        new ComponentName(app(), SimpleUnrarService.class), service.onBind(null));
    return service;
  }

  static ActivityController<SimpleUnrarActivity> startMain(Intent intent) {
    return Robolectric.buildActivity(SimpleUnrarActivity.class, intent).setup();
  }

  static UnrarFragment mainFragment(SimpleUnrarActivity activity) {
    return (UnrarFragment) activity.f().a(UnrarFragment.class.getSimpleName());
  }

  /** Lets worker threads run while the main looper keeps draining what they post. */
  static void idleFor(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    do {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
    ShadowLooper.idleMainLooper();
  }
}
