/*
 * Runs a full-screen slideshow: images picked from Options.ImageList in shuffled order are decoded
 * on background tasks into a small queue and shown one at a time in an ImageSwitcher every
 * FLIP_RATE seconds. Control passes through MsgHandler on the main thread. A MESSAGE_DIALOG_INIT
 * message runs InitSlideShow, which shows a waiting dialog and re-checks until
 * Options.SlideShowReady, then starts StartSSTask to preload images. After that, each
 * HANDLER_FLIP_IMAGE message shows the head of _ImageQueue and starts a NextImageTask that appends
 * one replacement image. Broadcasts can restart or reshuffle the show, and any touch ends the
 * activity.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.LinkedList;
import java.util.Queue;

public class SlideShow extends Activity implements ViewSwitcher.ViewFactory {
	
	/**
	 * StartSSTask preloads at most MAX_IMAGE_COUNT - 1 images, which is 3, while its progress text
	 * counts against 4.
	 */
	private final int MAX_IMAGE_COUNT = 4;
	/**
	 * SetNextDrawable multiplies this by 1000, giving a 30000 ms delay between flips.
	 */
	private final int FLIP_RATE = 30; 		//30 seconds
	private BroadcastReceiver _SlideShowReceiver;
	private Dialog _Dialog = null;
	/**
	 * Holds the id of the dialog last built by onCreateDialog, or -1 when none is open; callers
	 * check for a value above zero before closing it.
	 */
	private int PrvDialog = -1;
	private MsgHandler _Handler = new MsgHandler();
	private StartSSTask _sssTask = new StartSSTask();
	private RandomizeImgsTask _riTask = new RandomizeImgsTask();
	/**
	 * Rotating order of ImageList indices; GetFileIndex moves the head to the tail, so the order
	 * repeats endlessly.
	 */
	private Queue<Integer> _NextImage = new LinkedList<Integer>();
	/**
	 * Decoded images waiting to be shown; StartSSTask and NextImageTask add at the tail, and
	 * SetNextDrawable takes from the head.
	 */
	private Queue<Drawable> _ImageQueue = new LinkedList<Drawable>();
	/**
	 * Count of show-loading messages not yet matched by a hide; the loading indicator is hidden
	 * only when this drops to zero.
	 */
	private int _TaskCount = 0;
	
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_WAITING = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
        setContentView(R.layout.slideshow2);
        
        ((ImageSwitcher)findViewById(R.id.ImgSwitcher)).setFactory(this);
        ((ImageSwitcher)findViewById(R.id.ImgSwitcher)).setInAnimation(AnimationUtils.loadAnimation(this, 
        		Options.GetSSAnimIn(this)));
        ((ImageSwitcher)findViewById(R.id.ImgSwitcher)).setOutAnimation(AnimationUtils.loadAnimation(this,
        		Options.GetSSAnimOut(this)));
        InitReceiver();
		// The show is started through the handler, so InitSlideShow runs on the main thread after
		// onCreate has returned.
		_Handler.sendEmptyMessage(MsgHandler.MESSAGE_DIALOG_INIT);
    }
    
    @Override
    public void onRestart(){
    	super.onRestart();
    	// Both queues are emptied so that StartSSTask rebuilds the order and the preloaded images
    	// from scratch.
    	_NextImage.clear();
    	_ImageQueue.clear();
    	// onStop unregistered the receiver, so a fresh one is registered here.
    	InitReceiver();
		_Handler.sendEmptyMessage(MsgHandler.MESSAGE_DIALOG_INIT);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Dropping pending messages stops flips, loads, reshuffles and re-checks from firing after
    	// the activity is gone.
    	_Handler.CancelAllDelayedMessages();
    	if (PrvDialog > 0) {
	    	CloseDialog(PrvDialog);
    	}
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	_Handler.CancelAllDelayedMessages();
    	if (PrvDialog > 0) {
	    	CloseDialog(PrvDialog);
    	}
    	UnRegisterReceiver();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// Any touch ends the slideshow; returning true consumes the event.
    	finish();
    	return true;
    }
    
    public View makeView(){
        ImageView iv = new ImageView(this);
        // ImageSwitcher calls makeView to build its views. CENTER_CROP fills the whole switcher
        // and crops whatever overflows.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ImageSwitcher.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        iv.setDrawingCacheEnabled(true);
        return iv;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	//this should close the previous dialog
    	if (PrvDialog > 0)
    	{
    		// Only one dialog is tracked at a time, so the tracked one is closed before a new one
    		// is built.
    		CloseDialog(PrvDialog);
    	}
    	PrvDialog = id;

    	switch(id) {
		case DIALOG_LOADING:
			_Dialog = new ProgressDialog(this);
			((ProgressDialog)_Dialog).setMessage(getResources().getString(R.string.sLoading));
			((ProgressDialog)_Dialog).setIndeterminate(true);
			_Dialog.setCancelable(false);
			return _Dialog;
		case DIALOG_WAITING:
			_Dialog = new ProgressDialog(this);
			((ProgressDialog)_Dialog).setMessage(getResources().getString(R.string.sWaiting));
			((ProgressDialog)_Dialog).setIndeterminate(true);
			_Dialog.setCancelable(false);
			return _Dialog;
	    default:
	    	return null;
    	}
    }
    
    /**
     * Clears PrvDialog only when it matches the given id. It then dismisses _Dialog, which is the
     * dialog most recently created, and removes the cached one so that the next showDialog
     * rebuilds it.
     */
    public void CloseDialog(int Dialog) {
    	if (PrvDialog == Dialog)
    	{
    		PrvDialog = -1;
    	}
    	
    	_Dialog.dismiss();
    	removeDialog(Dialog);
    }
    
    private void InitSlideShow() {
    	
    	if (Options.SlideShowReady) {
			showDialog(DIALOG_LOADING);
		}else {
			showDialog(DIALOG_WAITING);
			// While images are not ready, MESSAGE_DIALOG_INIT is reposted every 12000 ms (12 s) to
			// check again.
			_Handler.postDelayedMessage(MsgHandler.MESSAGE_DIALOG_INIT, 12000, null);
		}
    	
    	//start loading unless the start task is already running
    	if (Options.SlideShowReady && _sssTask.getStatus() != AsyncTask.Status.RUNNING) {
	    	_Handler.CancelDelayedMessage(MsgHandler.MESSAGE_DIALOG_INIT);
			_sssTask = new StartSSTask();
	    	_sssTask.execute();
    	}
    }
    
    private void InitReceiver(){
    	_SlideShowReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				}
            	
            	if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            	}
            	
            	if (intent.getAction().equals("com.TelriVo.DeskClockPlus.STARTSLIDESHOW")) {
            		//only do if STATE == PENDING
            		if (_sssTask.getStatus() == AsyncTask.Status.PENDING)
            		{
            			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_DIALOG_INIT);
            		}
            	}
            	
            	if (intent.getAction().equals("com.TelriVo.DeskClockPlus.RELOADSLIDESHOW")) {
            		// Reshuffles the play order through RandomizeImgsTask; images already decoded
            		// in _ImageQueue stay in place.
            		_Handler.sendEmptyMessage(MsgHandler.HANDLE_RANDOMIZE_IMAGES);
            	}
            }
        };
        //Screen Off
        IntentFilter ScreenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The same receiver is registered under four filters; the single unregisterReceiver call
        // in UnRegisterReceiver removes all of them.
        registerReceiver(_SlideShowReceiver, ScreenOff);
    	//Screen On
    	IntentFilter ScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(_SlideShowReceiver, ScreenOn);
        //Start
        IntentFilter StartSlideshow = new IntentFilter("com.TelriVo.DeskClockPlus.STARTSLIDESHOW");
        registerReceiver(_SlideShowReceiver, StartSlideshow);
        //Reload
        IntentFilter ReloadSlideshow = new IntentFilter("com.TelriVo.DeskClockPlus.RELOADSLIDESHOW");
        registerReceiver(_SlideShowReceiver, ReloadSlideshow);
    }
    
    private void UnRegisterReceiver(){
    	if (_SlideShowReceiver != null) {
    		unregisterReceiver(_SlideShowReceiver);
    	}
    }
    
    /**
     * Walks Options.GetRandArray as a shuffled list of ImageList indices and keeps those flagged
     * SlideShow. For example, with Rand {2,0,1} and only images 0 and 2 flagged, the queue becomes
     * [2,0]. Rand needs at least ImageList.length entries.
     */
    private void RefreshImageQueue(){
    	int[] Rand = Options.GetRandArray();
    	_NextImage.clear();
    	for (int i = 0; i < Options.ImageList.length; i++)
    	{
    		if (Options.ImageList[Rand[i]].SlideShow)
    		{
    			_NextImage.add(Rand[i]);
    		}
    	}
    }
    
    /**
     * Returns the head index and re-appends it. For example, [2,0] returns 2 and leaves [0,2]. An
     * empty queue returns 0.
     */
    private int GetFileIndex(){
    	int temp = 0;
		if (_NextImage.size() > 0) {
    		temp = _NextImage.remove();
    		_NextImage.add(temp);
		}
		return temp;
    }
    
    private Drawable GetNextDrawable() {
    	// Requests a garbage collection before each decode, since every call produces a full
    	// image.
    	System.gc();
    	int FileIndex = GetFileIndex();
		Drawable d = null;
		// Any failure in loading yields null; callers treat null as a failed load and try again.
		try{
			d = Options.ImageList[FileIndex].GetDrawable();
		}catch(Exception e) {}
		return d;
    }
    
    private void SetNextDrawable(){
    	// An empty queue means no image is ready, so the show goes back to InitSlideShow instead
    	// of flipping, and no flip is scheduled.
    	if (_ImageQueue.isEmpty()) {
    		_Handler.sendEmptyMessage(MsgHandler.MESSAGE_DIALOG_INIT);
    	}else {
    		((ImageSwitcher)findViewById(R.id.ImgSwitcher)).setImageDrawable(_ImageQueue.remove());
    		// The next flip is scheduled only after an image is shown, so a single chain of flips
    		// runs.
    		_Handler.postDelayedMessage(MsgHandler.HANDLER_FLIP_IMAGE, FLIP_RATE * 1000, null);
    	}
    }
    
    /**
     * Created as a field of the activity, so it handles messages on the main thread; background
     * tasks use it to reach the UI.
     */
    class MsgHandler extends Handler {
	    public static final int HANDLE_RANDOMIZE_IMAGES = 1;
	    public static final int HANDLER_FLIP_IMAGE = 2;
	    public static final int MESSAGE_LOAD_IMAGE = 3;
	    private static final int MESSAGE_SHOW_IMAGELOADING = 101;
	    private static final int MESSAGE_HIDE_IMAGELOADING = 201;
	    private static final int MESSAGE_DIALOG_INIT = 301;
	    private static final int MESSAGE_DIALOG_UPDATE = 302;
		
	    @Override
	    public void handleMessage(Message message){
	    	switch(message.what){
	    	case HANDLE_RANDOMIZE_IMAGES:
	    		// Skips a new reshuffle while the previous one is still running.
	    		if (_riTask.getStatus() != AsyncTask.Status.RUNNING)
	    		{
    				_riTask = new RandomizeImgsTask();
	    			_riTask.execute();
	    		}
	    		break;
	    	case HANDLER_FLIP_IMAGE:
	    		// Shows the next queued image, then starts a load to refill the slot that was just
	    		// used.
	    		SetNextDrawable();
				NextImageTask niTask = new NextImageTask();
				niTask.execute();
	    		break;
	    	case MESSAGE_LOAD_IMAGE:
	    		NextImageTask niTask2 = new NextImageTask();
				niTask2.execute();
	    		break;
	    	case MESSAGE_SHOW_IMAGELOADING:
	    		_TaskCount += 1;
	    		System.out.println("DB: Inc " + Integer.toString(_TaskCount));
	    		((ImageView)findViewById(R.id.Loading)).setVisibility(ImageView.VISIBLE);
	    		break;
	    	case MESSAGE_HIDE_IMAGELOADING:
	    		_TaskCount -= 1;
	    		System.out.println("DB: Dec " + Integer.toString(_TaskCount));
	    		// The count is clamped at zero, so surplus hides cannot leave it negative.
	    		if (_TaskCount <= 0) {
	    			_TaskCount = 0;
	    			((ImageView)findViewById(R.id.Loading)).setVisibility(ImageView.GONE);
	    		}
	    		break;
	    	case MESSAGE_DIALOG_INIT:
	    		InitSlideShow();
	    		break;
	    	case MESSAGE_DIALOG_UPDATE:
	    		// _Dialog stays null until a dialog has been created. message.obj carries the new
	    		// text.
	    		if (_Dialog != null) {
	    			((ProgressDialog)_Dialog).setMessage(message.obj.toString());
	    		}
	    		break;
	    	}
	    }
	    
	    /**
	     * Sends a message with the given what code after delay ms; obj is attached only when it is
	     * non-null.
	     */
	    public void postDelayedMessage(int Action, long delay, Object obj) {
	    	Message message = Message.obtain();
	    	message.what = Action;
	    	if (obj != null) {
	    		message.obj = obj;
	    	}
	    	sendMessageDelayed(message, delay);
	    }

    	public void CancelDelayedMessage(int Message) {
    		// Removes every pending message with this what code, not just one.
    		removeMessages(Message);
    	}
	    
    	public void CancelAllDelayedMessages(){
    		removeMessages(HANDLE_RANDOMIZE_IMAGES);
	    	removeMessages(HANDLER_FLIP_IMAGE);
	    	removeMessages(MESSAGE_LOAD_IMAGE);
	    	// The waiting dialog's re-check too; onRestart starts it again.
	    	removeMessages(MESSAGE_DIALOG_INIT);
    	}
    }
    
    private class NextImageTask extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			// doInBackground runs off the main thread, so the indicator is shown by posting to the
			// handler.
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_IMAGELOADING);
			return GetNextDrawable();
		}
		
		@Override
		protected void onPostExecute(Drawable Result) {
			if (isCancelled()) {}
			else
			{
				// Each attempt sent one show message, so each one hides it again; a retry shows the
				// indicator anew.
				if (Result == null)
				{
					//Retry after one second
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_IMAGELOADING);
					// GetFileIndex has already rotated the queue, so the retry after 1000 ms tries
					// the next index.
					_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_IMAGE, 1000, null);
				}else{
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_IMAGELOADING);
					_ImageQueue.add(Result);
				}
			}
			
		}
    }
    
    private class RandomizeImgsTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// While StartSSTask is running, the reshuffle waits 60000 ms rather than rebuilding
			// _NextImage under it.
			if (_sssTask.getStatus() == Status.RUNNING) {
				//Wait 1 minute
				_Handler.postDelayedMessage(MsgHandler.HANDLE_RANDOMIZE_IMAGES, 1000 * 60, null);
			}else {
				RefreshImageQueue();
			}
			return null;
		}
    }
    
    /**
     * Shuffles the order, preloads up to MAX_IMAGE_COUNT - 1 images and reports progress. It
     * returns true only when Options.SlideShowReady and the images load.
     */
    private class StartSSTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean Ret = false;
			// This show message is paired with the hide sent in onPostExecute when the start
			// succeeds.
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_IMAGELOADING);
			_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DIALOG_UPDATE, getString(R.string.sRandomizing)));
			RefreshImageQueue();
			_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DIALOG_UPDATE, getString(R.string.sLoadingFirst)));
			
			if (Options.SlideShowReady) {
				Ret = true;
				// Preload the first images into the queue

				int i = 0;
				// Runs min(3, queue size) times. For example, with 2 flagged images, i takes 0 and
				// 1, and 2 images are preloaded.
				for (i = 0; i < MAX_IMAGE_COUNT - 1 && i < _NextImage.size(); i++) {
					Drawable img = null;
					// Repeats until one load succeeds, each attempt advancing to the next index,
					// at most once round the queue: when every image fails the slideshow can't start.
					int Tries = _NextImage.size();
					// Tries starts at the queue size, so each index is attempted at most once per
					// slot.
					while (img == null && Tries-- > 0){
						img = GetNextDrawable();
						if (img != null)
						{
							_ImageQueue.add(img);
							publishProgress(i);
						}
					}
					
					// If no attempt succeeded, or no indices remain, the start is reported as
					// failed.
					if (img == null || _NextImage.isEmpty()) {
						return false;
					}
				}
				// MAX_IMAGE_COUNT is used as an end marker, so onProgressUpdate shows the start
				// text instead of a count.
				publishProgress(MAX_IMAGE_COUNT);
			}
			return Ret;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			try{
				// values[0] is zero-based, so 0 is shown as "1 / 4"; MAX_IMAGE_COUNT marks the end
				// of the preload.
				if (values[0] < MAX_IMAGE_COUNT)
				{
					_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DIALOG_UPDATE, getString(R.string.sLoadingImage)+ " " + Integer.toString(values[0] + 1) + " / " + Integer.toString(MAX_IMAGE_COUNT)
							+ " " + getString(R.string.sLoaded)));
				}else {
					_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DIALOG_UPDATE, getString(R.string.sStart)));
				}
			}catch (Exception e) {}
		}
    	
		@Override
        protected void onPostExecute(Boolean Result) {
			if (Result){
				// Closes the dialog, shows the first preloaded image (which schedules the first
				// flip), starts one more load, and hides the indicator shown at the start.
				CloseDialog(PrvDialog);
				SetNextDrawable();
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_LOAD_IMAGE);
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_IMAGELOADING);
			}
        }
    }
}
