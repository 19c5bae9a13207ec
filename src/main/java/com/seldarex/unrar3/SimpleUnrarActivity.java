/*
 * Hosts the extraction screen and links it to SimpleUnrarService. The activity binds to the
 * service in onResume and unbinds in onPause. While it is bound, ArchiveCallbacks arrive from the
 * extraction side and are each reposted to the UI thread through a small runnable. Service
 * requests are numbered 1 for a password, 2 for an existing file and 3 for the next volume, and
 * each opens its own fragment in the single container, shown at most once per tag. The user's
 * answers go back through the send methods, which do nothing while no service is held.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.lang.reflect.Field;

public class SimpleUnrarActivity extends AppCompatActivity implements ArchiveCallbacks, View.OnClickListener, View.OnTouchListener{
	
	private AdView adView;
	/**
	 * Null whenever the service is not bound; every method that forwards to the service checks it
	 * first.
	 */
	SimpleUnrarService service;
	private ServiceConnection serviceConnection = new ArchiveServiceConnection(this);
	
	/**
	 * Deletes each regular file below file and descends into subdirectories; the directories
	 * themselves are left in place. A null listing, as for a path that is not a directory, raises
	 * an exception that is printed and swallowed.
	 */
	void deleteFilesRecursively(File file){
		try{
			File[] files = file.listFiles();
			
			for(File cFile : files){
				if(cFile.exists() && cFile.isFile())
					cFile.delete();
				else if(cFile.exists() && cFile.isDirectory())
					deleteFilesRecursively(cFile);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	void handleServiceAction( int requestType ){
		// -1 is the service's state for nothing pending; a value with no branch, such as 0 from
		// getServiceState when unbound, also does nothing.
		if( requestType == -1 || service == null){
			return;
		}
		
		if( requestType == 1 ){
			showPasswordFragment( service.getPasswordEntryName(), service.getTaskArchivePath() );
		}
		else if( requestType == 2 ){
			showFileExistsFragment(service.getExistingFileName());
		}
		else if( requestType == 3 ){
			showVolumeFragment( service.getRequestedVolume() );
		}
	}
	
	@Override
	public void onRequest(int requestType) {
		// Callbacks come from the service rather than the UI thread, so each is reposted with
		// runOnUiThread before it touches fragments.
		runOnUiThread(new ActivityIndexRunnable(this, requestType));
	}
	
	@Override
	public void onTotalProgress( ArchiveEntry entry ) {
		runOnUiThread(new FragmentEntryRunnable(this, entry));
	}
	
	public void showFileExistsFragment(String fileName) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		FileExistsFragment dialog =
				(FileExistsFragment)fragmentManager.findFragmentByTag(FileExistsFragment.class.getSimpleName());
		
		// An existing fragment with this tag means the request is already on screen, so a repeated
		// request does not stack a second copy.
		if( dialog == null ){
			dialog = FileExistsFragment.newInstance(fileName);
		}
		else
			return;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replaces what the container shows and goes on the back stack, so Back returns to the
		// earlier screen.
		transaction.replace( R.id.unrar_fragment_container, dialog, FileExistsFragment.class.getSimpleName() );
		transaction.addToBackStack( FileExistsFragment.class.getSimpleName() );
		transaction.commit();
	}
	
	public void showVolumeFragment(String requestedVolume) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		NextVolumeDialog dialog =
				(NextVolumeDialog)fragmentManager.findFragmentByTag(NextVolumeDialog.class.getSimpleName());
		
		// Same single-copy rule as the file-exists dialog.
		if( dialog == null )
			dialog = NextVolumeDialog.newInstance(requestedVolume);
		else
			return;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace( R.id.unrar_fragment_container, dialog, NextVolumeDialog.class.getSimpleName() );
		transaction.addToBackStack( NextVolumeDialog.class.getSimpleName() );
		transaction.commit();
	}
	
	public void showPasswordFragment(String entryName, String archivePath){
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		PasswordDialogFragment dialog =
				(PasswordDialogFragment)fragmentManager.findFragmentByTag(PasswordDialogFragment.class.getSimpleName());
		
		// Same single-copy rule as the file-exists dialog.
		if( dialog == null )
			dialog = PasswordDialogFragment.newInstance( entryName, archivePath );
		else
			return;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace( R.id.unrar_fragment_container, dialog, PasswordDialogFragment.class.getSimpleName() );
		transaction.addToBackStack( PasswordDialogFragment.class.getSimpleName() );
		transaction.commit();
	}
	
	@Override
	public void onFileProgress(String fileName, int percent) {
		runOnUiThread(new FragmentNameRunnable(this, fileName, percent));
	}
	
	@Override
	public void onErrorMessage(String message, int errorCount) {
		runOnUiThread(new FragmentNameIndexRunnable(this, message, errorCount));
	}
	
	@Override
	public void onExtractStart(String archiveName, String destDir) {
		runOnUiThread(new PathActionRunnable(this, archiveName, destDir));
	}
	
	@Override
	public void onComplete(boolean cancelled, long duration) {
		runOnUiThread(new FragmentFlagRunnable(this, cancelled, duration));
	}
	
	public void setCancelled( boolean cancelled ){
		if(service != null)
			service.setCancelled(cancelled);
	}
	
	public void showArchiveInfoFragment(String fileName, String destName) {
		FragmentManager fragmentManager = getSupportFragmentManager();
	
		ExtractProgressFragment fragment =
				(ExtractProgressFragment)fragmentManager.findFragmentByTag(ExtractProgressFragment.class.getSimpleName());
		
		if( fragment == null ){
			fragment = ExtractProgressFragment.newInstance(fileName, destName);
		}
		else
			return;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace( R.id.unrar_fragment_container, fragment, ExtractProgressFragment.class.getSimpleName() );
		transaction.addToBackStack( ExtractProgressFragment.class.getSimpleName() );
		transaction.commit();
		// Carried out at once, so the progress reports that the service has already posted find
		// the fragment by its tag.
		fragmentManager.executePendingTransactions();
	}
	
	public void sendExistsChoice( int choice ){
		if( service != null ){
			service.sendExistsChoice(choice);
		}
	}
	
	public void sendPassword( String password ){
		if( service != null ){
			service.sendPassword(password);
		}
	}
	
	public void cancelServiceTask(){
		if(service != null)
			service.cancelTask();
	}
	
	public void sendVolume( String volumePath ){
		if( service != null ){
			service.sendVolume(volumePath);
		}
	}
	
	public int getServiceState( ){
		// Returns 0 when unbound, which differs from the service's -1 for no pending request;
		// handleServiceAction acts on neither.
		return service != null ? service.getRequestState() : 0;
	}
	
	@Override
	public void onBackPressed() {
		// While a task runs, Back closes the activity instead of popping a dialog off the back
		// stack, and the task stays with the service.
		if( service == null || !service.isTaskRunning() )
			super.onBackPressed();
		else
			finish();
	}
	
	/**
	 * UnrarFragment asks for storage access through this activity, so the result is handed on to
	 * the fragment's permission callback.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		UnrarFragment unrarFragment = (UnrarFragment)getSupportFragmentManager().findFragmentByTag(UnrarFragment.class.getSimpleName());
		if( unrarFragment != null )
			unrarFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onClick(View v) {
		// Any click first ends editing of the destination field in UnrarFragment.
		UnrarFragment unrarFragment = (UnrarFragment)getSupportFragmentManager().findFragmentByTag(UnrarFragment.class.getSimpleName());
		if( unrarFragment != null )
			unrarFragment.disableDestEditing();
		
		switch(v.getId()){
		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and the language before inflating, so the layout
		// uses both.
		setTheme(SettingsActivity.getThemeResId(this));
		super.onCreate(savedInstanceState);
		SettingsActivity.applyLanguage(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    View view = inflater.inflate(R.layout.simple_unrar_activity, null);
	    setContentView(view);
	    
	    // A touch anywhere on the root view also ends destination editing; see onTouch.
	    view.setOnTouchListener( this );
		SimpleUnrarApplication application = (SimpleUnrarApplication) getApplication();
	    application.getTracker(TrackerName.APP_TRACKER);
	    
	    // Show the overflow menu even on devices with a hardware menu key.
	    try{
	    	// Any failure of this reflection is ignored, and the default menu behaviour stays.
	    	ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    }
		catch(Exception ex){}
	    
		FragmentManager fragmentManager = getSupportFragmentManager();
		UnrarFragment unrarFragment =
				(UnrarFragment)fragmentManager.findFragmentByTag(UnrarFragment.class.getSimpleName());
		
		// After recreation the fragment manager restores UnrarFragment under its tag, so a new one
		// is added only when none is found.
		if( unrarFragment == null ){
			unrarFragment = new UnrarFragment();
			
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add( R.id.unrar_fragment_container, unrarFragment, UnrarFragment.class.getSimpleName() );
			transaction.commit();
		}
		
		adView = (AdView) findViewById( R.id.adView );
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Refuse to run with an altered ad unit or package name.
		if( !adView.getAdUnitId().equals("YOUR_BANNER_AD_UNIT_ID") )
			throw new NullPointerException();
		
		adView.loadAd( adRequest );
		
		if( !getPackageName().equals( "com.seldarex.unrar3" ) )
			throw new NullPointerException();
	}
	
	@Override
	protected void onDestroy() {
		if( adView != null ){
			adView.destroy();
		}
		
		// The temporary files are removed on a separate thread, so destroying the activity does
		// not wait on disk work.
		File tmpFileDir = new File(FormatUtils.getTempDirPath(this));
		
		if( tmpFileDir.exists() ){
			Thread thread = new Thread( new ArchiveFileRunnable(this, tmpFileDir) );
			thread.start();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Unbinding and clearing the callback stop the service from posting to a paused activity.
		// With service null, every forwarding method does nothing until the service is bound
		// again.
		unbindService(serviceConnection);
		
		if( service != null ){
			service.clearCallback();
			service = null;
		}
		
		if( adView != null ){
			adView.pause();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if( adView != null ){
			adView.resume();
		}
		
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(new Intent(this, SimpleUnrarService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		UnrarFragment unrarFragment = (UnrarFragment)getSupportFragmentManager().findFragmentByTag(UnrarFragment.class.getSimpleName());
		if( unrarFragment != null )
			unrarFragment.disableDestEditing();
		// Returns false so the touch is not consumed and still reaches normal handling.
		return false;
	}
}
