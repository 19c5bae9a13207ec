package com.seldarex.unrar3;

import static com.seldarex.unrar3.AppTestSupport.app;
import static com.seldarex.unrar3.AppTestSupport.waitUntil;
import static com.seldarex.unrar3.AppTestSupport.writeZip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File home;

  @Before
  public void setUp() throws Exception {
    home = tmp.newFolder("home");
    // commit writes the value before the activities read it; the browse test checks that the
    // picker starts from this path.
    PreferenceManager.getDefaultSharedPreferences(app()).edit()
        .putString("default_home_path", home.getPath()).commit();
    shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    AppTestSupport.bindService();
  }

  /**
   * Builds each row through the adapter instead of reading the list's children, so rows are read
   * whether or not they were laid out, and collects their labels in order.
   */
  private static List<String> shownNames(FilePickerActivity picker) {
    ListView list = (ListView) picker.findViewById(R.id.list_view);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      names.add(((TextView) row.findViewById(R.id.file_picker_text)).getText().toString());
    }
    return names;
  }

  private static void clickRow(FilePickerActivity picker, String name) {
    ListView list = (ListView) picker.findViewById(R.id.list_view);
    int position = shownNames(picker).indexOf(name);
    // Fires the list's item click listener as a tap would, with the row's position also passed as
    // its id.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  @Test
  public void browsePicksASourceAndItsFolderBecomesTheDestination() throws Exception {
    File zip = writeZip(new File(home, "sub/t.zip"), "a.txt", "ay");
    new File(home, "sub/notes.txt").createNewFile();
    // notes.txt sits beside the two archives and does not appear in the listing checked below,
    // while b.rar and t.zip do.
    new File(home, "sub/b.rar").createNewFile();
    SimpleUnrarActivity main = AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get();
    UnrarFragment fragment = AppTestSupport.mainFragment(main);
    fragment.getView().findViewById(R.id.browse_button).performClick();

    Intent browse = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(home.getPath(), browse.getStringExtra("file_path"));
    FilePickerActivity picker =
        Robolectric.buildActivity(FilePickerActivity.class, browse).setup().get();
    // The home folder shows only the parent entry and sub. Inside sub, the listing holds the
    // archives but not notes.txt.
    assertEquals(List.of("..", "sub"), shownNames(picker));
    clickRow(picker, "sub");
    assertEquals(List.of("..", "b.rar", "t.zip"), shownNames(picker));
    // Going up from sub lands back in home, which the current_dir label shows.
    clickRow(picker, "..");
    assertEquals(home.getPath(), ((TextView) picker.findViewById(R.id.current_dir)).getText());
    clickRow(picker, "sub");
    // Clicking an archive ends the picker at once with that file as its result.
    clickRow(picker, "t.zip");

    assertTrue(picker.isFinishing());
    // Hands the picker's result intent to the main activity, as the system would deliver it.
    shadowOf(main).receiveResult(browse, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertEquals(zip.getPath(), fragment.sourceInput.getText().toString());
    // The destination defaults to the chosen archive's own folder.
    assertEquals(zip.getParent(), fragment.destInput.getText().toString());

    fragment.getView().findViewById(R.id.broken_check).performClick();
    // Drops the services started so far, including the one the binding counted, so the next
    // started service is the one Extract starts.
    shadowOf(app()).clearStartedServices();
    shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    fragment.getView().findViewById(R.id.extract_button).performClick();
    // The ticked broken-files box travels to the service as this boolean extra.
    assertTrue(shadowOf(app()).getNextStartedService()
        .getBooleanExtra("ARCHIVE_INFO_KEEP_BROKEN_NAME", false));
  }

  @Test
  public void aDeniedStorageAccessIsNotAskedForAgainOnEachResume() {
    shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    ActivityController<FilePickerActivity> controller =
        Robolectric.buildActivity(FilePickerActivity.class);
    // Set before setup, so the picker already sees that a rationale should be shown when it first
    // checks read access.
    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.READ_EXTERNAL_STORAGE, true);
    controller.setup();
    ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
    // The picker asks for read access with request code 145.
    assertEquals(145, asked.requestCode);

    // Delivers the denial as the system would.
    controller.get().onRequestPermissionsResult(145,
        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_DENIED});
    controller.pause().resume();
    // The same request object as before means the pause and resume asked for nothing new.
    assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
  }

  @Test
  public void theFolderPickerReturnsItsFolderAndCreatesNewOnes() throws Exception {
    new File(home, "old").mkdir();
    SimpleUnrarActivity main = AppTestSupport.startMain(new Intent(Intent.ACTION_MAIN)).get();
    UnrarFragment fragment = AppTestSupport.mainFragment(main);
    fragment.getView().findViewById(R.id.browse_dest_button).performClick();
    Intent browse = shadowOf(main).getNextStartedActivityForResult().intent;
    // The destination browse asks the picker for folders by setting pick_directory to 1.
    assertEquals(1, browse.getIntExtra("pick_directory", 0));
    FilePickerActivity picker =
        Robolectric.buildActivity(FilePickerActivity.class, browse).setup().get();
    // The create-folder item is shown only in this folder mode.
    assertTrue(shadowOf(picker).getOptionsMenu().findItem(R.id.menu_create_folder).isVisible());

    picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_folder));
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.dir_name)).setText("old");
    // An existing name keeps the dialog open and shows the folder-exists message in it.
    dialog.findViewById(R.id.dialogButtonOK).performClick();
    assertEquals(app().getString(R.string.error_msg_dir_exists),
        ((TextView) dialog.findViewById(R.id.message)).getText().toString());

    picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_folder));
    dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.dir_name)).setText("fresh");
    // A new name creates the folder on disk and adds it to the listing.
    dialog.findViewById(R.id.dialogButtonOK).performClick();
    assertTrue(new File(home, "fresh").isDirectory());
    assertTrue(shownNames(picker).contains("fresh"));

    clickRow(picker, "fresh");
    // After opening fresh, OK returns the folder being shown.
    picker.findViewById(R.id.dialogButtonOK).performClick();
    shadowOf(main).receiveResult(browse, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertEquals(new File(home, "fresh").getPath(), fragment.destInput.getText().toString());
  }

  /** Serves files of the test's folder under content:// as another app's provider would. */
  public static class ArchiveProvider extends ContentProvider {
    /**
     * Static, so the test can set the served file and its type before Robolectric creates the
     * provider. A null type makes getType report no MIME type.
     */
    static File served;
    static String type = "application/zip";

    public boolean onCreate() { return true; }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    @Override
    public String getType(Uri uri) {
      return type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Every URI serves the same file, read-only.
      return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
    }
  }

  @Test
  public void anArchiveFromAnotherAppOpensAndAContentOneIsCopiedToTheTempFolder() throws Exception {
    File zip = writeZip(new File(home, "t.zip"), "a.txt", "ay");
    SimpleUnrarActivity byFile = AppTestSupport.startMain(
        new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip))).get();
    // A file URI is used in place, and the destination becomes its folder.
    assertEquals(zip.getPath(), AppTestSupport.mainFragment(byFile).sourceInput.getText().toString());
    assertEquals(home.getPath(), AppTestSupport.mainFragment(byFile).destInput.getText().toString());

    ArchiveProvider.served = zip;
    // Registers the provider under the authority used by the content URIs below.
    Robolectric.setupContentProvider(ArchiveProvider.class, "other.app.files");
    ActivityController<SimpleUnrarActivity> byContent = AppTestSupport.startMain(
        new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.app.files/t.zip")));
    UnrarFragment fragment = AppTestSupport.mainFragment(byContent.get());
    // The copy arrives asynchronously, so the test idles the main looper until the source field is
    // filled.
    waitUntil(() -> fragment.sourceInput.getText().length() > 0);
    File copy = new File(fragment.sourceInput.getText().toString());
    assertEquals(new File(FormatUtils.getTempDirPath(app())).getPath(), copy.getParent());
    assertTrue(copy.getName().endsWith(".zip"));
    assertEquals("", fragment.destInput.getText().toString());
    // The copy lies in the app's temp folder, keeps the .zip ending and has the original's length.
    // The destination is left empty because the copy has no folder of the user's.
    assertEquals(zip.length(), copy.length());

    // Destroying the activity deletes the copy, possibly after further main-looper work, hence the
    // wait.
    byContent.pause().stop().destroy();
    waitUntil(() -> !copy.exists());
    assertFalse(copy.exists());

    // With no MIME type reported, the copy still gets the .zip ending and is opened as a
    // ZipArchive.
    ArchiveProvider.type = null;
    UnrarFragment untyped = AppTestSupport.mainFragment(AppTestSupport.startMain(
        new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.app.files/t.zip"))).get());
    waitUntil(() -> untyped.sourceInput.getText().length() > 0);
    assertTrue(untyped.sourceInput.getText().toString().endsWith(".zip"));
    assertTrue(untyped.archive instanceof ZipArchive);
  }
}
