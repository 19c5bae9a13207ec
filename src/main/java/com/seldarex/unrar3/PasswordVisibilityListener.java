/*
 * Changes the edit field's input type when its compound button is toggled, using one fixed type
 * when checked and another when unchecked.
 */
package com.seldarex.unrar3;

import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements
		CompoundButton.OnCheckedChangeListener {

	final ArchiveBrowserList owner;
	final EditText editText;

	PasswordVisibilityListener(ArchiveBrowserList list, EditText edit) {
		this.owner = list;
		this.editText = edit;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			this.editText.setInputType(1);
		} else {
			this.editText.setInputType(129);
		}
	}
}
