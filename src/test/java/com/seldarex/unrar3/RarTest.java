/*
 * Robolectric tests that drive the archive screens from start to finish. Each test builds a small
 * RAR 4 or RAR 5 file on disk with RarWriter or Rar5Writer, then opens it in SimpleUnrarActivity
 * through AppTestSupport. It then clicks through the main screen, the archive browser and the
 * dialogs the run raises, such as the existing-file, next-volume and password prompts. Finally it
 * checks the texts shown and the files written under the destination. Every archive lives under
 * the rule's temporary folder, so no test sees another's output.
 */
package com.seldarex.unrar3;

import static com.seldarex.unrar3.AppTestSupport.app;
import static com.seldarex.unrar3.AppTestSupport.openArchive;
import static com.seldarex.unrar3.AppTestSupport.pressExtract;
import static com.seldarex.unrar3.AppTestSupport.progressView;
import static com.seldarex.unrar3.AppTestSupport.read;
import static com.seldarex.unrar3.AppTestSupport.shown;
import static com.seldarex.unrar3.AppTestSupport.text;
import static com.seldarex.unrar3.AppTestSupport.waitForCompletion;
import static com.seldarex.unrar3.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RarTest {
  /**
   * A fresh root for each test; inputs go under "in" and extraction goes to "out".
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Only a path: the extraction creates the folder, or a test creates it first when it needs a
   * file there beforehand.
   */
  private File dest() {
    return new File(tmp.getRoot(), "out");
  }

  /**
   * The flags go into the main header. The archive holds a comment, one folder and three files
   * whose contents total 17 bytes (5 for alpha, 5 for bravo, 7 for charlie), which the browser's
   * info dialog later reports.
   */
  private File sample(int flags) throws Exception {
    return new RarWriter(flags).comment("Hello there").folder("docs").file("a.txt", "alpha")
        .file("docs/b.txt", "bravo").file("docs/c.txt", "charlie")
        .writeTo(new File(tmp.getRoot(), "in/t.rar"), 0);
  }

  @Test
  public void aRarsDetailsAndCommentShowOnTheMainScreen() throws Exception {
    // SOLID and LOCK set in the main header must appear as the "Solid archive" and "Lock: present"
    // lines of the details text.
    UnrarFragment fragment = AppTestSupport.mainFragment(
        openArchive(sample(RarWriter.SOLID | RarWriter.LOCK), dest()).get());
    // The details are filled in off the main thread, so the test polls until text appears before
    // reading it.
    waitUntil(() -> fragment.detailsView.getText().length() > 0);
    String details = fragment.detailsView.getText().toString();
    assertTrue(details, details.startsWith("File name: t.rar\nSolid archive\nLock: present\n"));
    assertTrue(details, details.contains("Recovery record: absent\nAuthenticity verification: absent"));
    assertEquals("Comment:\nHello there", fragment.commentView.getText().toString());
  }

  /**
   * Reads the names of the browser's current rows through its adapter, whose items are
   * FileInfoFlags.
   */
  private static List<String> rows(ArchiveBrowserList browser) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < browser.adapter.getCount(); i++) {
      names.add(((FileInfoFlags) browser.adapter.getItem(i)).name);
    }
    return names;
  }

  @Test
  public void listBrowsesFoldersShowsInfoAndExtractsOnlyTheCheckedEntries() throws Exception {
    SimpleUnrarActivity main = openArchive(sample(0), dest()).get();
    AppTestSupport.mainFragment(main).getView().findViewById(R.id.list_button).performClick();
    // The list button starts the browser for a result. The same intent is reused later to deliver
    // the browser's result back to the main activity.
    Intent listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    ArchiveBrowserList browser =
        Robolectric.buildActivity(ArchiveBrowserList.class, listIntent).setup().get();
    // At the top level the folder row comes before the loose file.
    waitUntil(() -> rows(browser).equals(List.of("docs", "a.txt")));

    ListView list = (ListView) browser.findViewById(R.id.list_view);
    // Position 0 is "docs", so the click descends into it and the header shows archive name plus
    // folder.
    list.performItemClick(null, 0, 0);
    waitUntil(() -> rows(browser).equals(List.of("b.txt", "c.txt")));
    assertEquals("t.rar/docs", text(browser.getWindow().getDecorView(), R.id.current_dir));
    // The back key is consumed (returns true) and goes up one level instead of closing the
    // browser.
    assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    waitUntil(() -> rows(browser).equals(List.of("docs", "a.txt")));
    assertEquals(View.GONE, browser.findViewById(R.id.browse_progress).getVisibility());

    browser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_show_info));
    String info = text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.rar_info_detail);
    assertTrue(info, info.startsWith("3 files, 1 folders\nPacked size: "));
    assertTrue(info, info.contains("Unpacked size: 17 (17 B)"));

    // The row view is built straight from the adapter so its selection checkbox can be clicked.
    // Ticking it shows the extract-selection bar.
    View docsRow = browser.adapter.getView(0, null, list);
    docsRow.findViewById(R.id.browser_file_selected).performClick();
    assertEquals(View.VISIBLE, browser.findViewById(R.id.show_selection_extract).getVisibility());
    browser.findViewById(R.id.extract_selected_button).performClick();
    Intent result = shadowOf(browser).getResultIntent();
    // A checked folder is returned as one path with a leading and a trailing slash, not as its
    // files.
    assertEquals(List.of("/docs/"), result.getStringArrayListExtra("selected_files"));

    // Extraction writes to storage, so the permission is granted before the result starts a run.
    shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    shadowOf(main).receiveResult(listIntent, Activity.RESULT_OK, result);
    // Robolectric records a started service without running it, so the test hands the recorded
    // intent to the activity's service instance itself.
    main.service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
    waitForCompletion(main);
    assertEquals("bravo", read(new File(dest(), "docs/b.txt")));
    assertEquals("charlie", read(new File(dest(), "docs/c.txt")));
    // The unchecked top-level file must stay out: only the entries under the selected folder are
    // written.
    assertFalse(new File(dest(), "a.txt").exists());
  }

  @Test
  public void extractWritesEveryFileThroughTheService() throws Exception {
    SimpleUnrarActivity main = openArchive(sample(RarWriter.SOLID), dest()).get();
    pressExtract(main);
    waitForCompletion(main);
    assertEquals("alpha", read(new File(dest(), "a.txt")));
    assertEquals("bravo", read(new File(dest(), "docs/b.txt")));
    assertEquals("charlie", read(new File(dest(), "docs/c.txt")));
    View progress = progressView(main);
    // A successful run replaces the per-file progress text with the elapsed-time line and leaves
    // the error field empty.
    assertTrue(text(progress, R.id.extract_progress_file).startsWith("Completed in "));
    assertEquals("", text(progress, R.id.current_error));
  }

  @Test
  public void anExistingFileAnsweredSkipKeepsItsContentAndThePromptComesBackAfterLeaving()
      throws Exception {
    // A file already at the destination triggers the existing-file prompt when the same name is
    // extracted.
    dest().mkdirs();
    try (FileWriter old = new FileWriter(new File(dest(), "a.txt"))) {
      old.write("old");
    }
    ActivityController<SimpleUnrarActivity> first = openArchive(sample(0), dest());
    pressExtract(first.get());
    waitUntil(() -> shown(first.get(), FileExistsFragment.class) != null);
    // The activity is torn down while the question is open. The pending prompt must therefore
    // outlive the activity that showed it.
    first.pause().stop().destroy();

    SimpleUnrarActivity back = AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get();
    // A new main activity started with a plain MAIN intent must show the same prompt again.
    waitUntil(() -> shown(back, FileExistsFragment.class) != null);
    View prompt = shown(back, FileExistsFragment.class);
    assertEquals("a.txt already exists.", text(prompt, R.id.file_exists_text));
    ((Spinner) prompt.findViewById(R.id.exists_choise)).setSelection(1);
    prompt.findViewById(R.id.dialogButtonOK).performClick();
    waitForCompletion(back);
    assertEquals("old", read(new File(dest(), "a.txt")));
    assertEquals("bravo", read(new File(dest(), "docs/b.txt")));
  }

  @Test
  public void aMissingVolumeIsAskedForAndTheRunGoesOnWithThePathGiven() throws Exception {
    // The first volume holds the first 11 bytes of a 22-byte file and is flagged to continue in
    // the next part.
    new RarWriter(RarWriter.VOLUME | RarWriter.NEW_NAMING | RarWriter.FIRST_VOLUME)
        .file("big.txt", "first half ", 22, RarWriter.SPLIT_AFTER)
        .writeTo(new File(tmp.getRoot(), "in/t.part1.rar"), 0x0001);
    // The second volume is written to a different folder. Looking beside the first part therefore
    // finds nothing, and the app must ask.
    File moved = new RarWriter(RarWriter.VOLUME | RarWriter.NEW_NAMING)
        .file("big.txt", "second half", 22, RarWriter.SPLIT_BEFORE)
        .writeTo(new File(tmp.getRoot(), "elsewhere/t.part2.rar"), 0);
    SimpleUnrarActivity main =
        openArchive(new File(tmp.getRoot(), "in/t.part1.rar"), dest()).get();
    pressExtract(main);
    waitUntil(() -> shown(main, NextVolumeDialog.class) != null);
    View prompt = shown(main, NextVolumeDialog.class);
    assertTrue(text(prompt, R.id.next_volume_file).contains("t.part2.rar"));
    ((EditText) prompt.findViewById(R.id.next_volume_src)).setText(moved.getPath());
    prompt.findViewById(R.id.dialogButtonOK).performClick();
    waitForCompletion(main);
    assertEquals("first half second half", read(new File(dest(), "big.txt")));
  }

  /** Extracts, answering the password prompt, which names the entry, with this password. */
  private static void extractWithPassword(SimpleUnrarActivity main, String asked, String password)
      throws Exception {
    pressExtract(main);
    waitUntil(() -> shown(main, PasswordDialogFragment.class) != null);
    View prompt = shown(main, PasswordDialogFragment.class);
    // The prompt text names the entry and archive for a per-entry password, or only the archive
    // when its headers are encrypted.
    assertEquals(asked + " needs a password.", text(prompt, R.id.file_name_tv));
    ((EditText) prompt.findViewById(R.id.password_text)).setText(password);
    prompt.findViewById(R.id.dialogButtonOK).performClick();
    waitForCompletion(main);
  }

  @Test
  public void anEncryptedEntryAsksForThePasswordByNameCancelStopsTheRunAndThePasswordWritesIt()
      throws Exception {
    // The encrypted entry comes first, so the password prompt appears before the plain entry is
    // reached.
    File rar = new RarWriter(0).file("secret.txt", "top secret", "secret")
        .file("plain.txt", "plain").writeTo(new File(tmp.getRoot(), "in/s.rar"), 0);
    SimpleUnrarActivity main = openArchive(rar, dest()).get();
    pressExtract(main);
    waitUntil(() -> shown(main, PasswordDialogFragment.class) != null);
    // Cancel ends the whole run, marked "(Canceled)". Not even the later plain entry gets written.
    shown(main, PasswordDialogFragment.class).findViewById(R.id.dialogButtonCancel).performClick();
    waitForCompletion(main);
    assertTrue(text(progressView(main), R.id.extract_progress_file).endsWith(" (Canceled)"));
    assertFalse(new File(dest(), "secret.txt").exists());
    assertFalse(new File(dest(), "plain.txt").exists());

    // OK on the finished progress screen returns to the main screen, which is awaited before a
    // second run starts.
    progressView(main).findViewById(R.id.dialogButtonOK).performClick();
    waitUntil(() -> AppTestSupport.mainFragment(main).getView() != null);
    extractWithPassword(main, "secret.txt in s.rar", "secret");
    assertEquals("top secret", read(new File(dest(), "secret.txt")));
    assertEquals("plain", read(new File(dest(), "plain.txt")));
  }

  /**
   * Rar5Writer(null) leaves the headers unencrypted. Only "secret.txt" carries its own password,
   * while the archive also has a comment and a plain entry.
   */
  private File rar5(String name) throws Exception {
    return new Rar5Writer(null).comment("Five").file("secret.txt", "top secret", "secret")
        .file("plain.txt", "plain", null).writeTo(new File(tmp.getRoot(), "in/" + name));
  }

  @Test
  public void aRar5CommentShowsAndItsEncryptedEntryIsAskedForAndWritten() throws Exception {
    File rar = rar5("r5.rar");
    // The first listed entry's flags equal the value RarWriter uses for ENCRYPTED, read straight
    // through RarFile without the UI.
    assertEquals(0x04, ((FileInfoFlags) new RarFile(app(), rar.getPath()).listEntries("").get(0)).flags);
    SimpleUnrarActivity main = openArchive(rar, dest()).get();
    UnrarFragment fragment = AppTestSupport.mainFragment(main);
    waitUntil(() -> fragment.commentView.getText().length() > 0);
    assertEquals("Comment:\nFive", fragment.commentView.getText().toString());

    extractWithPassword(main, "secret.txt in r5.rar", "secret");
    assertEquals("top secret", read(new File(dest(), "secret.txt")));
    assertEquals("plain", read(new File(dest(), "plain.txt")));
    assertEquals("", text(progressView(main), R.id.current_error));
  }

  @Test
  public void aWrongPasswordReportsTheEntryCorruptAndLeavesNothingOfIt() throws Exception {
    SimpleUnrarActivity main = openArchive(rar5("w.rar"), dest()).get();
    // A wrong password still lets the run go on: the entry is reported corrupt and no partial file
    // is left, while the plain entry is written.
    extractWithPassword(main, "secret.txt in w.rar", "wrong");
    assertEquals("secret.txt is corrupt", text(progressView(main), R.id.current_error));
    assertFalse(new File(dest(), "secret.txt").exists());
    assertEquals("plain", read(new File(dest(), "plain.txt")));
  }

  @Test
  public void aHeaderEncryptedArchiveShowsSoAndItsPasswordListsAndExtractsIt() throws Exception {
    // Giving Rar5Writer a password encrypts the headers themselves. Nothing about the entries can
    // be read before the password is entered.
    File rar = new Rar5Writer("secret").file("a.txt", "alpha", null).file("docs/b.txt", "bravo", null)
        .writeTo(new File(tmp.getRoot(), "in/h.rar"));
    SimpleUnrarActivity main = openArchive(rar, dest()).get();
    UnrarFragment fragment = AppTestSupport.mainFragment(main);
    waitUntil(() -> fragment.detailsView.getText().length() > 0);
    // With encrypted headers the details hold only the file name and the encryption line.
    assertEquals("File name: h.rar\nHeaders are encrypted\n", fragment.detailsView.getText().toString());

    fragment.getView().findViewById(R.id.list_button).performClick();
    ArchiveBrowserList browser = Robolectric.buildActivity(ArchiveBrowserList.class,
        shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    // The browser asks for the password as soon as it opens, so the test waits for a dialog that
    // has the password field.
    waitUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.password_text) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("h.rar needs a password.", text(dialog.findViewById(android.R.id.content), R.id.file_name_tv));
    ((EditText) dialog.findViewById(R.id.password_text)).setText("secret");
    dialog.findViewById(R.id.dialogButtonOK).performClick();
    // The "docs" row still appears, derived from the path "docs/b.txt", although the info counts 0
    // folders. The two files total 10 bytes.
    waitUntil(() -> rows(browser).equals(List.of("docs", "a.txt")));
    browser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_show_info));
    String info = text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.rar_info_detail);
    assertTrue(info, info.startsWith("2 files, 0 folders\n") && info.contains("Unpacked size: 10 (10 B)"));

    // The password given to the browser is not reused by extraction, which asks again, naming only
    // the archive.
    extractWithPassword(main, "h.rar", "secret");
    assertEquals("alpha", read(new File(dest(), "a.txt")));
    assertEquals("bravo", read(new File(dest(), "docs/b.txt")));
  }

  @Test
  public void aFileThatIsNoRarShowsAnErrorOnTheProgressScreen() throws Exception {
    // A ".rar" name with plain text inside: opening succeeds, and the failure only shows on the
    // progress screen after extract.
    File junk = new File(tmp.getRoot(), "in/junk.rar");
    junk.getParentFile().mkdirs();
    try (FileWriter writer = new FileWriter(junk)) {
      writer.write("not an archive");
    }
    SimpleUnrarActivity main = openArchive(junk, dest()).get();
    pressExtract(main);
    waitForCompletion(main);
    assertEquals("junk.rar is not a valid archive", text(progressView(main), R.id.current_error));
  }
}
