/*
 * Runs archive extraction in the background and reports on it through a status-bar notification
 * and, while a screen is bound, through ArchiveCallbacks. onStartCommand starts one task on its
 * own thread, and the archive side calls back into the ArchiveCallback methods. onExtractStart
 * sets up the notification and resets per-task state, the progress calls update it, and onFinished
 * records the result and ends the notification. When a password, the next volume or an overwrite
 * answer is needed, a flag is set and the bound screen is told. The send methods carry the answer
 * to the task and clear the flag, and getRequestState lets a screen that binds later find a
 * request still pending.
 */
package com.seldarex.unrar3;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class SimpleUnrarService extends Service implements ArchiveCallback{
	private String existingFileName;
    private boolean fileExists;
    private String currentFile;
    private int currentProgress;
    private boolean passwordRequested;
    private boolean volumeRequested;
    private String passwordEntryName;
    private String requestedVolume;
    // Cleared from the UI thread while the task's thread runs, so each report reads it once.
    private ArchiveCallbacks callback;
    private IBinder binder = new ServiceBinder(this);
    /**
     * Replaced by a random id in onExtractStart, so each task gets its own notification.
     */
    private int notificationId = 818;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Last overall progress drawn into the notification; set to -1 at task start so that the first
     * report is drawn even when it is 0.
     */
    private int lastProgress;
    private boolean errorOccurred;
    private Handler handler;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	/**
	 * isTaskRunning and onStartCommand treat a non-null task as a task in progress.
	 */
	Archive task;
	InterstitialAd interstitialAd;
	
	@Override
	public boolean confirmOverwrite( String fileName ) {
		Logger.log( fileName + "Exists." );
		fileExists = true;
		existingFileName = fileName;
		showActionNeededNotification();
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null )
			callback.onRequest(2);
		// Returns false at once; the overwrite choice reaches the task later through
		// sendExistsChoice.
		return false;
	}
	
	private void showActionNeededNotification(){
		// The wake lock is released while the task waits on the user; each resume path
		// (sendPassword, sendVolume, sendExistsChoice, cancelTask) acquires it again.
		if( wakeLock != null ){
			wakeLock.release();
			Logger.log( "Wakelock released" );
		}
		
		Logger.log( "Action Needed." );
		notificationBuilder.setContentText( "Action needed. Click to continue." );
		// Uses the task's notification id, so this replaces the progress text instead of posting a
		// second notification.
		notificationManager.notify( notificationId, notificationBuilder.build() );
	}
	
	public void clearCallback(){
		callback = null;
	}
	
	public void sendPassword( String password ){
		if( wakeLock != null ){
			wakeLock.acquire();
			Logger.log( "Wakelock acquired" );
		}
		
		// Hands the answer to the task and clears the pending state, so getRequestState no longer
		// reports 1.
		if( task != null )
			task.setPasswordAnswer(password);
		passwordEntryName = null;
		passwordRequested = false;
	}
	
	public String getTaskArchivePath(){
		return task != null ? task.getArchivePath() : null;
	}
	
	public String getTaskArchiveName(){
		return task != null ? task.getFileName() : null;
	}
	
	public String getTaskDestDir(){
		return task != null ? task.getDestDir() : null;
	}
	
	public String getExistingFileName() {
		return existingFileName;
	}
	
	public int getRequestState(){
		// Only one request is reported, in this order: 2 for an existing file, then 1 for a
		// password, then 3 for a volume, and -1 when none is pending.
		int requestType = -1;
		
		if( fileExists )
			requestType = 2;
		else if( passwordRequested )
			requestType = 1;
		else if( volumeRequested )
			requestType = 3;
		
		return requestType;
	}
	
	public String getRequestedVolume(){
		return requestedVolume;
	}
	
	public String getPasswordEntryName(){
		return passwordEntryName;
	}
	
	public boolean isTaskRunning(){
		return task != null;
	}
	
	@Override
	public void onListingStart() {}
	
	@Override
	public boolean onFileProgress( String fileName, int percent ) {
		// Kept for onTotalProgress, which puts the current file and its percent into the
		// notification text.
		currentFile = fileName;
		currentProgress = percent;
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null )
			callback.onFileProgress(fileName, percent);
		return false;
	}
	
	@Override
	public void onErrorMessage( String message, int errorCount ) {
		// Stays set until the next onExtractStart, so a single entry error marks the whole task as
		// failed in onFinished.
		errorOccurred = true;
		
		ArchiveCallbacks callback = this.callback;
		if(callback != null)
			callback.onErrorMessage(message, errorCount);
	}
	
	public void cancelTask(){
		if( wakeLock != null ){
			wakeLock.acquire();
			Logger.log( "Wakelock acquired" );
		}
		
		if( task != null )
			task.cancel();
	}
	
	@Override
	public IBinder onBind( Intent intent ) {
		return binder ;
	}
	
	public void sendVolume( String volumePath ){
		if( wakeLock != null ){
			wakeLock.acquire();
			Logger.log( "Wakelock acquired" );
		}
			
		if( task != null )
			task.setVolumeAnswer( volumePath );
		requestedVolume = null;
		volumeRequested = false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = null;
		handler = new Handler();
		notificationManager = 
				(NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
	}
	
	@Override
	public void onDestroy() {
		// A notification that is no longer ongoing can be dismissed by the user once the service
		// is gone.
		if( notificationBuilder != null && notificationManager != null ){
			notificationBuilder.setOngoing(false);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}
	
	@Override
	public void onListingEnd() {}
	
	@Override
	public void onFinished( boolean cancelled, long duration ) {
		// The result is 3 when cancelled, else 2 after any entry error, else 1.
		try{
			// 1 = completed, 2 = failed, 3 = cancelled
			int resultType = errorOccurred ? 2 : 1;
			resultType = cancelled ? 3 : resultType;
			RecentItem recentItem =
					new RecentItem(0, task.getArchivePath(), task.getDestDir(), resultType, 0L);
			RecentItemsDatabase database = new RecentItemsDatabase(this);
			database.addRecent(recentItem);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		Intent intent = new Intent(this, RecentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent =
				PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		notificationBuilder.setAutoCancel( true );
		notificationBuilder.setContentIntent( pendingIntent );
		String content = getString(R.string.complete_time) + FormatUtils.formatDuration(duration);
		
		if( cancelled )
			content = content + " " + getString(R.string.canceled_str);
		else if( errorOccurred )
			content = content + " " + getString(R.string.failed_or_error);
		
		notificationBuilder.setContentText(content);
		notificationBuilder.setOngoing(false);
		// The bar is drawn full, 100 of 100, whatever the outcome.
		notificationBuilder.setProgress(100, 100, false);
		notificationManager.notify(notificationId, notificationBuilder.build());
		
		lastProgress = 0;
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null )
			callback.onComplete( cancelled, duration );
		
		if( handler != null )
			handler.post(new ServiceWorkRunnable(this));
		
		Logger.log( "Extraction ended." );
	}

	@Override
	public boolean onTotalProgress( ArchiveEntry entry ) {
		int progress = entry.getProgress();
		
		// Only a rise in overall progress rebuilds the notification; for example reports of 3, 3
		// and 4 after a start at -1 redraw it twice.
		if( progress > lastProgress ){
			notificationBuilder.setContentText( getString(R.string.extracting_txt) + currentFile + " ("+ currentProgress +"%)" );
			notificationBuilder.setProgress( entry.getMax(), entry.getProgress(), false );
			notificationManager.notify( notificationId, notificationBuilder.build() );
			
			lastProgress = progress;
		}
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null)
			callback.onTotalProgress(entry);
		
		return false;
	}
	
	public void scheduleInterstitialAd(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Counts completed tasks in preferences and loads an interstitial on every second call: a
		// count of 0 is raised to 1 with no ad, and at 1 the ad is loaded and the count goes back
		// to 0.
		int totalTaskCount = prefs.getInt("total_task_completed", 0);
		
		if( totalTaskCount >= 1 ){
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId( "YOUR_INTERSTITIAL_AD_UNIT_ID" );
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.setAdListener(new AdClosedListener(this));
			interstitialAd.loadAd(adRequest);
			totalTaskCount = 0;
		}
		else{
			totalTaskCount += 1;
		}
		
		// commit writes synchronously, so the new count is stored before the method returns.
		prefs.edit().putInt("total_task_completed", totalTaskCount).commit();
	}

	@Override
	public void onExtractStart() {
		// A random id from 0 up to 64999.
		notificationId = new Random().nextInt(65000);

		notificationBuilder = new NotificationCompat.Builder(this);
		Intent intent = new Intent(this, SimpleUnrarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent =
				PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setSmallIcon(R.drawable.ic_notif_small);
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		notificationBuilder.setContentTitle(task.getFileName());
		notificationBuilder.setContentText(getString(R.string.extracting_txt));
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setProgress( 100, 0, false );
		
		errorOccurred = false;
		notificationManager.notify( notificationId, notificationBuilder.build() );
		// Per-task state is reset here, so flags left over from a previous task do not carry into
		// this one.
		lastProgress = -1;
		passwordRequested = false;
		fileExists = false;
		volumeRequested = false;
		currentFile = null;
		currentProgress = 0;
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null )
			callback.onExtractStart(task.getFileName(), task.getDestDir());
		
		Logger.log( "Extraction started." );
	}
	
	@Override
	public String requestPassword( String file ) {
		Logger.log( "Password requested." );
		// Returns null at once; the password reaches the task later through sendPassword.
		passwordRequested = true;
		passwordEntryName = file;
		showActionNeededNotification();
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null )
			callback.onRequest(1);
		return null;
	}
	
	@Override
	public String requestVolume( String volume ) {
		Logger.log( "Volume requested." );
		// Returns null at once; the volume path reaches the task later through sendVolume.
		volumeRequested = true;
		requestedVolume = volume;
		showActionNeededNotification();
		
		ArchiveCallbacks callback = this.callback;
		if( callback != null )
			callback.onRequest( 3 );
		return null;
	}
	
	public void sendExistsChoice(int choice) {
		if( wakeLock != null ){
			wakeLock.acquire();
			Logger.log( "Wakelock acquired" );
		}
			
		if( task != null )
			task.setExistsChoice(choice);
		existingFileName = null;
		fileExists = false;
	}
	
	public void setCallback( ArchiveCallbacks callback ){
		this.callback = callback;
	}
	
	public void setCancelled( boolean cancelled ){
		if( task != null )
			task.setCancelled(cancelled);
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// Only one task at a time: a start while task is set shows a toast and is otherwise
		// ignored.
		if( task != null ){
			Logger.log( "Already a task in progress." );
			Toast.makeText(this, "Already a task in progress.", Toast.LENGTH_SHORT).show();
		}
		else if( intent == null ){
			Logger.log( "Null intent." );
		}
		else if( intent != null ){
			int command = intent.getIntExtra( "ARCHIVE_INFO_COMMAND", 0 );
			
			String archivePath = intent.getStringExtra( "ARCHIVE_INFO_FILE_NAME" );
			String destPath = intent.getStringExtra( "ARCHIVE_INFO_DEST_NAME" );
			boolean keepBroken = intent.getBooleanExtra( "ARCHIVE_INFO_KEEP_BROKEN_NAME", false );
			String[] selectedEntries = intent.getStringArrayExtra("ARCHIVE_INFO_SELECTED_FILES");
			
			// Only command 1 starts work, on a new thread so extraction stays off the main thread;
			// any other command is read and dropped.
			if( command == 1 ){
				Thread thread = new Thread( new ExtractRunnable(this, archivePath, destPath, keepBroken, selectedEntries) );
				thread.start();
			}
		}
		
		// START_NOT_STICKY: if the system kills the service, it is not restarted to redo the task.
		return START_NOT_STICKY;
	}
}
