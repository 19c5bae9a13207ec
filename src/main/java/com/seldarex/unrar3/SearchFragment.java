/*
 * Provides a file search form and its result list in one fragment, switching between them by
 * visibility. The search button hides the form, shows the list and calls startSearch, which copies
 * the name, case option, size bounds and subfolder options into fields and runs a SearchTask,
 * built with this fragment, on the folder from the launching intent. Back or the home button
 * either returns from the results to the form, cancelling the task, or finishes the activity.
 * Tapping a result finishes the activity with RESULT_OK and that file's absolute path.
 */
package com.seldarex.unrar3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.io.File;

public class SearchFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
	
	private ImageButton searchButton;
	private EditText searchText;
	private RadioButton searchDirRadio;
	private String currentDir;
	private CheckBox includeSubdirBox;
	private CheckBox subdirBox;
	/**
	 * Package-private, like searchName, minSize, maxSize, the subfolder flags, adapter and
	 * progressBar, so other classes in the package can read them.
	 */
	CheckBox caseInsensitiveBox;
	private EditText sizeGreaterText;
	private EditText sizeSmallerText;
	private Spinner sizeGreaterUnit;
	private Spinner sizeSmallerUnit;
	String searchName;
	private ScrollView searchScroll;
	private ListView fileList;
	FileListAdapter adapter;
	private SearchTask searchTask;
	private boolean caseSensitive;
	/**
	 * Byte limits, where -1 means that bound is not set.
	 */
	long minSize;
	long maxSize;
	boolean searchSubdirs;
    boolean includeSubdirs;
	ProgressBar progressBar;
	
	public SearchFragment() {
	
	}
	
	private void startSearch() {
        // With empty search text nothing starts, though onClick has already swapped the form for
        // the list.
        if (searchText.getText().toString().length()>0) {
        	File rootDir=new File(searchDirRadio.getText().toString());
        	searchName=searchText.getText().toString();
        	caseSensitive=!caseInsensitiveBox.isChecked();
        	if (!caseSensitive) {
        		//Searched name is compared with file name converted to lower case.
        		//So we must lower case the searchName too to make a case insensitive comparison.
        		searchName = searchName.toLowerCase();
        	}
        	// Spinner position 0 keeps bytes, and positions 1, 2 and 3 multiply by 1024, 1024² and
        	// 1024³. Example: 5 at position 2 gives 5 × 1048576 = 5242880 bytes. Text that
        	// parseLong rejects, such as 1.5, leaves the bound at -1.
        	minSize=-1;
        	if (sizeGreaterText.getText().toString().length()>0) {
        		try {
        			minSize=Long.parseLong(sizeGreaterText.getText().toString());
        			int pos = sizeGreaterUnit.getSelectedItemPosition();
        			if (pos==1) {
        				minSize*=1024;
        			} else if (pos==2) {
        				minSize*=1024*1024;
        			} else if (pos==3) {
        				// 1024*1024*1024 is 1073741824, which still fits in an int before it
        				// widens for the long multiply.
        				minSize*=1024*1024*1024;
        			}
        		} catch (Exception e) {
        			minSize=-1;
        			e.printStackTrace();
        		}
        	}
        	// Parsed the same way as the lower bound.
        	maxSize=-1;
        	if (sizeSmallerText.getText().toString().length()>0) {
        		try {
        			maxSize=Long.parseLong(sizeSmallerText.getText().toString());
        			int pos = sizeSmallerUnit.getSelectedItemPosition();
        			if (pos==1) {
        				maxSize*=1024;
        			} else if (pos==2) {
        				maxSize*=1024*1024;
        			} else if (pos==3) {
        				maxSize*=1024*1024*1024;
        			}
        		} catch (Exception e) {
        			maxSize=-1;
        			e.printStackTrace();
        		}
        	}
        	searchSubdirs=subdirBox.isChecked();
        	includeSubdirs=includeSubdirBox.isChecked();
        	searchTask = new SearchTask(this);
        	searchTask.execute(new File[]{rootDir});
		}      
    }
    
    private void handleBack() {
        // A hidden form means results are showing, the only state that Back handles inside the
        // fragment.
        if (searchScroll.getVisibility()==View.GONE) {
        	// Stops the search in progress before the form returns and the results are cleared.
        	if (searchTask!=null) searchTask.cancel(false);
        	searchScroll.setVisibility(View.VISIBLE);
        	fileList.setVisibility(View.GONE);
        	adapter.clear();        
        } else {
        	getActivity().finish();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result=inflater.inflate(R.layout.fragment_search_layout, container, false);
		return result;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Needed for the fragment to receive onOptionsItemSelected, which handles the home button.
    	setHasOptionsMenu(true);
    	super.onCreate(savedInstanceState);
    }

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		searchText=(EditText)getView().findViewById(R.id.search_txt);
        searchButton=(ImageButton)getView().findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        searchDirRadio=(RadioButton)getView().findViewById(R.id.search_dir);
        // The folder to search comes from the launching intent's current_dir extra and becomes the
        // radio button's label, which startSearch reads back.
        currentDir=getActivity().getIntent().getStringExtra("current_dir");
        searchDirRadio.setText(currentDir);
        includeSubdirBox=(CheckBox)getView().findViewById(R.id.include_subdir);
        subdirBox=(CheckBox)getView().findViewById(R.id.search_subdir);
        caseInsensitiveBox=(CheckBox)getView().findViewById(R.id.case_insensitive);
        sizeGreaterText=(EditText)getView().findViewById(R.id.size_greater);
        sizeGreaterUnit=(Spinner)getView().findViewById(R.id.size_greater_spinner);
        sizeSmallerText=(EditText)getView().findViewById(R.id.size_smaller);
        sizeSmallerUnit=(Spinner)getView().findViewById(R.id.size_smaller_spinner);
        progressBar=(ProgressBar)getView().findViewById(R.id.listing_progress);
        searchScroll=(ScrollView)getView().findViewById(R.id.search_scroll);
        fileList=(ListView)getView().findViewById(R.id.list_file_list);
        adapter = new FileListAdapter(getActivity());
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);
        if (adapter.getCount()>0) {
        	searchScroll.setVisibility(View.GONE);
        	fileList.setVisibility(View.VISIBLE);
        }
	}

    public boolean handleKeyDown(int keyCode, KeyEvent e) {
    	switch (e.getKeyCode()) {
    	// Back is always consumed here, so the activity's default handling is skipped and
    	// handleBack decides.
    	case KeyEvent.KEYCODE_BACK:
    		handleBack();
    		return true;
    	}
    	return false;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	handleBack();
        	return true;        	
        } 
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.search_button:
    		searchScroll.setVisibility(View.GONE);
    		fileList.setVisibility(View.VISIBLE);
    		startSearch();
    		break;
    	}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		File file=adapter.getFile(position);
		Intent returnIntent = new Intent();
		// The result carries the tapped file's absolute path under extra_archive_name for
		// whichever activity started this one for a result.
		returnIntent.putExtra("extra_archive_name", file.getAbsolutePath());
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
	}

}
