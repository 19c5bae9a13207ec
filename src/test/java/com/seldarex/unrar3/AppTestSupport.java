package com.seldarex.unrar3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plays the system's part for the tests: the service binding and the main looper. */
final class AppTestSupport {
  private AppTestSupport() {}

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Creates the service and has Robolectric hand its binder to every bindService. */
  static SimpleUnrarService bindService() {
    // Only created, not started. pressExtract delivers the start command itself.
    SimpleUnrarService service = Robolectric.buildService(SimpleUnrarService.class).create().get();
    // Every bindService to this component then receives this binder.
    shadowOf(app()).setComponentNameAndServiceForBindService(
        new ComponentName(app(), SimpleUnrarService.class), service.onBind(null));
    return service;
  }

  static ActivityController<SimpleUnrarActivity> startMain(Intent intent) {
    return Robolectric.buildActivity(SimpleUnrarActivity.class, intent).setup();
  }

  static UnrarFragment mainFragment(SimpleUnrarActivity activity) {
    return (UnrarFragment) activity.getSupportFragmentManager().findFragmentByTag(UnrarFragment.class.getSimpleName());
  }

  /** The main screen given an archive by another app, with the destination typed in. */
  static ActivityController<SimpleUnrarActivity> openArchive(File archive, File dest) {
    bindService();
    ActivityController<SimpleUnrarActivity> controller =
        startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(archive)));
    // Robolectric counts the binding as a started service too: only what Extract starts counts.
    shadowOf(app()).clearStartedServices();
    // Typed after start, so it replaces the destination filled in from the archive's folder.
    mainFragment(controller.get()).destInput.setText(dest.getPath());
    return controller;
  }

  /** Presses Extract with storage access granted, and plays the system's part in starting. */
  static void pressExtract(SimpleUnrarActivity activity) {
    // Granted before the click, so Extract goes ahead instead of asking for the permission.
    shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    mainFragment(activity).getView().findViewById(R.id.extract_button).performClick();
    // Robolectric only records startService. This delivers the recorded intent with flags 0 and
    // start id 1.
    activity.service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
  }

  /** The view of the fragment shown under its class's name, or null. */
  static View shown(SimpleUnrarActivity activity, Class<?> fragmentClass) {
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
    // A fragment that exists but isn't visible counts as not shown.
    return fragment == null || !fragment.isVisible() ? null : fragment.getView();
  }

  static View progressView(SimpleUnrarActivity activity) {
    return shown(activity, ExtractProgressFragment.class);
  }

  static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  static void waitForCompletion(SimpleUnrarActivity activity) throws InterruptedException {
    // Waits for both the dialog's OK button and the service reporting no running task.
    waitUntil(() -> progressView(activity) != null
        && progressView(activity).findViewById(R.id.dialogButtonOK).getVisibility() == View.VISIBLE
        && !activity.service.isTaskRunning());
  }

  /** Idles the main looper until the condition holds, for ten seconds at most. */
  static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    // The deadline is wall-clock time, 10000 ms from now.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Idling runs the messages the worker posted, so the UI catches up.
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    // A last idle runs whatever was posted as the condition turned true.
    ShadowLooper.idleMainLooper();
  }

  /** Writes a ZIP: names ending in '/' are folders, the others files with the given contents. */
  static File writeZip(File zip, String... namesAndContents) throws IOException {
    // Creates parent folders, so nested paths such as "sub/t.zip" work.
    zip.getParentFile().mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // A folder name takes one argument and a file name takes two, so ("d/", "a.txt", "ay") gives
      // folder d and file a.txt.
      for (int i = 0; i < namesAndContents.length; i++) {
        String name = namesAndContents[i];
        out.putNextEntry(new ZipEntry(name));
        if (!name.endsWith("/")) {
          out.write(namesAndContents[++i].getBytes("UTF-8"));
        }
        out.closeEntry();
      }
    }
    return zip;
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Hands the service's reports on to the activity, but holds the worker thread at the first report
   * of one file until released, so that a test can act while the task runs.
   */
  static class HoldingCallbacks implements ArchiveCallbacks {
    final ArchiveCallbacks target;
    final String holdAt;
    final CountDownLatch held = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);

    HoldingCallbacks(ArchiveCallbacks target, String holdAt) {
      this.target = target;
      this.holdAt = holdAt;
    }

    public void onRequest(int requestType) { target.onRequest(requestType); }
    public void onTotalProgress(ArchiveEntry entry) { target.onTotalProgress(entry); }
    public void onErrorMessage(String message, int errorCount) { target.onErrorMessage(message, errorCount); }
    public void onExtractStart(String archiveName, String destDir) { target.onExtractStart(archiveName, destDir); }
    public void onComplete(boolean cancelled, long duration) { target.onComplete(cancelled, duration); }

    /**
     * The report is passed on before holding, so the activity has already seen it.
     */
    public void onFileProgress(String file, int percent) {
      target.onFileProgress(file, percent);
      // Holds only once. Later reports of the same file pass straight through.
      if (file.equals(holdAt) && held.getCount() > 0) {
        held.countDown();
        try {
          release.await();
        } catch (InterruptedException e) {
          // Restores the interrupt flag and lets the worker go on.
          Thread.currentThread().interrupt();
        }
      }
    }
  }
}
