/*
 * Screen for choosing an archive and a destination, showing the archive's details and starting
 * extraction. The current Archive comes from the file picker (request 1), the search screen (46),
 * a VIEW intent with a file or content URI, or lazily from typed text in loadSourceArchive.
 * loadInfo reads details on a worker thread through InfoLoadRunnable, which posts them back
 * through InfoDisplayRunnable. Extraction first passes a storage-permission check (code 35), and
 * startExtractService then sends path, destination, selection and keep-broken flag to
 * SimpleUnrarService. activity is set in onAttach and cleared in onDetach, which is why most steps
 * check it for null.
 */
package com.seldarex.unrar3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UnrarFragment extends Fragment implements View.OnClickListener,
    View.OnLongClickListener, View.OnTouchListener {
  /**
   * Package-private so CopyUriTask can write the temp file path into it.
   */
  EditText sourceInput;
  EditText destInput;
  private Button browseButton;
  private Button browseDestButton;
  /**
   * Filled from another thread's result by InfoDisplayRunnable; commentView likewise.
   */
  TextView detailsView;
  TextView commentView;
  private Button extractButton;
  private Button listButton;
  private CheckBox brokenCheck;
  /**
   * Set only when the host is a SimpleUnrarActivity and cleared on detach, so async callbacks see
   * null after the fragment leaves.
   */
  SimpleUnrarActivity activity;
  /**
   * The currently loaded archive; request 1 and request 46 close it before replacing it, and
   * CopyUriTask also assigns it.
   */
  Archive archive;

  /**
   * Builds an archive from the typed source only when none is loaded, so text edited after loading
   * is not reread here. A path ending in ".rar" becomes a RarFile and anything else a ZipArchive,
   * e.g. "a.7z" goes to ZipArchive. A failing constructor is only printed and leaves archive null,
   * which callers check.
   */
  private void loadSourceArchive() {
    if (activity != null && archive == null &&
        sourceInput != null && sourceInput.getText().toString().length() > 0) {
      try {
        if (sourceInput.getText().toString().endsWith(".rar")) {
          archive = new RarFile(activity, sourceInput.getText().toString());
        } else {
          archive = new ZipArchive(activity, sourceInput.getText().toString());
        }
        loadInfo();
        // A typed destination overrides the archive's default; an empty field is instead filled
        // with the archive's own destination.
        if (destInput != null && destInput.getText().toString().length() > 0) {
          archive.setDestDir(destInput.getText().toString());
        } else {
          destInput.setText(archive.getDestDir());
          destInput.setSelection(destInput.getText().length());
        }
        if (brokenCheck != null && brokenCheck.isChecked()) {
          // The checkbox value is only set to true here; startExtractService applies the box's
          // state again when the extraction starts.
          archive.setKeepBroken(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (activity != null && sourceInput != null && sourceInput.getText().toString().length() == 0) {
      // Reached with an empty source; a non-empty source with an already loaded archive does
      // nothing.
      Toast.makeText(activity, R.string.select_rar_txt, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Requires a loaded archive. Extras carry command 1 and the archive's path, destination,
   * selected files and keep-broken flag, so every archive setter must run before this call.
   */
  public void startExtractService() {
    if (activity != null) {
      // The box as it stands now, also for an archive loaded before it was ticked.
      if (brokenCheck != null) {
        archive.setKeepBroken(brokenCheck.isChecked());
      }
      Intent serviceIntent = new Intent(activity, SimpleUnrarService.class);
      serviceIntent.putExtra("ARCHIVE_INFO_COMMAND", 1);
      serviceIntent.putExtra("ARCHIVE_INFO_FILE_NAME",
          archive.getArchivePath());
      serviceIntent.putExtra("ARCHIVE_INFO_DEST_NAME",
          archive.getDestDir());
      serviceIntent.putExtra("ARCHIVE_INFO_SELECTED_FILES",
          archive.getSelectedFiles());
      serviceIntent.putExtra("ARCHIVE_INFO_KEEP_BROKEN_NAME",
          archive.isKeepBroken());
      activity.startService(serviceIntent);
    }
  }

  /**
   * Opens the file picker in the parent folder of an existing source file, e.g. "/sdcard/dl/a.rar"
   * opens "/sdcard/dl", otherwise in the home path. Only .rar and .zip are offered, and the choice
   * returns as request 1.
   */
  public void browseSource() {
    if (activity != null) {
      Intent picker = new Intent(activity, FilePickerActivity.class);
      String pathStr = sourceInput.getText().toString();
      if (pathStr != null && pathStr.length() > 0) {
        File path = new File(pathStr);
        if (path.exists()) {
          picker.putExtra("file_path", path.getParentFile().getAbsolutePath());
        } else {
          picker.putExtra("file_path", SettingsActivity.getHomePath(activity));
        }
      } else {
        picker.putExtra("file_path", SettingsActivity.getHomePath(activity));
      }
      ArrayList<String> extensions = new ArrayList<>();
      extensions.add(".rar");
      extensions.add(".zip");
      picker.putExtra("accepted_file_extensions", extensions);
      startActivityForResult(picker, 1);
    }
  }

  /**
   * Opens the picker in directory mode, starting at the typed destination if it exists and at the
   * home path otherwise; the choice returns as request 5.
   */
  public void browseDest() {
    if (activity != null) {
      Intent browse = new Intent(activity, FilePickerActivity.class);
      String destStr = destInput.getText().toString();
      if (destStr != null && destStr.length() > 0) {
        File destDir = new File(destStr);
        if (destDir.exists()) {
          browse.putExtra("file_path", destDir.getAbsolutePath());
        } else {
          browse.putExtra("file_path", SettingsActivity.getHomePath(activity));
        }
      } else {
        browse.putExtra("file_path", SettingsActivity.getHomePath(activity));
      }
      browse.putExtra("pick_directory", 1);
      startActivityForResult(browse, 5);
    }
  }

  /**
   * Acts only when any of the three editing flags is on: it makes the destination read-only and
   * hides the keyboard. Clicks, touches and onPause all call it, so editing enabled by a long
   * press ends at the next interaction.
   */
  public void disableDestEditing() {
    if (activity != null && destInput != null &&
        (destInput.isFocusable() || destInput.isFocusableInTouchMode() || destInput.isClickable())) {
      destInput.setFocusable(false);
      destInput.setFocusableInTouchMode(false);
      destInput.setClickable(false);
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(destInput.getWindowToken(), 0);
    }
  }

  /**
   * Returns "" before the view exists, which callers treat the same as no destination chosen.
   */
  public String getDestPath() {
    return (destInput != null) ? destInput.getText().toString() : "";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.simple_unrar_fragment, container, false);
    view.setOnTouchListener(this);
    sourceInput = (EditText) view.findViewById(R.id.rar_src);
    destInput = (EditText) view.findViewById(R.id.rar_dest);
    destInput.setOnLongClickListener(this);
    browseButton = (Button) view.findViewById(R.id.browse_button);
    browseButton.setOnClickListener(this);
    browseDestButton = (Button) view.findViewById(R.id.browse_dest_button);
    browseDestButton.setOnClickListener(this);
    detailsView = (TextView) view.findViewById(R.id.details_view);
    commentView = (TextView) view.findViewById(R.id.comment_view);
    extractButton = (Button) view.findViewById(R.id.extract_button);
    extractButton.setOnClickListener(this);
    listButton = (Button) view.findViewById(R.id.list_button);
    listButton.setOnClickListener(this);
    brokenCheck = (CheckBox) view.findViewById(R.id.broken_check);
    // Relies on onAttach having set activity before the view is created.
    Intent intent = activity.getIntent();
    if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
      handleIncomingIntent(intent);
      // Clearing the intent stops the same VIEW intent from being handled again when the view is
      // recreated.
      activity.setIntent(null);
    }
    return view;
  }

  /**
   * Skips missing or invalid archives; the data is read on a new thread so the UI thread is not
   * blocked.
   */
  public void loadInfo() {
    if (archive != null && archive.isValid()) {
      Thread infoLoader = new Thread(new InfoLoadRunnable(this), "Getting Info...");
      infoLoader.start();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes: 1 source picker, 5 destination picker, 44 file selection from
    // ArchiveBrowserList, 46 search result.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1) {
        String path = data.getStringExtra("file_path");
        sourceInput.setText(path);
        // The default destination is the folder part of the path, e.g. "/sdcard/dl/a.rar" gives
        // "/sdcard/dl".
        destInput.setText(path.substring(0, path.lastIndexOf('/')));
        destInput.setSelection(destInput.getText().length());
        // A newly picked archive starts with keep-broken unticked.
        brokenCheck.setChecked(false);
        try {
          if (archive != null) {
            // The previous archive is closed before it is replaced, and is not used once closed.
            archive.close();
            archive = null;
          }
          if (path.endsWith(".rar")) {
            archive = new RarFile(activity, path);
          } else {
            archive = new ZipArchive(activity, path);
          }
          loadInfo();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (requestCode == 5) {
        String path = data.getStringExtra("file_path");
        destInput.setText(path);
        destInput.setSelection(destInput.getText().length());
        if (archive != null) {
          archive.setDestDir(path);
        }
      } else if (requestCode == 44) {
        // The browser returns the chosen entry names; loadSourceArchive only builds an archive
        // when none is loaded yet.
        ArrayList<String> files = data.getStringArrayListExtra("selected_files");
        String[] fileNames = files.toArray(new String[files.size()]);
        loadSourceArchive();
        if (activity != null && archive != null) {
          archive.setSelectedFiles(fileNames);
          // Re-applies the typed destination, which may have been edited since the archive was
          // loaded.
          if (getDestPath().length() > 0) {
            archive.setDestDir(getDestPath());
          }
          // Runtime permission checks apply only on API 23 and later; older versions go straight
          // to extraction.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
              ActivityCompat.checkSelfPermission(activity,
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                  PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due, a dialog with PermissionRetryListener asks first, and
            // returning here skips the super call at the end.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              AlertDialog.Builder builder = new AlertDialog.Builder(activity);
              builder.setMessage("You need to give access to external storage.").
                  setPositiveButton(getString(R.string.ok_button), new PermissionRetryListener(this)).
                  setNegativeButton(getString(R.string.cancel_button), null).create().show();
              return;
            }
            ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                35);
          } else {
            startExtractService();
          }
        }
      } else if (requestCode == 46) {
        // Same loading as request 1, but the path comes under extra_archive_name and the
        // keep-broken box is left as it is.
        String path = data.getStringExtra("extra_archive_name");
        sourceInput.setText(path);
        destInput.setText(path.substring(0, path.lastIndexOf('/')));
        destInput.setSelection(destInput.getText().length());
        try {
          if (archive != null) {
            archive.close();
            archive = null;
          }
          if (activity != null && path.endsWith(".rar")) {
            archive = new RarFile(activity, path);
          } else if (activity != null) {
            archive = new ZipArchive(activity, path);
          }
          loadInfo();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // 35 is the code used by every permission request in this screen and in both dialog listeners.
    if (requestCode == 35) {
      // Extraction starts only when exactly one result came back and it is a grant; an empty or
      // denied result shows the toast instead.
      if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startExtractService();
      } else {
        Toast.makeText(activity,
            "Simple Unrar can't write on your external storage. Operation will not continue.",
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // With any other host, activity stays null and each guarded action does nothing.
    if (context instanceof SimpleUnrarActivity) {
      activity = (SimpleUnrarActivity) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the menu callbacks below are not invoked for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.main_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (activity != null) {
      if (item.getItemId() == R.id.menu_search) {
        Intent picker = new Intent(activity, SearchActivity.class);
        picker.putExtra("current_dir", SettingsActivity.getHomePath(activity));
        // Search starts in the home path and returns its pick as request 46; recent and settings
        // return nothing here.
        startActivityForResult(picker, 46);
      } else if (item.getItemId() == R.id.menu_recent) {
        startActivity(new Intent(activity, RecentActivity.class));
      } else if (item.getItemId() == R.id.menu_settings) {
        startActivity(new Intent(activity, SettingsActivity.class));
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDetach() {
    // Cleared so CopyUriTask, InfoLoadRunnable and the click handlers skip work that needs an
    // activity.
    activity = null;
    super.onDetach();
  }

  /**
   * A file URI is loaded directly from its path, a content URI is first copied to a temp file by
   * CopyUriTask, which loads the archive when done, and other schemes are ignored.
   */
  public void handleIncomingIntent(Intent intent) {
    Uri data = intent.getData();
    if (data != null) {
      String scheme = data.getScheme();
      if (scheme.equals("file")) {
        String path = data.getPath();
        sourceInput.setText(path);
        destInput.setText(path.substring(0, path.lastIndexOf('/')));
        destInput.setSelection(destInput.getText().length());
        try {
          if (activity != null && path.endsWith(".rar")) {
            archive = new RarFile(activity, data.getPath());
          } else if (activity != null) {
            archive = new ZipArchive(activity, data.getPath());
          }
          loadInfo();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (scheme.equals("content") && activity != null) {
        CopyUriTask task = new CopyUriTask(this);
        task.execute(data);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Any button click ends destination editing before the action runs.
    disableDestEditing();
    switch (view.getId()) {
      case R.id.browse_button:
        browseSource();
        break;
      case R.id.browse_dest_button:
        browseDest();
        break;
      case R.id.list_button:
        // Builds the archive from typed text if needed; an empty source has already shown a toast
        // there.
        loadSourceArchive();
        if (getDestPath().length() == 0) {
          if (activity != null) {
            Toast.makeText(activity, R.string.select_dest_txt, Toast.LENGTH_SHORT).show();
          }
        } else if (archive == null || archive.isValid()) {
          if (archive != null && activity != null) {
            Intent listIntent = new Intent(activity, ArchiveBrowserList.class);
            listIntent.putExtra("file_name", archive.getArchivePath());
            startActivityForResult(listIntent, 44);
          }
        } else {
          if (activity != null) {
            // A loaded archive that reports invalid is treated as an unsupported format.
            Toast.makeText(activity, R.string.not_supported, Toast.LENGTH_LONG).show();
          }
        }
        break;
      case R.id.extract_button:
        // Same loading and destination checks as the list button, but extraction starts with the
        // archive's current selection.
        loadSourceArchive();
        String dest = getDestPath();
        if (dest.length() == 0) {
          if (activity != null) {
            Toast.makeText(activity, R.string.select_dest_txt, Toast.LENGTH_SHORT).show();
          }
        } else if (archive != null) {
          if (dest.length() > 0) {
            archive.setDestDir(dest);
          }
          if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
              // When no rationale is due, a dialog explains the need and PermissionOkListener
              // requests access; otherwise access is requested at once.
              if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("You need to give access to external storage.").
                    setPositiveButton("OK", new PermissionOkListener(this)).
                    setNegativeButton("Cancel", null).create().show();
              } else {
                ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    35);
              }
            } else {
              startExtractService();
            }
          }
        } else if (activity != null) {
          // Reached when the archive could not be built from the source text.
          Toast.makeText(activity, "Something is wrong. Please reselect the file.", Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  @Override
  public boolean onLongClick(View view) {
    boolean result = true;
    switch (view.getId()) {
      case R.id.rar_dest:
        // With an empty source or destination, the long press is consumed but editing is not
        // toggled.
        if ((sourceInput != null && sourceInput.getText().length() == 0) ||
            (destInput != null && destInput.getText().length() == 0)) {
        } else if (destInput.isFocusable() || destInput.isFocusableInTouchMode() || destInput.isClickable()) {
          destInput.setFocusable(false);
          destInput.setFocusableInTouchMode(false);
          destInput.setClickable(false);
        } else {
          destInput.setFocusable(true);
          destInput.setFocusableInTouchMode(true);
          destInput.setClickable(true);
        }
        break;
      default:
        result = false;
        break;
    }
    // true only for the destination field, so other views keep their normal long-press handling.
    return result;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Touching the root view ends destination editing; returning false leaves the touch
    // unconsumed.
    disableDestEditing();
    return false;
  }

  @Override
  public void onPause() {
    // Ends destination editing and hides the keyboard before the screen is left.
    disableDestEditing();
    super.onPause();
  }
}
