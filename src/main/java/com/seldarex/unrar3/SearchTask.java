/*
 * Background search that walks a folder tree from the first given directory and adds matching
 * files to the fragment's result list. The walk runs on a worker thread and hands each match to
 * publishProgress; onProgressUpdate runs on the UI thread and feeds the adapter. Search options
 * are read live from the fragment: name text, case option, size bounds, and whether to match or
 * descend into subfolders. The progress bar shows in onPreExecute and hides on finish or cancel.
 */
package com.seldarex.unrar3;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;

/**
 * AsyncTask that performs the actual file search with filters
 */
class SearchTask extends AsyncTask {
    final SearchFragment fragment;
    /**
     * Built for ".rar", which SearchFilter widens with ".zip".
     */
    SearchFilter filter;

    public SearchTask(SearchFragment fragment) {
        this.fragment = fragment;
        filter = new SearchFilter(fragment, ".rar");
    }

    @Override
    protected Object doInBackground(Object[] obj) {
        return searchInBackground((File[]) obj);
    }

    @Override
    protected void onProgressUpdate(Object[] obj) {
        reportResult((File[]) obj);
    }

    @Override
    protected void onCancelled(Object obj) {
        hideProgress((Boolean) obj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        finishSearch((Boolean) obj);
    }

    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    private void scanDirectory(File dir) {
        // Checked once per directory, so a cancel stops the walk at the next folder entered.
        if (isCancelled()) {
            return;
        }
        // listFiles returns null for unreadable folders or I/O errors; such folders are skipped.
        File[] matches = dir.listFiles(filter);
        if (matches != null) {
            for (File f : matches) {
                if (f.isDirectory()) {
                    if (fragment.includeSubdirs) {
                        String name = f.getName();
                        if (fragment.caseInsensitiveBox.isChecked()) {
                            name = name.toLowerCase();
                        }
                        // Only the candidate name is lower-cased here; searchName is compared as
                        // the fragment holds it.
                        if (name.contains(fragment.searchName)) {
                            publishProgress(new File[] { f });
                        }
                    }
                    if (fragment.searchSubdirs) {
                        scanDirectory(f);
                    }
                } else if (f.isFile()) {
                    String name = f.getName();
                    if (fragment.caseInsensitiveBox.isChecked()) {
                        name = name.toLowerCase();
                    }
                    if (name.contains(fragment.searchName)) {
                        // A bound of zero or less is off; example: minSize 1000 with maxSize 0
                        // keeps any file of at least 1000 bytes.
                        if ((fragment.minSize <= 0 || f.length() >= fragment.minSize) && (fragment.maxSize <= 0 || f.length() <= fragment.maxSize)) {
                            publishProgress(new File[] { f });
                        }
                    }
                }
            }
        }
    }

    protected Boolean searchInBackground(File[] params) {
        scanDirectory(params[0]);
        return true;
    }

    protected void reportResult(File[] params) {
        // Only non-null entries that are regular files are added to the adapter.
        if (params[0] == null || !params[0].isFile()) {
            return;
        }
        fragment.adapter.addFile(params[0]);
    }

    protected void finishSearch(Boolean result) {
        fragment.progressBar.setVisibility(View.GONE);
        Logger.log("Search Done.");
    }

    /**
     * Called on cancel; the result argument is not read.
     */
    protected void hideProgress(Boolean result) {
        fragment.progressBar.setVisibility(View.GONE);
    }
}
