/*
 * Lets the user browse inside one RAR archive and pick entries to extract. onCreate opens the
 * archive named by the "file_name" extra, registers this activity as its progress listener and
 * callback, and starts listing it on a background thread. The listing callbacks post progress bar
 * changes back to the UI thread. currentPath tracks the folder inside the archive: clicking a
 * directory entry appends a segment, Back removes one, and each change starts another background
 * listing. The extract button returns the checked entries as full paths in the "selected_files"
 * extra with RESULT_OK.
 */
package com.seldarex.unrar3;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ArchiveBrowserList extends AppCompatActivity
implements View.OnClickListener, AdapterView.OnItemClickListener, PickListener, ArchiveCallback
{
	private ListView listView;

	private LinearLayout selectionBar;
	
	private Button extractButton;

	private TextView currentDirView;
	/**
	 * Folder inside the archive, relative to its root: empty at the root, with segments joined by
	 * "/" and no leading or trailing slash.
	 */
	String currentPath;
	Archive archive;

	ArchiveBrowserAdapter adapter;
	ArrayList pathHistory;
	ProgressBar progressBar;

	/**
	 * Set by onPicked and null until then; while it is null the info menu item does nothing.
	 */
	private ArchiveInfo archiveInfo;

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.extract_selected_button){
			// Only entries whose checked flag is set are returned. A trailing "/" is added when
			// directory is set, the same flag onItemClick uses to step into a folder.
			ArrayList<String> selectedFiles = new ArrayList<String>();
			for(int i = 0; i < adapter.getCount(); i++){
				FileInfoFlags it = (FileInfoFlags) adapter.getItem(i);
				if(it.checked){
					// Example: currentPath "docs" with folder entry "sub" gives "docs/sub/", and
					// with file "a.txt" gives "docs/a.txt".
					selectedFiles.add(currentPath + "/" + it.name + (it.directory?"/":""));
				}
			}
			Intent result = new Intent();
			result.putStringArrayListExtra("selected_files", selectedFiles);
			// The list goes back to the caller as the activity's result, then the screen closes.
			this.setResult(RESULT_OK, result);
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(SettingsActivity.getThemeResId(this));
		super.onCreate(savedInstanceState);
		
		SettingsActivity.applyLanguage(this);

		this.setContentView(R.layout.archive_browser_layout);

		this.setTitle(R.string.archive_browser);

		((SimpleUnrarApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		extractButton = (Button) findViewById(R.id.extract_selected_button);
		extractButton.setOnClickListener(this);
		selectionBar = (LinearLayout) findViewById(R.id.show_selection_extract);

		progressBar = (ProgressBar) findViewById(R.id.browse_progress);
		currentDirView = (TextView) findViewById(R.id.current_dir);
		currentPath = "";

		pathHistory = new ArrayList();

		adapter = new ArchiveBrowserAdapter(this);
		listView.setAdapter(this.adapter);


		Intent intent = this.getIntent();

		try {
			String filePath = intent.getStringExtra("file_name");

			// The activity is both progress listener and callback, so listing start, listing end,
			// errors and password requests come back to its methods below.
			archive = new RarFile(this, filePath);
			archive.setProgressListener(this);
			archive.setCallback(this);

			currentDirView.setText(archive.getFileName());

			// Listing runs on its own thread so the UI thread is not held while the archive is
			// read.
			Thread refreshThread = new Thread(new LoadArchiveRunnable(this), "Listing file...");
			refreshThread.start();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.archive_browser_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position, long id) {
		FileInfoFlags it = (FileInfoFlags) adapter.getItem(position);
		// Only entries with directory set are entered; for others a click does nothing here.
		if(it.directory){	
			// At the root no separator is added: "" plus "docs" gives "docs", then "docs" plus
			// "sub" gives "docs/sub".
			if(currentPath.length() != 0)
				currentPath = currentPath + "/" + it.name;
			else
				currentPath = currentPath + it.name;
			currentDirView.setText(archive.getFileName() + "/" + currentPath);
			Thread refreshThread = new Thread(new RefreshListRunnable(this), "Listing file...");
			refreshThread.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Inside a folder, Back pops the last path segment: "docs/sub" becomes "docs", and "docs",
		// having no slash, becomes the root. At the root, Back falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentPath.length() != 0) {
			int index = currentPath.lastIndexOf('/');
			if(index != -1){
				currentPath = currentPath.substring(0, index);

			}else{
				currentPath = "";
			}
			currentDirView.setText(archive.getFileName() + "/" + currentPath);
			Thread refreshThread = new Thread(new ReloadListRunnable(this), "Listing file...");
			refreshThread.start();
			// Returning true marks the key as handled, so the activity stays open.
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_show_info){
			if(archiveInfo != null){
				// custom dialog
				final Dialog dialog = new Dialog(this);
				dialog.setTitle(R.string.rar_info_dlg_title);
				dialog.setContentView(R.layout.rar_detail_info_layout);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

				// set the custom dialog components
				Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				okButton.setOnClickListener(new DismissListener(this, dialog));

				ProgressBar compRatio = (ProgressBar) dialog.findViewById(R.id.comp_ratio);
				TextView compRatioText = (TextView) dialog.findViewById(R.id.comp_ratio_text);
				TextView detailInfo = (TextView) dialog.findViewById(R.id.rar_info_detail);

				// compressionRatio is used directly as the bar's progress and is also printed as a
				// percentage.
				compRatio.setProgress(archiveInfo.compressionRatio);
				compRatioText.setText(getString(R.string.compress_ratio)+archiveInfo.compressionRatio+"%");
				// Each size is shown twice: first as digits grouped in the US locale, then in the
				// FormatUtils form in brackets.
				detailInfo.setText(getString(R.string.total_files, archiveInfo.fileCount, archiveInfo.folderCount) + "\n" + 
						getString(R.string.packed_size) + NumberFormat.getNumberInstance(Locale.US).format(archiveInfo.packedSize) + " (" + FormatUtils.formatSize(archiveInfo.packedSize) + ")\n" +
						getString(R.string.unpacked_size) + NumberFormat.getNumberInstance(Locale.US).format(archiveInfo.unpackedSize) + " (" + FormatUtils.formatSize(archiveInfo.unpackedSize) + ")");

				dialog.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTotalProgress(ArchiveEntry archiveEntry) {
		
		return false;
	}

	/**
	 * Builds a password dialog for the archive; the text names the entry when fileName is given,
	 * and only the archive file otherwise.
	 */
	public void showPasswordDialog(String fileName)
	{
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(R.string.enter_password_txt);
		dialog.setContentView(R.layout.password_dialog_layout);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		// Not cancelable, so Back and taps outside the dialog do not close it.
		dialog.setCancelable(false);

		TextView fileNameTV = (TextView) dialog.findViewById(R.id.file_name_tv);
		if(fileName != null)
			fileNameTV.setText(getString(R.string.need_password_text, fileName, new File(archive.getArchivePath()).getName()));
		else
			fileNameTV.setText(getString(R.string.need_password_text2, new File(archive.getArchivePath()).getName()));

		EditText passwordText = (EditText) dialog.findViewById(R.id.password_text);

		CheckBox showPasswordCB = (CheckBox) dialog.findViewById(R.id.show_password);
		showPasswordCB.setOnCheckedChangeListener(new PasswordVisibilityListener(this, passwordText));

		Button okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(new ConfirmPathListener(this, passwordText, dialog));

		Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		cancelButton.setOnClickListener(new CancelPathListener(this, dialog));

		dialog.show();

	}

	public void toggleSelectionBar(){
		// The bar is hidden when nothing is selected, and shown otherwise.
		if(!adapter.hasSelection()){
			// here we only hide the selection bar
			selectionBar.setVisibility(View.GONE);
		}else{
			selectionBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPicked(ArchiveInfo info) {
		this.archiveInfo = info;
	}

	@Override
	public void onExtractStart() {
	}

	@Override
	public void onListingEnd() {
		// Posted through runOnUiThread so the view is changed on the UI thread, whichever thread
		// calls this.
		runOnUiThread(new HideProgressRunnable(this));
	}

	@Override
	public void onListingStart() {
		// The progress bar shows while the entries are read, and hides when they have been.
		runOnUiThread(new ShowProgressRunnable(this));
	}

	@Override
	public String requestPassword(String fileName) {
		// The dialog is posted to the UI thread and null is returned at once, without waiting for
		// the user's answer.
		runOnUiThread(new SetPathRunnable(this, fileName));
		return null;
	}

	@Override
	public void onFinished(boolean cancelled, long duration) {}

	@Override
	public boolean onFileProgress(String entryName, int percent) { return false; }

	@Override
	public String requestVolume(String fileName) { return null; }

	@Override
	public void onErrorMessage(String message, int errorCount) { runOnUiThread(new ShowToastRunnable(this,message)); }

	@Override
	public boolean confirmOverwrite(String entryName) { return false; }
	
	@Override
    public void onStart() {
        super.onStart();
        // Start and stop of this screen are reported to Google Analytics in pairs, through onStart
        // and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
    public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
