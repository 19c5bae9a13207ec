/*
 * Copies a content URI into a timestamped temp file on a background thread, then on the UI thread
 * opens that file in the fragment as a RarFile or ZipArchive and shows its path in the source
 * field. onPreExecute shows a non-cancelable progress dialog and resets isRar, doInBackground runs
 * copyUri, and onPostExecute runs finishCopy. isRar and tempFile are written by the background
 * copy and read afterwards by finishCopy. Any failure ends in an error toast.
 */
package com.seldarex.unrar3;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class CopyUriTask extends AsyncTask<Uri, Integer, Boolean> {
  ProgressDialog progressDialog;
  boolean isRar;
  File tempFile;
  final UnrarFragment fragment;

  CopyUriTask(UnrarFragment fragment) {
    super();
    this.fragment = fragment;
  }

  /**
   * Only the first URI is copied; any exception, including an empty argument array or a failed
   * stream open, is printed and yields false.
   */
  protected Boolean copyUri(Uri... uri) {
    Boolean result = false;

    try {
      if (fragment.activity != null) {
        final String mimeType = fragment.activity.getContentResolver().getType(uri[0]);
        // Any MIME type that contains "rar" counts as RAR; every other type, or none, is saved and
        // opened as ZIP.
        if (mimeType != null && mimeType.contains("rar")) {
          isRar = true;
        }
        // The suffix picks the later parser, e.g. temp_123.rar is opened as RarFile and
        // temp_123.zip as ZipArchive.
        tempFile = new File(FormatUtils.getTempDirPath(fragment.activity) + "temp_" + System.currentTimeMillis() + (isRar ? ".rar" : ".zip"));
        if (!tempFile.getParentFile().exists()) {
          tempFile.getParentFile().mkdirs();
        }
        // Try-with-resources closes both streams even when the copy throws, so a failed copy still
        // returns false through the outer catch.
        try (InputStream in = fragment.activity.getContentResolver().openInputStream(uri[0]);
             OutputStream out = new FileOutputStream(tempFile)) {
          // Copies in 4096-byte chunks and writes only the len bytes actually read, so a last
          // partial chunk of 100 bytes writes 100.
          byte[] buf = new byte[4096];
          int len;
          while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
          }
          out.flush();
        }
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Dismiss errors are only printed, so the archive still loads after a failed dismiss.
   */
  protected void finishCopy(Boolean result) {
    try {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Exception ee) {
      ee.printStackTrace();
    }
    if (result) {
      try {
        if (fragment.activity != null && isRar) {
          fragment.archive = new RarFile(fragment.activity, tempFile);
        } else if (fragment.activity != null) {
          fragment.archive = new ZipArchive(fragment.activity, tempFile);
        }
        fragment.loadInfo();
        if (fragment.sourceInput != null) {
          fragment.sourceInput.setText(tempFile.getAbsolutePath());
        }
        if (fragment.destInput != null) {
          // The destination is cleared because the temp file's directory is not a useful default
          // here.
          fragment.destInput.setText("");
          fragment.destInput.setSelection(fragment.destInput.getText().length());
        }
      } catch (Exception e) {
        if (fragment.activity != null) {
          Toast.makeText(fragment.activity, R.string.error_txt, Toast.LENGTH_SHORT).show();
        }
        e.printStackTrace();
      }
    } else {
      if (fragment.activity != null) {
        Toast.makeText(fragment.activity, R.string.error_txt, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected Boolean doInBackground(Uri... uri) {
    return copyUri(uri);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    finishCopy(result);
  }

  @Override
  protected void onPreExecute() {
    if (fragment.activity != null) {
      try {
        progressDialog = new ProgressDialog(fragment.activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    isRar = false;
  }
}
