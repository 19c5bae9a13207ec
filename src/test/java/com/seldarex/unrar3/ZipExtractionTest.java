/*
 * Robolectric tests that drive zip extraction through the app. Most tests write a zip under a
 * temporary folder, open it in SimpleUnrarActivity with an "out" destination, press extract and
 * wait, then check the extracted files, the progress view's text, a posted notification and the
 * top row of RecentActivity. One test drives ZipArchive directly with a callback that collects
 * total-progress entries. The tests that use HoldingCallbacks share its two latches with the
 * extraction thread: held says the run has reached the named entry, and counting down release lets
 * the run go on.
 */
package com.seldarex.unrar3;

import static com.seldarex.unrar3.AppTestSupport.app;
import static com.seldarex.unrar3.AppTestSupport.pressExtract;
import static com.seldarex.unrar3.AppTestSupport.progressView;
import static com.seldarex.unrar3.AppTestSupport.text;
import static com.seldarex.unrar3.AppTestSupport.waitForCompletion;
import static com.seldarex.unrar3.AppTestSupport.read;
import static com.seldarex.unrar3.AppTestSupport.waitUntil;
import static com.seldarex.unrar3.AppTestSupport.writeZip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractionTest {
  /**
   * A fresh root for each test, so the relative paths "in/t.zip" and "out" never meet files from
   * another test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set only by openMain, and later compared with the file paths, URIs and extras the app
   * produced.
   */
  private File dest;

  private ActivityController<SimpleUnrarActivity> openMain(File zip) {
    dest = new File(tmp.getRoot(), "out");
    return AppTestSupport.openArchive(zip, dest);
  }

  @Test
  public void extractsThroughTheServiceAndRecordsTheRun() throws Exception {
    // The assertions below read a.txt as "ay" and d/b.txt as "bee", so "d/" stands alone as a
    // folder entry.
    File zip = writeZip(new File(tmp.getRoot(), "in/t.zip"), "a.txt", "ay", "d/", "d/b.txt", "bee");
    SimpleUnrarActivity activity = openMain(zip).get();
    pressExtract(activity);
    waitForCompletion(activity);

    assertEquals("ay", read(new File(dest, "a.txt")));
    assertEquals("bee", read(new File(dest, "d/b.txt")));
    View progress = progressView(activity);
    assertTrue(text(progress, R.id.extract_progress_file).startsWith("Completed in "));
    assertEquals("100%", text(progress, R.id.extract_progress_text));
    NotificationManager notifications =
        (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    // Passes if the run posted at least one notification.
    assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

    RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
    ListView list = (ListView) recent.findViewById(R.id.recent_list);
    // Row 0 is checked because this test made only one run.
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("t.zip", text(row, R.id.recent_list_heading));
    assertEquals(dest.getPath(), text(row, R.id.recent_list_dst));
    assertTrue(text(row, R.id.recent_list_status).startsWith("(Success) | "));
  }

  @Test
  public void aFolderEntryCountsOnce() throws Exception {
    // Three entries: the folder d/, d/a.txt and b.txt.
    File zip = writeZip(new File(tmp.getRoot(), "t.zip"), "d/", "d/a.txt", "a", "b.txt", "b");
    ZipArchive archive = new ZipArchive(app(), zip.getPath());
    archive.setDestDir(new File(tmp.getRoot(), "out").getPath());
    List<ArchiveEntry> totals = new ArrayList<>();
    // Every question the archive asks gets false or null; only onTotalProgress keeps anything.
    archive.setCallback(new ArchiveCallback() {
      public boolean onFileProgress(String name, int percent) { return false; }
      public void onErrorMessage(String message, int errorCount) {}
      public boolean onTotalProgress(ArchiveEntry entry) { totals.add(entry); return false; }
      public void onFinished(boolean cancelled, long duration) {}
      public String requestVolume(String volumeName) { return null; }
      public void onListingEnd() {}
      public void onListingStart() {}
      public String requestPassword(String path) { return null; }
      public boolean confirmOverwrite(String path) { return false; }
      public void onExtractStart() {}
    });
    // totals is read right after this returns, so the callbacks must have been delivered by then.
    archive.extract();
    ArchiveEntry last = totals.get(totals.size() - 1);
    // The count is 3 and not 4, so the folder is counted once and is not counted again for the
    // file inside it.
    assertEquals(3, last.getCurrent());
    assertEquals(3, last.getTotal());
  }

  @Test
  public void extractAsksForStorageAccessAndStartsOnceGranted() throws Exception {
    File zip = writeZip(new File(tmp.getRoot(), "in/t.zip"), "a.txt", "ay");
    SimpleUnrarActivity activity = openMain(zip).get();
    // The extract button is clicked directly, with the storage permission not granted, so nothing
    // may start yet.
    AppTestSupport.mainFragment(activity).getView().findViewById(R.id.extract_button).performClick();
    assertEquals(null, shadowOf(app()).getNextStartedService());

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // 35 is the request code the activity used, and it is passed back unchanged to
    // onRequestPermissionsResult below.
    assertEquals(35, shadowOf(activity).getLastRequestedPermission().requestCode);

    // The permission is granted on the shadow before the result is delivered, so a check inside
    // the activity finds it held.
    shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    activity.onRequestPermissionsResult(35,
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    Intent started = shadowOf(app()).getNextStartedService();
    assertNotNull(started);
    // The service intent names the archive and the destination under these two extra keys.
    assertEquals(zip.getPath(), started.getStringExtra("ARCHIVE_INFO_FILE_NAME"));
    assertEquals(dest.getPath(), started.getStringExtra("ARCHIVE_INFO_DEST_NAME"));
  }

  @Test
  public void cancelOnTheProgressScreenStopsTheRun() throws Exception {
    StringBuilder big = new StringBuilder();
    // 5000 rounds of 10 characters give a.txt 50,000 characters.
    for (int i = 0; i < 5000; i++) {
      big.append("0123456789");
    }
    File zip = writeZip(new File(tmp.getRoot(), "in/t.zip"), "a.txt", big.toString(), "b.txt", "bee");
    SimpleUnrarActivity activity = openMain(zip).get();
    // The run blocks when it reaches a.txt, until release is counted down.
    AppTestSupport.HoldingCallbacks holding = new AppTestSupport.HoldingCallbacks(activity, "a.txt");
    activity.service.setCallback(holding);
    pressExtract(activity);
    assertTrue(holding.held.await(10, TimeUnit.SECONDS));
    waitUntil(() -> progressView(activity) != null);

    // Cancel is pressed while the run is held, and the run is released only afterwards, so the
    // cancel is in place before any entry is written; the checks below expect neither file.
    progressView(activity).findViewById(R.id.dialogButtonCancel).performClick();
    holding.release.countDown();
    waitForCompletion(activity);

    assertFalse(new File(dest, "a.txt").exists());
    assertFalse(new File(dest, "b.txt").exists());
    // The canceled run shows " (Canceled)" on the progress view and "(Canceled) | " in the recent
    // list.
    assertTrue(text(progressView(activity), R.id.extract_progress_file).endsWith(" (Canceled)"));
    RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
    ListView list = (ListView) recent.findViewById(R.id.recent_list);
    assertTrue(text(list.getAdapter().getView(0, null, list), R.id.recent_list_status)
        .startsWith("(Canceled) | "));
  }

  @Test
  public void comingBackShowsTheRunningTaskWithItsArchiveAndDestination() throws Exception {
    File zip = writeZip(new File(tmp.getRoot(), "in/t.zip"), "a.txt", "ay");
    ActivityController<SimpleUnrarActivity> first = openMain(zip);
    AppTestSupport.HoldingCallbacks holding =
        new AppTestSupport.HoldingCallbacks(first.get(), "a.txt");
    first.get().service.setCallback(holding);
    pressExtract(first.get());
    assertTrue(holding.held.await(10, TimeUnit.SECONDS));
    waitUntil(() -> progressView(first.get()) != null);
    // The first activity is torn down while the run is still held.
    first.pause().stop().destroy();

    // A plain ACTION_MAIN launch must find and show the task that is still running.
    SimpleUnrarActivity back = AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get();
    waitUntil(() -> progressView(back) != null);
    // The run is still held, so the progress text still reads "Starting t.zip".
    assertEquals("Starting t.zip", text(progressView(back), R.id.extract_progress_file));
    progressView(back).findViewById(R.id.open_extracted).performClick();
    // Open-folder already works mid-run and launches an activity with the destination as its data.
    assertEquals(Uri.fromFile(dest), shadowOf(app()).getNextStartedActivity().getData());

    // The run is released only now, and the file must still be written in full.
    holding.release.countDown();
    waitForCompletion(back);
    assertEquals("ay", read(new File(dest, "a.txt")));
  }

  @Test
  public void openFolderSendsTheFileManagerIntentOrOffersToInstallIt() throws Exception {
    File zip = writeZip(new File(tmp.getRoot(), "in/t.zip"), "a.txt", "ay");
    SimpleUnrarActivity activity = openMain(zip).get();
    pressExtract(activity);
    waitForCompletion(activity);
    View open = progressView(activity).findViewById(R.id.open_extracted);
    assertEquals(View.VISIBLE, open.getVisibility());

    open.performClick();
    Intent folder = shadowOf(app()).getNextStartedActivity();
    // The first click sends the file manager's own OPEN_FOLDER action with the destination URI.
    assertEquals("com.seldarex.arcfilemanager.OPEN_FOLDER", folder.getAction());
    assertEquals(Uri.fromFile(dest), folder.getData());

    // With activity checking on, an intent that no activity handles makes the launch fail, so the
    // app shows the not-installed dialog.
    shadowOf(app()).checkActivities(true);
    open.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app().getString(R.string.arc_not_installed),
        shadowOf(dialog).getMessage().toString());
    // Checking is turned off again so that the store intent from the positive button is recorded
    // and not refused.
    shadowOf(app()).checkActivities(false);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // The positive button opens the store page of the file manager's package.
    assertEquals(Uri.parse("market://details?id=com.seldarex.arcfilemanager"),
        shadowOf(app()).getNextStartedActivity().getData());
  }
}
