/*
 * Runs a fixed sequence of sync stages (profile, students, courses, quizzes, quiz sheets, then a
 * completion stage) one at a time on the IntentService worker thread. SynchThread adds up each
 * stage's maximum progress and sets up SyncResultManager with that total. It then polls a loop
 * that prepares and executes the stage at stageStep, passing itself as the stage's observer. A
 * stage advances the sequence by calling onStageFinished or stops it through onStageError, and
 * SyncCompleted ends the loop once the finish date is stored. The running, doNextStep and
 * stageStep fields are shared between the loop and those callbacks, and the app's
 * SynchServiceObserver, if any, is told of start, each stage, progress, errors and the final
 * result.
 */
package com.dorroza.quickkey.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.utils.DateAdapter;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SynchronizerService extends IntentService {

	/**
	 * Class.toString() gives "class " plus the fully qualified name, and that string is used as
	 * the log tag.
	 */
	public static final String SERVICE_TAG = SynchronizerService.class.toString();
	
	public SynchronizerService(String name) {
		super(name);
	}

	/**
	 * Android creates a service through a public no-argument constructor, so this one supplies the
	 * worker thread name.
	 */
	public SynchronizerService()
	{
		super("Synchronizer Service");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// run() is called directly, not on a new thread, so this intent stays in progress until
		// the whole stage sequence ends, and the IntentService handles the next intent only after
		// that.
		SynchThread work = new SynchThread();
		work.run();
	}
	
	/**
	 * Stage driver that also acts as the observer every stage reports back to.
	 */
	private class SynchThread implements Runnable, SynchStageObserver
	{
		ProfileSync profileSync = new ProfileSync();
		// Set by stage callbacks on other threads and polled by the loop in run(), hence volatile.
		volatile boolean running = false;
		volatile boolean doNextStep = false;
		int stageStep; 
		SynchServiceObserver callbackObserver = null;
		
		/**
		 * The order is the run order, and stageStep indexes into it. profileSync is kept in its
		 * own field so SyncCompleted can read its needToSync flag and server date.
		 */
		List<SynchStageDelegate> stages = Arrays.asList(
				profileSync, 				
			new StudentsSync(),
			new CoursesSync(),
			new QuizzesSync(),
			new QuizSheetsSync(),
			new SyncCompleted());
		
	
		@Override
		public void run() {
						
			int totalProgress = 0;
			for (SynchStageDelegate stage : stages) {
				totalProgress += stage.getMaxProgress();				
			}			
			// The result manager is created with the summed total before any stage can report
			// progress against it.
			SyncResultManager.createInstance(SynchronizerService.this, totalProgress);
			callbackObserver = QuickKeyApp.getInstance().getSynchDelegate();
			
			running = true; 
			stageStep = 0;
			doNextStep = true;
			Log.d(SERVICE_TAG, "@Start Sync");
			
			if (callbackObserver != null)
			{
				callbackObserver.onSyncStarted();
			}
			
			// Stages may finish on other threads through callbacks, so the loop only starts a
			// stage when doNextStep is set and yields the rest of the time.
			while (running) {
				
				if (doNextStep)
				{
					// The flag is cleared before the stage runs, so a stage that calls
					// onStageFinished synchronously sets it again rather than having it
					// overwritten.
					doNextStep=false;
					stages.get(stageStep).prepareStage();
					Log.d(SERVICE_TAG, "Start stage:"+stages.get(stageStep).getId());					
					if (callbackObserver != null)
					{
						callbackObserver.onSyncStageStart(stages.get(stageStep).getId());
					}
					stages.get(stageStep).executeStage(this);
				}				
		        Thread.yield();
			}
			
			Log.d(SERVICE_TAG, "@Finish Sync:");
			if (callbackObserver != null)
			{
				SyncProgressData result = SyncResultManager.getInstance().getResult();
				callbackObserver.onSyncFinished(result);
			
			}
			// Runs after both a normal finish and an error stop, because both only clear running.
			QuickKeyApp.clearLargeSync();
			
			Thread.yield();
		}

		@Override
		public void onStageFinished() {
			
			// The stage is cleared before the index moves on. Example: after stage 0 (profile)
			// finishes, stageStep becomes 1 and the loop starts StudentsSync on its next pass.
			stages.get(stageStep).clearStage();
			stageStep++;
			doNextStep = true;
		}

		@Override
		public void onStageError(String error) {			
			// For this exact quiz-sheet parse message, compared ignoring case, all stored quiz
			// sheets are removed before the sync stops.
			if ("sync quiz sheet parse error >java.lang.NullPointerException: Attempt to invoke virtual method 'java.util.List com.dorroza.quickkey.dao.Quiz.getQuestions()' on a null object reference".equalsIgnoreCase(error))
			{
				QuickKeyApp.getDataManager().removeAllQuizSheetsFromDB();
			}
			
			Log.e(SERVICE_TAG, "-- Service error:"+error);
			// A null error still stops the sync but is not passed on to the observer.
			if (error != null)
			{
				if (callbackObserver != null)
				{
					String details = stages.get(stageStep).getId()+" : "+error;
					callbackObserver.onSyncStageError(details);
				}
			}
			running = false;
		}

		@Override
		public void onStageMessage(SyncProgressData progress) {
			
			if (callbackObserver != null && progress != null)
			{
				callbackObserver.onSyncStageProgress(progress);
			}
		}		
		
		/**
		 * Last stage: it adds no progress and records the sync finish date, then ends the driver
		 * loop by clearing running instead of calling onStageFinished.
		 */
		class SyncCompleted implements SynchStageDelegate
		{
			
			@Override
			public String getId() {
				return SyncCompleted.class.toString();
			}

			@Override
			public int getMaxProgress() {
				return 0;
			}

			@Override
			public void prepareStage() {			
			}

			@Override
			public void executeStage(final SynchStageObserver syncService) {
							        
				// If the profile stage flagged that a sync is needed, the profile is fetched again
				// and its global_modification date is stored. Otherwise the server date the
				// profile stage already held is used.
				if (profileSync.needToSync)
				{
					User user = QuickKeyApp.getDataManager().getUser();
			        QuickKeyApp.getApiHelper().getProfile(user.Id(), new ApiHelper.ApiUserProfileCallback() {
							
							@Override
							public void onApiProfileSuccess(UserResponse response) {
								
								try {
									
					        		Date profileDate = DateAdapter.getJavaDateFromServerDate(response.global_modification);
					        		DataManager dataManager = QuickKeyApp.getDataManager();
					        		dataManager.syncFinished(profileDate);
								} catch (ParseException e) {
									syncService.onStageError("finish sync parse exception >"+e.getMessage());
								}
								
								// Set even after a parse error, which onStageError has already
								// stopped.
								running = false;
							}
							
							@Override
							public void onApiProfileError(String error) {
								
				        		syncService.onStageError("finish sync error >"+error);		        		
								running = false;
							}
						});		
				}
				else
				{
					DataManager dataManager = QuickKeyApp.getDataManager();
	        		dataManager.syncFinished(profileSync.serverGlobalModificationDate);
					running = false;
				}
				        		
			}

			@Override
			public void clearStage() {
			}
			
		}
	}
	
	/**
	 * Callbacks from a stage to the driver: finish advances to the next stage, error ends the run,
	 * and message forwards progress.
	 */
	protected interface SynchStageObserver
	{
		public void onStageFinished();
		public void onStageError(String error);
		public void onStageMessage(SyncProgressData progress);
	}	
	
	/**
	 * Contract for one sync step. prepareStage runs before executeStage, and clearStage runs after
	 * the stage reports it is finished.
	 */
	protected interface SynchStageDelegate
	{
		public String getId();
		public void prepareStage();
		public void executeStage(SynchStageObserver syncService);	
		public void clearStage();
		public int getMaxProgress();
	}
	
	
	/**
	 * Listener obtained from QuickKeyApp that gets sync lifecycle events, with the stage id
	 * prefixed to errors.
	 */
	public interface SynchServiceObserver
	{
		public void onSyncStarted();
		public void onSyncStageStart(String stageId);
		public void onSyncStageProgress(SyncProgressData progress);
		public void onSyncStageError(String error);
		public void onSyncFinished(SyncProgressData progress);
	}
	
	/**
	 * DTO of sync progress
	 */
	public static class SyncProgressData
	{
		public enum MessageType
		{
			Progress,
			Message
		}
		
		public int progress;
		public double duration;
		public String stateName;
		public String message;
	}
}
