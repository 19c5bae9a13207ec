/*
 * Fragment that shows the progress of an archive extraction. The hosting activity pushes updates
 * through updateTotalProgress, setCurrentFile and setError, then calls showComplete at the end.
 * Each update is saved in fields before any view is touched, so onCreateView can rebuild the
 * screen from them. The view references are null-checked because updates can arrive while no view
 * exists. onCreate reads the archive name and destination folder from the arguments and resets
 * progress to zero. Button clicks either ask the activity to cancel or handle a service warning,
 * pop the fragment off the back stack, or ask another app to open the destination folder.
 */
package com.seldarex.unrar3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class ExtractProgressFragment extends Fragment
        implements View.OnClickListener{
    /**
     * Last reported state, kept so a recreated view can be filled in; the two progress ints go
     * straight to the bars, and currentError stays null until setError is called.
     */
    private String					currentFileName;
    private int						extractProgress;
    private String					percentText;
    private String					totalProgressText;
    private int						totalProgress;
    private boolean					finished;
    private String					currentError;
    private int						totalErrorCount;

    /**
     * Filled in onCreateView and null before the first view exists, which is why the update
     * methods check them.
     */
    private TextView				extractProgressText;
    private TextView				extractProgressFile;
    private TextView				totalProgressLabel;
    private TextView				currentErrorText;
    private TextView				totalErrorText;
    private ProgressBar				totalProgressBar;
    private ProgressBar				extractProgressBar;
    private Button					okButton;
    private Button					cancelButton;
    private Button					openExtractedButton;
    private Button					warningActionButton;
    private CheckBox				autoCloseCheck;
    /**
     * Set in onAttach only when the host is a SimpleUnrarActivity and cleared in onDetach; the
     * cancel and warning handlers do nothing while it is null.
     */
    private SimpleUnrarActivity 	activity;
    /**
     * Read from the arguments and used only to build the folder Uri for the open-extracted
     * request.
     */
    private String					destDir;

    private View					rootView;

    /**
     * The destination folder goes under the ARCHIVE_FULL_NAME key, which onCreate reads back into
     * destDir; the framework keeps the arguments Bundle when it recreates the fragment.
     */
    public static ExtractProgressFragment newInstance(String fileName, String destDir) {
        ExtractProgressFragment fragment = new ExtractProgressFragment();
        Bundle args = new Bundle();
        args.putString("ARCHIVE_NAME", fileName);
        args.putString("ARCHIVE_FULL_NAME", destDir);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; callers use
     * newInstance so the arguments get set.
     */
    @SuppressWarnings("unused")
    public ExtractProgressFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.unrar_progress_dialog_layout, container, false);

        Logger.log("ExtProgFrag onCreateView()");

        extractProgressText = (TextView) rootView.findViewById(R.id.extract_progress_text);
        extractProgressFile = (TextView) rootView.findViewById(R.id.extract_progress_file);
        totalProgressLabel = (TextView) rootView.findViewById(R.id.total_progress_text);
        totalProgressBar = (ProgressBar) rootView.findViewById(R.id.total_progress);
        extractProgressBar =(ProgressBar) rootView.findViewById(R.id.extract_progress);
        currentErrorText = (TextView) rootView.findViewById(R.id.current_error);
        totalErrorText = (TextView) rootView.findViewById(R.id.total_error);
        autoCloseCheck = (CheckBox) rootView.findViewById(R.id.auto_close_check);

        // The click listener is wired here, but whether the button shows is decided in onResume.
        warningActionButton = (Button) rootView.findViewById(R.id.warning_action);
        warningActionButton.setOnClickListener(this);

        // Restores saved state so a view recreated mid-extraction shows the latest file,
        // percentages and errors; where a field is null, the layout's own text stays.
        if(currentFileName != null)
            extractProgressFile.setText(currentFileName);
        if(totalProgressText != null)
            totalProgressLabel.setText(totalProgressText);

        // Auto-close is reset to unchecked on every view creation, so the user's choice is not
        // kept across recreation.
        autoCloseCheck.setChecked(false);
        extractProgressBar.setProgress(extractProgress);
        totalProgressBar.setProgress(totalProgress);
        if(percentText != null)
            extractProgressText.setText(percentText);
        if(currentError != null){
            currentErrorText.setText(currentError);
        }
        // The total error line is written only once at least one error has been reported; a count
        // of 3 shows the total_error text followed by 3.
        if(totalErrorCount > 0){
            totalErrorText.setText(getString(R.string.total_error) + totalErrorCount);
        }

        okButton = (Button) rootView.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(this);

        cancelButton = (Button) rootView.findViewById(R.id.dialogButtonCancel);
        cancelButton.setOnClickListener(this);

        openExtractedButton = (Button) rootView.findViewById(R.id.open_extracted);
        openExtractedButton.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.log("ExtProgFrag onAttach()");

        // Any other host leaves activity null, so cancel and warning clicks are ignored.
        if(context instanceof SimpleUnrarActivity){
            activity = (SimpleUnrarActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after onAttach, so getString can resolve resources here; an archive name of
        // a.rar gives the starting text followed by a.rar, and without a name the starting text
        // stands alone.
        Bundle args = getArguments();
        if(args != null){
            String archName = args.getString("ARCHIVE_NAME");
            if(archName != null){
                currentFileName = getString(R.string.starting_txt)  + archName;
            }
            destDir = args.getString("ARCHIVE_FULL_NAME");
        }
        if(currentFileName == null)
            currentFileName = getString(R.string.starting_txt);
        // Each creation starts from zero progress and no errors.
        extractProgress = 0;
        totalProgress = 0;
        totalProgressText = getString(R.string.total_progress_txt) + "0%";
        percentText = "0%";
        finished = false;
        totalErrorCount = 0;
        currentError = null;
    }

    /**
     * Must be called while attached, since getString needs a context. For types other than 1 the
     * bar gets current over total as a percentage: current 3 of total 12 gives 0.25 × 100 = 25 and
     * the label 3 of 12. The int cast truncates, so 2 of 3 gives 66.
     */
    public void updateTotalProgress(ArchiveEntry entry){
        // Both values are stored even with no view, so the next view creation shows them.
        // type 1 reports the total progress directly as a percentage
        if(entry.getType() == 1){
            totalProgress = entry.getCurrent();
        }else{
            // A total of 0 makes the division NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            totalProgress = (int)(((double)(entry.getCurrent())/(double)(entry.getTotal()))*100);
        }
        if(totalProgressBar != null){
            totalProgressBar.setProgress(totalProgress);
        }
        if(entry.getType() == 1){
            totalProgressText = getString(R.string.total_progress_txt) + entry.getCurrent() + "%";
        }else{
            totalProgressText = getString(R.string.total_progress_txt) + entry.getCurrent() + " of " + entry.getTotal();
        }
        if(totalProgressLabel != null){
            totalProgressLabel.setText(totalProgressText);
        }
    }

    /**
     * Update current file name and extract progress
     * @param file File currently being processed
     * @param progress Extract progress of current file
     */
    public void setCurrentFile(String file, int progress){
        // A null or empty name drops the whole update, progress value included, so the bar stays
        // where it was.
        if(file != null && file.length() > 0){
            // Stored even with no view, so the next view creation shows them.
            currentFileName = file;
            percentText = progress + "%";
            extractProgress = progress;
            if(extractProgressFile != null){
                extractProgressFile.setText(currentFileName);
            }
            if(extractProgressText != null){
                extractProgressText.setText(percentText);
            }
            if(extractProgressBar != null){
                extractProgressBar.setProgress(extractProgress);
            }
        }
    }

    /**
     * Show complete dialog
     * @param canceled True if user canceled
     * @param completeTime Complete time
     */
    public void showComplete(boolean canceled, long completeTime){
        // Requires an existing view, because the views are used here without null checks, and an
        // attached fragment for getString.
        String msg = getString(R.string.complete_time) + FormatUtils.formatDuration(completeTime);
        // Cancel takes precedence: a canceled run that also had errors gets only the canceled text
        // appended.
        if(canceled){
            msg += " " + getString(R.string.canceled_str);
        }else if(totalErrorCount > 0){
            msg += " " + getString(R.string.failed_or_error);
        }
        extractProgressFile.setText(msg);
        // Both bars are forced to 100 whether the run finished or was canceled.
        extractProgressBar.setProgress(100);
        extractProgressText.setText("100%");
        totalProgressBar.setProgress(100);
        totalProgressLabel.setText(getString(R.string.total_progress_txt) + " 100%");
        // OK replaces Cancel as the way to leave the screen.
        okButton.setVisibility(Button.VISIBLE);
        cancelButton.setVisibility(Button.GONE);
        if(!canceled){
            openExtractedButton.setVisibility(Button.VISIBLE);
        }else{
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            openExtractedButton.setVisibility(Button.INVISIBLE);
        }
        // With auto-close checked, the fragment removes itself and shows the summary as a toast;
        // otherwise the checkbox is hidden, since it has nothing left to act on.
        if(autoCloseCheck != null && autoCloseCheck.isChecked()){
            getActivity().getSupportFragmentManager().popBackStack();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }else if(autoCloseCheck != null){
            autoCloseCheck.setVisibility(CheckBox.GONE);
        }
    }

    @Override
    public void onDetach() {
        Logger.log("ExtProgFrag onDetach()");

        // Drops the activity reference after detaching; the click handlers check for null.
        activity = null;
        super.onDetach();
    }

    /**
     * The count given by the caller replaces the stored one rather than adding to it; showComplete
     * reads it to decide whether to append the failure text.
     */
    public void setError(String errorMsg, int totalErrorCount){
        this.currentError = errorMsg;
        this.totalErrorCount = totalErrorCount;

        if(currentErrorText != null){
            currentErrorText.setText(errorMsg);
        }
        if(totalErrorText != null){
            totalErrorText.setText(getString(R.string.total_error) + totalErrorCount);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.dialogButtonOK:
                // OK only removes this fragment from the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.dialogButtonCancel:
                if(activity != null){
                    // The button is disabled so the cancel request is sent only once; it is not
                    // re-enabled in this class.
                    cancelButton.setText(getString(R.string.stopping_button));
                    cancelButton.setEnabled(false);
                    activity.cancelServiceTask();
                }
                break;
            case R.id.open_extracted:
                try{
                    // Asks a separate file manager app to open the destination folder; failure leads
                    // to the install prompt below.
                    Intent intent = new Intent("com.seldarex.arcfilemanager.OPEN_FOLDER");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.fromFile(new File(destDir)));
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.error_txt);
                    builder.setMessage(R.string.arc_not_installed);
                    // Yes sends the user to install the file manager app; any exception on that
                    // path is caught and printed.
                    builder.setPositiveButton(R.string.choice_yes,
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try{
                                        final String appPackageName = "com.seldarex.arcfilemanager";
                                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        // NO_HISTORY keeps the store screen out of the history
                                        // stack once the user leaves it.
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException exp) {
                                            // no market app, fall back to the store web page
                                            startActivity(new Intent("android.intent.action.VIEW",
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }catch(Exception exp){
                                        exp.printStackTrace();
                                    }
                                }
                            });
                    // No uses a listener with an empty onClick, so pressing it only closes the
                    // dialog.
                    builder.setNegativeButton(R.string.choice_no, new DismissDialogListener2(ExtractProgressFragment.this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.warning_action:
                if(activity != null){
                    // Hands the current service state back to the activity, which decides what the
                    // warning action does.
                    activity.handleServiceAction(activity.getServiceState());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(activity != null){
            // Rechecked on each resume, so the button follows a state that changed while the
            // fragment was in the background; onCreateView has already set the button by then.
            if(activity.getServiceState() > 0){
                // there is warning happened !
                warningActionButton.setVisibility(Button.VISIBLE);
            }else{
                warningActionButton.setVisibility(Button.INVISIBLE);
            }

        }
    }
}
