/*
 * Robolectric tests for archive search and the recent-runs list. The search test writes
 * zero-filled files under a home folder and opens the search screen from the main menu. It runs
 * several searches through the form and sends the picked result back to the main screen. The
 * recent test fills the recent-items table directly and checks which rows the list shows and in
 * what order. It also checks what a tap opens, including the fallback dialog when no activity can
 * take the open-folder intent.
 */
package com.seldarex.unrar3;

import static com.seldarex.unrar3.AppTestSupport.app;
import static com.seldarex.unrar3.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAndRecentTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Only the name and length matter to the searches, so the content is zeros of the given size.
   */
  private static File file(File dir, String name, int size) throws Exception {
    File file = new File(dir, name);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[size]);
    }
    return file;
  }

  private static List<String> search(SearchFragment fragment, String name, boolean ignoreCase,
      boolean subfolders, String greaterThan, int unit) throws Exception {
    View view = fragment.getView();
    ((EditText) view.findViewById(R.id.search_txt)).setText(name);
    ((CheckBox) view.findViewById(R.id.case_insensitive)).setChecked(ignoreCase);
    ((CheckBox) view.findViewById(R.id.search_subdir)).setChecked(subfolders);
    ((EditText) view.findViewById(R.id.size_greater)).setText(greaterThan);
    ((Spinner) view.findViewById(R.id.size_greater_spinner)).setSelection(unit);
    view.findViewById(R.id.search_button).performClick();
    // The search runs in the background. The progress bar going to GONE is the signal that the
    // result list is complete.
    waitUntil(() -> fragment.progressBar.getVisibility() == View.GONE);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < fragment.adapter.getCount(); i++) {
      names.add(fragment.adapter.getFile(i).getName());
    }
    return names;
  }

  @Test
  public void searchFindsArchivesByNameCaseSubfoldersAndSizeAndPicksOne() throws Exception {
    // The home-path preference decides the folder handed to the search screen as its starting
    // directory.
    File home = tmp.newFolder("home");
    PreferenceManager.getDefaultSharedPreferences(app()).edit()
        .putString("default_home_path", home.getPath()).commit();
    // Only this file exceeds the size filter used later; the other three files are 10 bytes.
    File big = file(home, "Alpha.zip", 3000);
    file(home, "alpha.txt", 10);
    file(home, "beta.rar", 10);
    file(home, "deep/alphabet.rar", 10);
    // The service is bound before the main activity starts, as that activity expects it.
    AppTestSupport.bindService();
    SimpleUnrarActivity main = AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get();
    shadowOf(main).clickMenuItem(R.id.menu_search);
    Intent searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(home.getPath(), searchIntent.getStringExtra("current_dir"));
    SearchActivity activity =
        Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
    SearchFragment fragment =
        (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    View form = fragment.getView().findViewById(R.id.search_scroll);

    // Case-insensitive without subfolders: only the top-level archive matches. "alpha.txt" is not
    // listed and "deep" is not searched.
    assertEquals(List.of("Alpha.zip"), search(fragment, "ALPHA", true, false, "", 0));
    // Back from the results is consumed and shows the search form again.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(View.VISIBLE, form.getVisibility());
    // Case-sensitive with subfolders: "Alpha.zip" fails on case, and the match comes from "deep".
    assertEquals(List.of("alphabet.rar"), search(fragment, "alpha", false, true, "", 0));
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // With the size filter "2" in unit index 1, the 3000-byte file passes and every 10-byte file
    // is left out.
    assertEquals(List.of("Alpha.zip"), search(fragment, "a", true, true, "2", 1));

    ListView results = (ListView) fragment.getView().findViewById(R.id.list_file_list);
    // Picking a result finishes the search screen, and its result intent is passed to the main
    // activity by hand.
    results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
    assertTrue(activity.isFinishing());
    shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
    UnrarFragment mainFragment = AppTestSupport.mainFragment(main);
    assertEquals(big.getPath(), mainFragment.sourceInput.getText().toString());
    // The destination is set to the folder that holds the picked archive, here the home folder.
    assertEquals(home.getPath(), mainFragment.destInput.getText().toString());
  }

  @Test
  public void recentListsTheTenNewestRunsAndOpensTheirDestination() throws Exception {
    // Rows are inserted straight into the recent-items table, bypassing any extraction.
    SQLiteDatabase db = new RecentItemsDatabase(app()).getWritableDatabase();
    for (int i = 0; i < 12; i++) {
      ContentValues values = new ContentValues();
      values.put("srcpath", "run" + i + ".rar");
      values.put("dstpath", "/sdcard/out" + i);
      values.put("arcstat", 1 + i % 3);
      // Insertion times rise with i, so run 11 is the newest.
      values.put("instime", 1000 + i);
      db.insert("recent_items", null, values);
    }
    db.close();
    RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
    ListView list = (ListView) recent.findViewById(R.id.recent_list);
    // Twelve stored rows, but the list shows only the ten newest.
    assertEquals(10, list.getAdapter().getCount());
    String[] status = {"(Success)", "(Failed or had errors)", "(Canceled)"};
    for (int row = 0; row < 3; row++) {
      // Newest first, so row r shows run 11 − r. arcstat 1 + run % 3 picks the status: run 11
      // gives 3 and "(Canceled)", run 10 gives 2, run 9 gives 1 and "(Success)".
      int run = 11 - row;
      View view = list.getAdapter().getView(row, null, list);
      assertEquals("run" + run + ".rar",
          ((TextView) view.findViewById(R.id.recent_list_heading)).getText().toString());
      assertTrue(((TextView) view.findViewById(R.id.recent_list_status)).getText().toString()
          .startsWith(status[run % 3] + " | "));
    }

    // Tapping a run opens its destination through the companion file manager's folder action, with
    // the folder as a file URI.
    list.performItemClick(null, 0, 0);
    Intent open = shadowOf(recent).getNextStartedActivity();
    assertEquals("com.seldarex.arcfilemanager.OPEN_FOLDER", open.getAction());
    assertEquals(Uri.fromFile(new File("/sdcard/out11")), open.getData());

    // With activity checking on, Robolectric throws when no activity resolves an intent. The tap
    // therefore fails to open the folder, and a dialog is shown instead.
    shadowOf(app()).checkActivities(true);
    list.performItemClick(null, 1, 1);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Checking is switched off again so the dialog's button can start its market intent.
    shadowOf(app()).checkActivities(false);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The button's action is posted to the main looper and only runs once the looper idles.
    ShadowLooper.idleMainLooper();
    assertEquals(Uri.parse("market://details?id=com.seldarex.arcfilemanager"),
        shadowOf(recent).getNextStartedActivity().getData());
  }
}
