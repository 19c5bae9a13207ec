/*
 * Fragment that asks for the path of a missing archive volume. It shows the missing file's name,
 * taken from its arguments, and lets the user type a path or pick one through FilePickerActivity.
 * OK passes a non-empty path to the hosting SimpleUnrarActivity through sendVolume. Cancel sends
 * an empty path and marks the activity cancelled. Either button then pops the fragment back stack.
 * The activity reference is set only between onAttach and onDetach, and only when the host is a
 * SimpleUnrarActivity.
 */
package com.seldarex.unrar3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class NextVolumeDialog extends Fragment implements View.OnClickListener {

	private TextView fileNameView;
	private EditText sourceEdit;
	private Button browseButton, okButton, cancelButton;
	private SimpleUnrarActivity activity;
	private String archivePath;

	public NextVolumeDialog() {
	}

	/**
	 * Stores the volume path in the arguments bundle so it comes back with the fragment. onCreate
	 * reads it into archivePath.
	 */
	public static NextVolumeDialog newInstance(String volPath) {
		NextVolumeDialog f = new NextVolumeDialog();
		Bundle args = new Bundle();
		args.putString("volume_path_for_file", volPath);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.next_volume_layout, container, false);

		fileNameView = (TextView) v.findViewById(R.id.next_volume_file);
		// archivePath is cut down to the bare file name here, so the browse button later sees only
		// that name.
		if (archivePath != null) {
			int si = archivePath.lastIndexOf('/');
			if (si != -1) {
				archivePath = archivePath.substring(si + 1);
			}
			fileNameView.setText(getString(R.string.vol_missing_txt, new Object[] { archivePath }));
		}

		sourceEdit = (EditText) v.findViewById(R.id.next_volume_src);

		browseButton = (Button) v.findViewById(R.id.browse_button);
		browseButton.setOnClickListener(this);

		okButton = (Button) v.findViewById(R.id.dialogButtonOK);
		okButton.setOnClickListener(this);

		cancelButton = (Button) v.findViewById(R.id.dialogButtonCancel);
		cancelButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 1 matches the one openFilePicker uses. The picker returns the chosen
			// path in the "file_path" extra.
			if (requestCode == 1) {
				String path = data.getStringExtra("file_path");
				// sourceEdit is null until the view exists, so a result that arrives before then
				// is dropped.
				if (path != null && sourceEdit != null) {
					sourceEdit.setText(path);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if ((context != null) && (context instanceof SimpleUnrarActivity)) {
			this.activity = ((SimpleUnrarActivity) context);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			this.archivePath = args.getString("volume_path_for_file");
		}
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	public void openFilePicker(String currPath) {
		Intent intent = new Intent(getActivity(), FilePickerActivity.class);
		// The picker starts at the home path from settings, not at the archive's folder.
		intent.putExtra("file_path", SettingsActivity.getHomePath(getActivity()));
		ArrayList<String> extensions = new ArrayList();
		extensions.add(".rar");

		// currPath must contain a dot. The name's own extension is accepted as well as ".rar", so
		// "part.r01" adds ".r01" to the list.
		String currentPathExt = currPath.substring(currPath.lastIndexOf('.'));

		if (!currentPathExt.equals(".rar")) {
			extensions.add(currentPathExt);
		}

		intent.putExtra("accepted_file_extensions", extensions);

		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogButtonOK:
			String path = sourceEdit.getText().toString();
			// An empty or missing path sends nothing, but the dialog still closes.
			if ((path != null) && (path.length() > 0)) {
				if (activity != null) {
					activity.sendVolume(path);
				}
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		case R.id.dialogButtonCancel:
			// Without an attached activity, cancelling only closes the dialog.
			if (activity != null) {
				activity.sendVolume("");
				activity.setCancelled(true);
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		case R.id.browse_button:
			openFilePicker(this.archivePath);
			break;
		}
	}
}
