/*
 * Fragment that asks what to do when an extracted file already exists. onCreate reads the file
 * name from the arguments, and onCreateView puts it into the message. A click sends the answer to
 * the host activity and then pops this fragment off the back stack. OK sends the spinner position
 * plus one; cancel sends 7 and marks the run cancelled.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class FileExistsFragment extends Fragment
        implements View.OnClickListener{
    private TextView existsMessageText;
    private Spinner choiceSpinner;
    private Button cancelButton;
    private Button okButton;

    /**
     * Set only for a SimpleUnrarActivity host and cleared in onDetach; while it is null a click
     * still closes the fragment but sends no choice.
     */
    private SimpleUnrarActivity activity;
    private String fileName;

    public static FileExistsFragment newInstance(String fileName){
        FileExistsFragment fragment = new FileExistsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_exists_file_name", fileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.file_exists_layout, container, false);
        existsMessageText = (TextView) view.findViewById(R.id.file_exists_text);
        // fileName is already set because onCreate runs before onCreateView, and exists_msg
        // formats it into the message.
        if(fileName != null){
            existsMessageText.setText(getString(R.string.exists_msg, fileName));
        }
        choiceSpinner = (Spinner) view.findViewById(R.id.exists_choise);
        okButton = (Button) view.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.dialogButtonCancel);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context != null && context instanceof SimpleUnrarActivity){
            activity = (SimpleUnrarActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            fileName = args.getString("file_exists_file_name");
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.dialogButtonOK:
                if(activity != null){
                    // Positions are shifted by one, so the first spinner entry sends 1 and the
                    // third sends 3.
                    activity.sendExistsChoice(choiceSpinner.getSelectedItemPosition() + 1);
                }
                break;
            case R.id.dialogButtonCancel:
                if(activity != null){
                    // Cancel sends the fixed code 7 before flagging the activity as cancelled.
                    activity.sendExistsChoice(7);
                    activity.setCancelled(true);
                }
                break;
        }
        // Runs after either button, so the dialog closes once a choice is made, even with no
        // activity to receive it.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
