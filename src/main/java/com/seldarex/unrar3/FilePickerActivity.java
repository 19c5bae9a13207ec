/*
 * Lets the user walk the device's folders and pick a file, or a folder when the "pick_directory"
 * extra is set, returning its absolute path in the "file_path" extra with RESULT_OK. The start
 * folder, the hidden-file display and the extension filter come from intent extras read in
 * onCreate. refreshList rebuilds fileList for currentDir. It runs on each resume once storage read
 * access is held, after a granted permission request, and whenever the user moves up or into a
 * folder. When the folder has a parent, a marker entry at position 0 stands for going up.
 */
package com.seldarex.unrar3;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerActivity extends AppCompatActivity implements
View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	private Button okButton;
	private Button cancelButton;
	private TextView currentDirView;
	protected File currentDir;
	/**
	 * Empty unless the "accepted_file_extensions" extra is given; it is passed to ExtensionFilter
	 * on every refresh.
	 */
	protected String[] acceptedExtensions;
	protected boolean showHidden = false;
	protected ArrayList fileList;
	protected FilePickerAdapter fileAdapter;
	/**
	 * Set when the permission result is a refusal; nothing in this class clears it again.
	 */
	private boolean permissionDenied;

	/**
	 * Simply refreshes the current directory.
	 */
	protected void refreshList() {
		this.currentDirView.setText(currentDir.getAbsolutePath());

		fileList.clear();
		ExtensionFilter filter = new ExtensionFilter(this, acceptedExtensions);
		// listFiles returns null when currentDir is not a readable directory; the list then holds
		// only the up marker, if there is one.
		File[] files = currentDir.listFiles(filter);
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (!file.isHidden() || this.showHidden) {
					fileList.add(file);
				}
			}
			// Sorting runs before the up marker is added, so that the marker stays first.
			Collections.sort(fileList, new FileNameComparator(this));
		}
		
		if (currentDir.getParent() != null) {
			// The marker is only a placeholder at index 0. onItemClick treats position 0 as going
			// up under the same getParent test, so the two checks must stay in step.
			this.fileList.add(0, new File("|^"));
		}
		this.fileAdapter.notifyDataSetChanged();
	}

	public void showCreateFolderDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.new_directory_layout);
		dialog.setTitle(R.string.enter_folder_name);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		// Not cancelable, so Back and taps outside the dialog leave it open.
		dialog.setCancelable(false);

		final EditText fileName = (EditText) dialog.findViewById(R.id.dir_name);
		final TextView message = (TextView) dialog.findViewById(R.id.message);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		cancelButton.setOnClickListener(new DismissDialogListener(this, dialog));
		final Button createButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		createButton.setOnClickListener(new CreateFolderListener(this, fileName, dialog, message, createButton, cancelButton));

		dialog.show();

	}

	@Override
	public void onClick(View arg0) {
		if(arg0.getId() == R.id.dialogButtonOK)
		{
			Intent result = new Intent();
			// OK returns the folder being shown, not a clicked file.
			result.putExtra("file_path", this.currentDir.getAbsolutePath());
			this.setResult(RESULT_OK, result);
			this.finish();
		}else if(arg0.getId() == R.id.dialogButtonCancel)
		{
			this.finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(SettingsActivity.getThemeResId(this));
		super.onCreate(savedInstanceState);
		
		SettingsActivity.applyLanguage(this);
		
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated by hand so an empty-state view can be inserted beside the list
		// below.
		View v1 = mInflater.inflate(R.layout.file_picker_empty_view, null);
		
		this.setContentView(v1);

		this.setTitle(R.string.file_picker);

		((SimpleUnrarApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		currentDirView = (TextView) this.findViewById(R.id.current_dir);
		listView = (ListView) this.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		View empty = mInflater.inflate(R.layout.picker_no_item, null);
		ViewGroup listParent = (ViewGroup) listView.getParent();
		// The empty view goes right after the list in the same parent, so setEmptyView can swap
		// the two when fileList is empty.
		listParent.addView(empty, listParent.indexOfChild(listView) + 1);
		listView.setEmptyView(empty);

		// The home path from settings is the default start folder; a "file_path" extra replaces
		// it.
		currentDir = new File(SettingsActivity.getHomePath(this));
		fileList = new ArrayList();
		fileAdapter = new FilePickerAdapter(this, this.fileList);
		listView.setAdapter(this.fileAdapter);

		acceptedExtensions = new String[]{};
		Intent intent = this.getIntent();

		if (intent.hasExtra("file_path")) {
			currentDir = new File(intent.getStringExtra("file_path"));
		}

		if (intent.hasExtra("show_hidden_files")) {
			this.showHidden = intent.getBooleanExtra("show_hidden_files", false);
		}

		if (intent.hasExtra("accepted_file_extensions")) {
			ArrayList<String> extensionList = intent.getStringArrayListExtra("accepted_file_extensions");
			acceptedExtensions = (String[]) extensionList.toArray(new String[extensionList.size()]);
		}

		this.okButton = (Button) this.findViewById(R.id.dialogButtonOK);
		this.okButton.setOnClickListener(this);
		this.cancelButton = (Button) this.findViewById(R.id.dialogButtonCancel);
		this.cancelButton.setOnClickListener(this);

		// Both branches show the picker area. Without "pick_directory" the OK button is hidden, so
		// a result comes only from tapping a file.
		if (intent.hasExtra("pick_directory")) {
			this.findViewById(R.id.file_picker_directory).setVisibility(View.VISIBLE);
			this.setTitle(R.string.select_dir_txt);
		}
		else{
			this.findViewById(R.id.file_picker_directory).setVisibility(View.VISIBLE);
			this.okButton.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.file_picker_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position, long id) {
		// Example: in /sdcard/Music, position 0 is the marker and moves to /sdcard; at a root with
		// no parent, position 0 is a real entry.
		if(position == 0 && currentDir.getParent() != null)
		{
			currentDir = currentDir.getParentFile();
			this.refreshList();
		}else
		{
			File file = (File) listView.getItemAtPosition(position);
			// A file ends the picker with its path; anything else is entered as the new current
			// folder.
			if (file.isFile()) {
				Intent result = new Intent();
				result.putExtra("file_path", file.getAbsolutePath());
				this.setResult(RESULT_OK, result);
				this.finish();
			} else {
				currentDir = file;
				this.refreshList();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back climbs one folder at a time until the root, where the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentDir.getParent() != null) {
			this.currentDir = currentDir.getParentFile();
			this.refreshList();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_create_folder){
			//create new folder
			this.showCreateFolderDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Creating a folder is offered only in folder-pick mode.
		if(!this.getIntent().hasExtra("pick_directory")){
			menu.findItem(R.id.menu_create_folder).setVisible(false);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// 145 is the request code passed to requestPermissions in onResume.
		case 145: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1 
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				refreshList();
			} else {
				// permission denied
				permissionDenied = true;
				Toast.makeText(this, "Simple Unrar can't read from external storage.", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On Android 6.0 and later without read access the list is not refreshed; otherwise it is
		// rebuilt on every resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// this is for 6.0+. After a denial this screen does not ask again, or each resume after
			// the prompt closes would bring the prompt back.
			if(permissionDenied){
				return;
			}
			// When the system reports no rationale to show, an explanation dialog appears and its
			// OK is handled by StoragePermissionListener; otherwise the permission is requested
			// directly with code 145.
			if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
				new AlertDialog.Builder(this)
				.setMessage("You need to give access to external storage.")
				.setPositiveButton("OK", new StoragePermissionListener(this))
				.setNegativeButton("Cancel", null)
				.create()
				.show();
			}else
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},145);
		}else{
			refreshList();
		}

	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Google Analytics gets this screen's start and stop from onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
    public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
