package com.seldarex.unrar3;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The start (not a test): runs the app in Robolectric the way a device starts it, the application
 * and then the launcher activity, or, given an archive path, that file as a VIEW intent with a
 * file:// URI, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  public static void main(String[] args) {
    // An empty argument counts as none, so the launcher intent is used.
    if (args.length > 0 && args[0].length() > 0) {
      // Passed to the test through a system property in the same JVM. The path is made absolute so
      // the file URI is complete.
      System.setProperty("start.archive", new File(args[0]).getAbsolutePath());
    }
    // Running through JUnitCore lets the Robolectric runner set up the Android environment that
    // main itself lacks.
    Result result = new JUnitCore().run(Start.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // The exit status is 1 on any failure, so scripts can check it.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    String archive = System.getProperty("start.archive");
    Intent intent = archive == null
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(archive)));
    // Robolectric records bindService; this plays the system's part and hands over the binder.
    SimpleUnrarService service = Robolectric.buildService(SimpleUnrarService.class).create().get();
    // Registered before buildActivity, because setup() runs the activity from create to resume.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), SimpleUnrarService.class),
        service.onBind(null));
    SimpleUnrarActivity activity =
        Robolectric.buildActivity(SimpleUnrarActivity.class, intent).setup().get();
    // The archive details load on a thread of their own and post back to the main looper.
    for (int i = 0; i < 20; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
    }
    // The fragment is found by its class's simple name, used as its tag.
    UnrarFragment fragment = (UnrarFragment) activity.getSupportFragmentManager().findFragmentByTag(UnrarFragment.class.getSimpleName());
    System.out.println(activity.getTitle());
    System.out.println("Source:      " + fragment.sourceInput.getText());
    System.out.println("Destination: " + fragment.destInput.getText());
    System.out.println("Details:     " + fragment.detailsView.getText());
    System.out.println("Comment:     " + fragment.commentView.getText());
    Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < menu.size(); i++) {
      titles.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
    }
    System.out.println("Menu:        " + titles);
  }
}
