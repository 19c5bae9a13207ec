/*
 * Lists recent items from RecentItemsDatabase and, on a tap, asks another app to open that item's
 * destination folder; if no app takes the request, a yes/no dialog reports it.
 */
package com.seldarex.unrar3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

public class RecentActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private ListView recentList;
	private RecentAdapter recentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the window and views are
		// created.
		setTheme(SettingsActivity.getThemeResId(this));
		super.onCreate(savedInstanceState);
		SettingsActivity.applyLanguage(this);
		setContentView(R.layout.recent_activity);
		setTitle(R.string.activity_recent);
		recentList = (ListView)findViewById(R.id.recent_list);
		recentAdapter = new RecentAdapter(this);
		recentList.setAdapter(recentAdapter);
		recentList.setOnItemClickListener(this);
		RecentItemsDatabase recentsDB = new RecentItemsDatabase(this);
		recentAdapter.setItems(recentsDB.queryRecent(10));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The adapter holds RecentItem objects, so the tapped row is cast back to read its
		// destination.
		RecentItem recentItem = (RecentItem)parent.getItemAtPosition(position);
		try{
			// Implicit intent carrying the folder as a file URI; startActivity throws
			// ActivityNotFoundException when no installed app handles this action with the default
			// category.
			final Intent filemanager = new Intent("com.seldarex.arcfilemanager.OPEN_FOLDER");
			filemanager.addCategory(Intent.CATEGORY_DEFAULT);
			final File rootDir=new File(recentItem.getDestination());
			filemanager.setData(Uri.fromFile(rootDir));
			startActivity(filemanager);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.error_txt)
					.setMessage(R.string.arc_not_installed)
					.setPositiveButton(R.string.choice_yes, new PositiveClickListener(this))
					.setNegativeButton(R.string.choice_no, new NoOpClickListener(this))
					.show();
		}
	}
}
