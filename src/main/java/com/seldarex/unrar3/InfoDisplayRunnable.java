/*
 * Renders archive info as HTML into the fragment's details view and, when the info carries a
 * comment, adds a bold heading followed by that comment; nothing is shown if the details view is
 * null.
 */
package com.seldarex.unrar3;

import android.text.Html;

class InfoDisplayRunnable implements Runnable {
  final InfoLoadRunnable loader;
  final RarFileInfo info;

  InfoDisplayRunnable(InfoLoadRunnable loader, RarFileInfo info) {
    this.loader = loader;
    this.info = info;
  }

  public void run() {
    if (loader.fragment.detailsView != null) {
      loader.fragment.detailsView.setText(Html.fromHtml(info.getString(loader.fragment.activity)));
      if (loader.fragment.commentView != null && info.comment != null) {
        loader.fragment.commentView.setText(Html.fromHtml("<b>" +
            loader.fragment.activity.getString(R.string.comment) + "</b><br>" + info.comment));
      }
    }
  }
}
