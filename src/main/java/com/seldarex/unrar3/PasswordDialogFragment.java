/*
 * Asks the user for an archive password and hands it to the hosting SimpleUnrarActivity.
 * newInstance stores the entry and archive names as arguments; onCreate reads them back, which
 * must happen before onCreateView builds the title from them. onAttach keeps the host only if it
 * is a SimpleUnrarActivity and onDetach drops it, so clicks send nothing when no such host is
 * attached. OK sends a non-empty password and pops the back stack; Cancel sends an empty password
 * and flags the task cancelled.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

/**
 * Password prompt; the entry and archive names come from arguments and are read in onCreate.
 */
public class PasswordDialogFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Null unless the attached context is a SimpleUnrarActivity; cleared again in onDetach.
     */
    private SimpleUnrarActivity activity;
    private String entryName;
    private String archiveName;
    private EditText passwordInput;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private CheckBox showPasswordBox;


    /**
     * entryName may be null to ask about the whole archive; archiveName must be non-null, since
     * the title builds a File from it.
     */
    public static PasswordDialogFragment newInstance(String entryName, String archiveName) {
        PasswordDialogFragment frag = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString("password_for_archive", entryName);
        args.putString("archive_name", archiveName);
        frag.setArguments(args);
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.password_dialog_layout, container, false);
        titleView = (TextView) view.findViewById(R.id.file_name_tv);
        // With an entry name the title names both the entry and the archive, otherwise only the
        // archive; either way only the archive's last path part is shown, so "/sdcard/x/a.rar"
        // becomes "a.rar".
        if (entryName != null) {
            titleView.setText(getString(R.string.need_password_text, entryName, new File(archiveName).getName()));
        } else {
            titleView.setText(getString(R.string.need_password_text2, new File(archiveName).getName()));
        }

        passwordInput = (EditText) view.findViewById(R.id.password_text);
        showPasswordBox = (CheckBox) view.findViewById(R.id.show_password);
        showPasswordBox.setOnCheckedChangeListener(this);
        okButton = (Button) view.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.dialogButtonCancel);
        cancelButton.setOnClickListener(this);
        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A null or other host leaves activity null rather than failing, and later clicks skip
        // sendPassword.
        if (context == null || !(context instanceof SimpleUnrarActivity)) {
            return;
        }
        activity = (SimpleUnrarActivity) context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both names stay null.
        if (args != null) {
            entryName = args.getString("password_for_archive");
            archiveName = args.getString("archive_name");
        }
    }

    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The plain text class shows the password; adding the password variation masks it
            // again.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialogButtonOK:
                String pass = passwordInput.getText().toString();
                // An empty password is ignored: nothing is sent and the dialog stays open so the
                // user can type again.
                if (pass != null && pass.length() != 0 && activity != null) {
                    activity.sendPassword(pass);
                }
                // The dialog closes even when no host was attached to receive the password.
                if (pass != null && pass.length() != 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

            case R.id.dialogButtonCancel:
                if (activity != null) {
                    // Cancel sends an empty password and marks the task cancelled, then
                    // always closes the dialog, even when no activity is attached.
                    activity.sendPassword("");
                    activity.setCancelled(true);
                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
