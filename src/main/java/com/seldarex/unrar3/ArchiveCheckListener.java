/*
 * Stores a row checkbox's state in its list item and asks the hosting archive browser to update
 * its selection bar after each change.
 */
package com.seldarex.unrar3;

import android.widget.CompoundButton;

/**
 * Checkbox listener for row selection (multi-select)
 */
class ArchiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ArchiveBrowserAdapter owner;
    final ViewHolder row;

    ArchiveCheckListener(ArchiveBrowserAdapter adapter, ViewHolder row) {
        this.owner = adapter;
        this.row = row;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The item is read from the checkbox tag, so the tag must hold a FileInfoFlags before this
        // fires; the adapter context must be an ArchiveBrowserList.
        FileInfoFlags item = (FileInfoFlags) row.checkBox.getTag();
        item.checked = button.isChecked();
        ((ArchiveBrowserList) owner.context).toggleSelectionBar();
    }
}
