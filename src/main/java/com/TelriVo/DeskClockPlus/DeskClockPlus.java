/*
 * Runs the main desk clock screen: two swipeable side panels that each hold a digital clock, an
 * analog clock and a weather view, a dock of buttons in a sliding drawer, and a background that
 * can be blank, a colour, a theme image or a rotating set of pictures. Timed and cross-thread work
 * goes through MsgHandler. The AsyncTask subclasses load images, picture lists, weather, dock
 * buttons and the app list off the main thread and report back by sending it message codes, and
 * the handler re-arms its own delayed messages to drive picture flipping, weather refresh, dock
 * auto-hide and the screensaver. State is shared through static Options fields (image list, dock
 * buttons, readiness flags, current weather) and the static _NextImage queue. onCreate starts the
 * account, dock and background loads, onResume builds the panels and dock, registers the broadcast
 * receiver and arms the timers, and onStop saves the visible panes and cancels the timer messages
 * listed in CancelAllDelayedMessages.
 */
package com.TelriVo.DeskClockPlus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DeskClockPlus extends Activity implements ViewFactory {

	/**
	 * Child indexes inside each side flipper. BuildMainViewFlipper adds the digital, analog and
	 * weather layouts in exactly this order, and UpdateTime, UpdateDate and UpdateScreen fetch
	 * those children with getChildAt using these numbers, so the insertion order and these values
	 * must change together.
	 */
	private static final int VIEW_DIGITAL_CLOCK  = 0;
	private static final int VIEW_ANALOG_CLOCK   = 1;
	private static final int VIEW_WEATHER		 = 2;
	/**
	 * Dialog id shared by showDialog in the receiver, onCreateDialog and removeDialog in
	 * CloseDialog for the wait-for-apps progress dialog.
	 */
	private static final int DIALOG_APPSLOADING  = 1;
	
	/**
	 * Created as an instance field while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper and every case of handleMessage runs on the UI
	 * thread, even when the message was sent from an AsyncTask's doInBackground. That is why
	 * background tasks may send view-changing codes here but must not touch views directly.
	 */
	class MsgHandler extends Handler {
		
		/**
		 * Codes 1 to 17 are actions. Codes 4, 5, 6 and 17 also serve as values of _ScreenMode, and
		 * UpdateScreen sends the stored background mode setting straight through sendEmptyMessage,
		 * so that setting is dispatched through these same cases.
		 */
		private static final int MESSAGE_COMBINE_LIST 				 = 1;
		private static final int MESSAGE_RANDOMIZE_FILE_LIST		 = 2;
		private static final int MESSAGE_LOAD_IMAGE                  = 3;
		private static final int MESSAGE_SET_NO_BACKGROUND           = 4;
		private static final int MESSAGE_SET_ROTATING_BACKGROUND     = 5;
		private static final int MESSAGE_SET_STATIC_BACKGROUND		 = 6;
		private static final int MESSAGE_RELOAD_DOCK				 = 7;
		private static final int MESSAGE_RELOAD_BACKGROUNDS			 = 8;
		private static final int MESSAGE_LOAD_WEATHER				 = 9;
		private static final int MESSAGE_ERROR_NO_LOCATION			 = 10;
		private static final int MESSAGE_CANCEL_FLIPPER				 = 11;
		private static final int MESSAGE_START_SCREENSAVER			 = 12;
		private static final int MESSAGE_RESET_DOCK					 = 13;
		private static final int MESSAGE_DISPLAY_TOAST_SHORT		 = 14;
		private static final int MESSAGE_DISPLAY_TOAST_LONG			 = 15;
		private static final int MESSAGE_HIDE_DOCK					 = 16;
		private static final int MESSAGE_SET_COLOR_BACKGROUND		 = 17;
		
		/**
		 * Codes 100 to 108 make a status icon visible and codes 200 to 208 hide the matching icon;
		 * every show code and its hide code differ by exactly 100.
		 */
		private static final int MESSAGE_SHOW_APPLOADING        	 = 100;
		private static final int MESSAGE_SHOW_SDCARD                 = 101;
		private static final int MESSAGE_SHOW_FEATURED         		 = 102;
		private static final int MESSAGE_SHOW_ALBUMS                 = 103;
		private static final int MESSAGE_SHOW_CLEANUP                = 104;
		private static final int MESSAGE_SHOW_REFRESH                = 105;
		private static final int MESSAGE_SHOW_IMAGELOADING      	 = 106;
		private static final int MESSAGE_SHOW_WEATHER                = 107;
		private static final int MESSAGE_SHOW_DOCKLOADING            = 108;
		
		private static final int MESSAGE_HIDE_APPLOADING        	 = 200;
		private static final int MESSAGE_HIDE_SDCARD                 = 201;
		private static final int MESSAGE_HIDE_FEATURED         		 = 202;
		private static final int MESSAGE_HIDE_ALBUMS                 = 203;
		private static final int MESSAGE_HIDE_CLEANUP                = 204;
		private static final int MESSAGE_HIDE_REFRESH                = 205;
		private static final int MESSAGE_HIDE_IMAGELOADING      	 = 206;
		private static final int MESSAGE_HIDE_WEATHER                = 207;
		private static final int MESSAGE_HIDE_DOCKLOADING            = 208;

		@Override
		public void handleMessage(Message msg) {
			System.out.println("Receive Message: " + Integer.toString(msg.what));
			
			switch (msg.what) {

			// Waits while an AddImageListTask is still merging, re-sending the same list every
			// second until the merge ends. It calls sendMessageDelayed directly rather than
			// postDelayedMessage, because postDelayedMessage removes every pending message with
			// this code, which would drop the lists from other sources that are waiting at the
			// same time.
			case MESSAGE_COMBINE_LIST:
				if (_ailTask.getStatus() == AsyncTask.Status.RUNNING) {
					_Handler.sendMessageDelayed(Message.obtain(_Handler, MESSAGE_COMBINE_LIST, msg.obj), 1000);
				} else
					CombineLists((BackgroundFile[])msg.obj);
				break;
				
			case MESSAGE_RANDOMIZE_FILE_LIST:
				// Only one randomize pass runs at a time; a request arriving during a pass is
				// retried every 2 s, and repeated requests collapse into one pending retry.
				if (_riTask.getStatus() == AsyncTask.Status.RUNNING) {
					_Handler.postDelayedMessage(MESSAGE_RANDOMIZE_FILE_LIST, 2000, null);
				} else {
					_riTask = new RandomizeImageTask();
					_riTask.execute();
				}
				break;

			case MESSAGE_LOAD_IMAGE:
				// While an image is still decoding, the next attempt is pushed a full flip period
				// out, e.g. a flip rate of 5 gives 5 * 60 * 1000 = 300000 ms.
				if (_niTask.getStatus() == AsyncTask.Status.RUNNING) {
					_Handler.postDelayedMessage(MESSAGE_LOAD_IMAGE, Options.GetBGFlipRate(getBaseContext()) * 60 * 1000, null);
				} else {
					// An empty queue means no background-flagged image is known yet, so nothing
					// starts here; RandomizeImageTask sends this message again once it has filled
					// a previously empty queue.
					if (!_NextImage.isEmpty()) {
						_IsFlipperRunning = true;
						_Handler.sendEmptyMessage(MESSAGE_SHOW_IMAGELOADING);
						_niTask = new NextImageTask();
						_niTask.execute();
					}
				}
				break;

			case MESSAGE_SET_NO_BACKGROUND:
				// Each background case redraws only when the mode actually changes, so repeated
				// sends of the same mode from UpdateScreen leave the views alone.
				if (_ScreenMode != MESSAGE_SET_NO_BACKGROUND) {
					SetDefaultBackGround();
					_ScreenMode = MESSAGE_SET_NO_BACKGROUND;
				}
				break;

			case MESSAGE_SET_ROTATING_BACKGROUND:
				if (_ScreenMode != MESSAGE_SET_ROTATING_BACKGROUND) {
					SetRotatingBackGround();
					_ScreenMode = MESSAGE_SET_ROTATING_BACKGROUND;
				}
				break;
				
			case MESSAGE_SET_STATIC_BACKGROUND:
				if (_ScreenMode != MESSAGE_SET_STATIC_BACKGROUND) {
					SetStaticBackGround();
					_ScreenMode = MESSAGE_SET_STATIC_BACKGROUND;
				}
				break;
				
			case MESSAGE_SET_COLOR_BACKGROUND:
				if (_ScreenMode != MESSAGE_SET_COLOR_BACKGROUND) {
					SetColorBackGround();
					_ScreenMode = MESSAGE_SET_COLOR_BACKGROUND;
				}
				break;
				
			// Rebuilds the dock panes from the loaded button arrays; the message is ignored until
			// a LoadDockTask has set Options.DockReady.
			case MESSAGE_RELOAD_DOCK:
				if (Options.DockReady) {
					// -1 means no pane to restore; tablet mode leaves it at -1.
					int PrevDock = -1;
					ImageView ivBtnBG = (ImageView)findViewById(R.id.ButtonBG);
					MyViewFlipper vfDock = (MyViewFlipper) findViewById(R.id.ButtonFlipper);
					SlidingDrawer sdDrawer = (SlidingDrawer)findViewById(R.id.DockDrawer);
					
					// In phone mode, remember the visible pane before removeAllViews resets it,
					// falling back to the saved pane while the flipper is still empty. Tablet mode
					// keeps its position through Options.GetGalleryIndex instead.
					if (!Options.GetTabletDock(getBaseContext())) {
						if (vfDock.getChildCount() > 0)
							PrevDock = vfDock.getDisplayedChild();
						else
							PrevDock = Options.GetDockPane(getBaseContext());
					}
					vfDock.removeAllViews();
					if (Options.GetDockConfig(getBaseContext())) {
						if (Options.GetTabletDock(getBaseContext())) {
							// Tablet mode whose tablet button list has not been loaded yet falls
							// back to the ordinary paged flipper, the same path as phone mode.
							if (Options.TabletDockButtons != null) {
								// The tablet gallery's detector gets no flipper, since the gallery
								// scrolls by itself and has no panes to page; the button
								// background is stretched to full width and centred behind it.
								_DockFrameGestureDetector = new GestureDetector(new DeskClockGestureDetector(getBaseContext(), null, sdDrawer));
								_DockFrameGestureDetector.setIsLongpressEnabled(false);
								RelativeLayout.LayoutParams layoutParams = 
									    (RelativeLayout.LayoutParams)ivBtnBG.getLayoutParams();
								layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
								ivBtnBG.setLayoutParams(layoutParams);
								BuildDockGallery(vfDock, DockFrameGestureListener);
								sdDrawer.setOnTouchListener(DockFrameGestureListener);
							} else {
								_DockFrameGestureDetector = new GestureDetector(new DeskClockGestureDetector(getBaseContext(), vfDock, sdDrawer));
								_DockFrameGestureDetector.setIsLongpressEnabled(false);
								BuildDockViewFlipper(vfDock, DockFrameGestureListener);
								sdDrawer.setOnTouchListener(DockFrameGestureListener);
							}
						} else {
							_DockFrameGestureDetector = new GestureDetector(new DeskClockGestureDetector(getBaseContext(), vfDock, sdDrawer));
							_DockFrameGestureDetector.setIsLongpressEnabled(false);
							BuildDockViewFlipper(vfDock, DockFrameGestureListener);
							sdDrawer.setOnTouchListener(DockFrameGestureListener);
						}
					} else {
						// Without dock configuration there is no swipe detector and no drawer
						// touch listener, so panes cannot be swiped; BuildGUI also locks the
						// drawer open in this case.
						_DockFrameGestureDetector = null;
						BuildDockViewFlipper(vfDock, null);
					}
					// BuildDockViewFlipper has already shown the saved pane; this puts back the
					// pane that was visible before the rebuild, and if that throws the first pane
					// is shown. Pane 0 needs no call.
					if (PrevDock > 0) {
						try {
							vfDock.setDisplayedChild(PrevDock);
						} catch (Exception E) {
							vfDock.setDisplayedChild(0);
						}
					}
				}
				break;
				
			case MESSAGE_RESET_DOCK:
				// A dock reset requested while a load runs is retried every 2 s; a load that
				// completes without being cancelled then rebuilds the dock through
				// MESSAGE_RELOAD_DOCK.
				if (_ldTask.getStatus() == AsyncTask.Status.RUNNING) {
					_Handler.postDelayedMessage(MESSAGE_RESET_DOCK, 2000, null);
				} else {
					_ldTask = new LoadDockTask();
					_ldTask.execute();
				}
				break;
				
			// Hides the background, empties the switcher and the image list, then calls
			// GetBackGrounds, which only fetches while Options.ImagesForceRefresh is set; onResume
			// sends this message only in that state.
			case MESSAGE_RELOAD_BACKGROUNDS:
				SetDefaultBackGround();
				ClearRotatingBackGround();
				Options.ImageList = new BackgroundFile[0];
				GetBackGrounds(getBaseContext());
				break;
				
			case MESSAGE_LOAD_WEATHER:
				// A request during a running fetch is retried after one minute. The status icon
				// shown here is hidden by WeatherTask only once a usable report arrives.
				if (_wTask.getStatus() == AsyncTask.Status.RUNNING) {
					_Handler.postDelayedMessage(MESSAGE_LOAD_WEATHER, 60000, null);
				} else {
					_Handler.sendEmptyMessage(MESSAGE_SHOW_WEATHER);
					_wTask = new WeatherTask();
					_wTask.execute();
				}
				break;
			
			case MESSAGE_ERROR_NO_LOCATION:
				Toast.makeText(getBaseContext(), "Can't Get location.  Is location services enabled? (Location & security --> Use wireless networks", Toast.LENGTH_LONG).show();
				break;
				
			// Stops the picture rotation: clears the running flag so UpdateScreen can restart it
			// later, drops the pending next-image timer and interrupts any decode in progress.
			case MESSAGE_CANCEL_FLIPPER:
				_IsFlipperRunning = false;
				_Handler.CancelDelayedMessage(MESSAGE_LOAD_IMAGE);
				_niTask.cancel(true);
				break;
				
			// The screensaver is a separate activity; StartSlideShow and StartDarkClock both clear
			// the pending timers before launching it.
			case MESSAGE_START_SCREENSAVER:
				if (Options.GetUseSlideShow(getBaseContext()))
					StartSlideShow();
				else
					StartDarkClock();
				break;
				
			case MESSAGE_DISPLAY_TOAST_SHORT:
				// Both toast cases call toString on msg.obj, so senders must attach a non-null
				// object; the callers in this class pass Strings.
				Toast.makeText(getBaseContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			case MESSAGE_DISPLAY_TOAST_LONG:
				Toast.makeText(getBaseContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;

			// Sent by the auto-hide timers and the proximity sensor's far reading; closing the
			// drawer then cancels any other pending hide through DrawerCloseListener.
			case MESSAGE_HIDE_DOCK:
				CloseDock(true);
				break;
				
			case MESSAGE_SHOW_APPLOADING:
				((ImageView)findViewById(R.id.AppsLoading)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_SDCARD:
				((ImageView)findViewById(R.id.SDCard)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_FEATURED:
				((ImageView)findViewById(R.id.Featured)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_ALBUMS:
				((ImageView)findViewById(R.id.Albums)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_REFRESH:
				((ImageView)findViewById(R.id.Refresh)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_CLEANUP:
				((ImageView)findViewById(R.id.CleanUp)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_IMAGELOADING:
				((ImageView)findViewById(R.id.Loading)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_WEATHER:
				((ImageView)findViewById(R.id.WeatherStatus)).setVisibility(View.VISIBLE);
				break;
				
			case MESSAGE_SHOW_DOCKLOADING:
				((ImageView)findViewById(R.id.DockLoading)).setVisibility(View.VISIBLE);
				break;

			case MESSAGE_HIDE_APPLOADING:
				((ImageView)findViewById(R.id.AppsLoading)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_SDCARD:
				((ImageView)findViewById(R.id.SDCard)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_FEATURED:
				((ImageView)findViewById(R.id.Featured)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_ALBUMS:
				((ImageView)findViewById(R.id.Albums)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_REFRESH:
				((ImageView)findViewById(R.id.Refresh)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_CLEANUP:
				((ImageView)findViewById(R.id.CleanUp)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_IMAGELOADING:
				((ImageView)findViewById(R.id.Loading)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_WEATHER:
				((ImageView)findViewById(R.id.WeatherStatus)).setVisibility(View.GONE);
				break;
				
			case MESSAGE_HIDE_DOCKLOADING:
				((ImageView)findViewById(R.id.DockLoading)).setVisibility(View.GONE);
				break;

			}
		}

		/**
		 * Keeps at most one pending message per code: an earlier one with the same code is removed
		 * before the new one is queued, so repeated calls restart a countdown instead of stacking.
		 * A delay of zero or less does nothing at all, not even the removal, so an earlier pending
		 * message survives. obj is attached only when it is non-null.
		 */
		public void postDelayedMessage(int Action, long delay, Object obj) {
			if (delay > 0) {
				CancelDelayedMessage(Action);
				System.out.println("Delayed Message: " + Integer.toString(Action) + " Delay: " + Long.toString(delay));
				Message message = Message.obtain();
				message.what = Action;
				if (obj != null)
					message.obj = obj;
				sendMessageDelayed(message, delay);
			}
		}

		/**
		 * Removes every queued message with this code, whether delayed or already due.
		 */
		public void CancelDelayedMessage(int Message) {
			System.out.println("Removing Message: " + Integer.toString(Message));
			removeMessages(Message);
		}

		/**
		 * Removes codes 1 to 12 and 17. MESSAGE_RESET_DOCK, the two toast codes, MESSAGE_HIDE_DOCK
		 * and all status-icon codes are left queued.
		 */
		public void CancelAllDelayedMessages() {
			System.out.println("Removing Message: All");
			removeMessages(MESSAGE_COMBINE_LIST);
			removeMessages(MESSAGE_RANDOMIZE_FILE_LIST);
			removeMessages(MESSAGE_LOAD_IMAGE);
			removeMessages(MESSAGE_SET_NO_BACKGROUND);
			removeMessages(MESSAGE_SET_ROTATING_BACKGROUND);
			removeMessages(MESSAGE_SET_STATIC_BACKGROUND);
			removeMessages(MESSAGE_SET_COLOR_BACKGROUND);
			removeMessages(MESSAGE_RELOAD_DOCK);
			removeMessages(MESSAGE_RELOAD_BACKGROUNDS);
			removeMessages(MESSAGE_LOAD_WEATHER);
			removeMessages(MESSAGE_ERROR_NO_LOCATION);
			removeMessages(MESSAGE_CANCEL_FLIPPER);
			removeMessages(MESSAGE_START_SCREENSAVER);
		}

		/**
		 * Called on every touch, menu open and reset broadcast. Because postDelayedMessage
		 * replaces the pending message, the screensaver starts only after a full timeout with no
		 * such call, e.g. a timeout of 10 gives 600000 ms; a timeout of 0 schedules nothing and
		 * leaves any earlier countdown running.
		 */
		public void ResetScreenSaverTimeOut() {
			System.out.println("Reset Message: Screen Saver");
			DeskClockPlus.this._Handler.postDelayedMessage(MESSAGE_START_SCREENSAVER, Options.GetTimeOut(getBaseContext()) * 60 * 1000, null);
			// The hide timer is re-armed here only when the auto-hide timeout setting is 0 and
			// nothing is near the proximity sensor. An open dock then hides 15 s after the last
			// touch; in the closed-dock branch the computed delay is 0 * 60 * 1000 = 0, which
			// postDelayedMessage drops.
			if (Options.GetAutoHide(getBaseContext()) && (Options.GetAutoHideTimeOut(getBaseContext()) == 0) && !_ProxAct) {
				if (!DockClosed())
					DeskClockPlus.this._Handler.postDelayedMessage(MESSAGE_HIDE_DOCK, 15000, null);
				else
					DeskClockPlus.this._Handler.postDelayedMessage(MESSAGE_HIDE_DOCK, Options.GetAutoHideTimeOut(getBaseContext()) * 60 * 1000, null);
			}
		}

		/**
		 * Re-arms the picture flip and screensaver countdowns and asks for a weather load at once.
		 */
		public void ResetTimers() {
			System.out.println("Reset Message: Reset Timers");
			DeskClockPlus.this._Handler.postDelayedMessage(MESSAGE_LOAD_IMAGE, Options.GetBGFlipRate(getBaseContext()) * 60 * 1000, null);
			DeskClockPlus.this._Handler.sendEmptyMessage(MESSAGE_LOAD_WEATHER);
			DeskClockPlus.this._Handler.postDelayedMessage(MESSAGE_START_SCREENSAVER, Options.GetTimeOut(getBaseContext()) * 60 * 1000, null);
		}
	}

	/**
	 * Rebuilds _NextImage as a shuffled list of indexes of images flagged as backgrounds, visiting
	 * Options.ImageList in the order given by Options.GetRandArray. It runs off the main thread
	 * and writes the static queue that GetFileIndex reads.
	 */
	private class RandomizeImageTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			int[] Rand = Options.GetRandArray();
			// Read before clearing: only a pass that finds the queue empty triggers the first
			// image load, because a running flipper already has its next load scheduled.
			boolean LoadImage = _NextImage.isEmpty();
			_NextImage.clear();
			// Rand is read at every list position, so a random array shorter than the list throws
			// for the extra positions; those entries are logged and left out while the pass
			// continues.
			for (int i = 0; i < Options.ImageList.length; i++) {
				try {
					if (Options.ImageList[Rand[i]].Background)
						_NextImage.add(Rand[i]);
				} catch (ArrayIndexOutOfBoundsException e) {
					System.out.println("EH: RandomizeImageTask: Rand.Length=" + Integer.toString(Rand.length) + " ImageList.Length=" + Integer.toString(Options.ImageList.length));
				}
			}
        	if (LoadImage)
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_LOAD_IMAGE);
			return null;
        }
	}

	private class NextImageTask extends AsyncTask<String, Void, Drawable> {
		/**
		 * Takes the next queue index, decodes that image and, with dynamic font colour on, picks
		 * the font colour from it, all off the main thread; onPostExecute shows the result.
		 */
		protected Drawable doInBackground(String... params) {
			_IsFlipperRunning = true;
			System.gc();
			int FileIndex = GetFileIndex();
			Drawable d = null;
			// -1 from GetFileIndex means an empty queue. A decode exception or OutOfMemoryError
			// also leaves d null, and onPostExecute then retries one second later.
			if (FileIndex >= 0) {
				try {
					d = Options.ImageList[FileIndex].GetDrawable();
				} catch (Exception e) {
				} catch (OutOfMemoryError OOME) {
				}
			}
			if (Options.GetDynamicFontColor(getBaseContext()))
				if (d != null)
					GetColor(d);
			return d;
		}
		/**
		 * Shows the image and schedules the next flip one flip period later. A null result, or an
		 * OutOfMemoryError while setting the drawable, retries in 1 s instead, and the loading
		 * icon stays visible until an image is actually shown.
		 */
		protected void onPostExecute(Drawable Result) {
			if (!isCancelled()) {
				if (Result == null) {
					_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_IMAGE, 1000, null);
				} else {
					try {
						((ImageSwitcher) findViewById(R.id.ImgSwitcher))
								.setImageDrawable(Result);
						if (Options.GetDynamicFontColor(getBaseContext()))
							UpdateScreen();
						_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_IMAGE,
								Options.GetBGFlipRate(getBaseContext()) * 60
										* 1000, null);
						_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_IMAGELOADING);
					} catch (OutOfMemoryError OOME) {
						_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_IMAGE, 1000, null);
					}
				}
			} else { 
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_CANCEL_FLIPPER); 
			}
		}
		/**
		 * Sets Options.FontColor to white on dark images and to the alternate colour otherwise.
		 * Pixels are read column by column and each one is averaged with the running value, so
		 * later pixels weigh most: after reds of 0, 100 and 200 the red value is ((0 + 100) / 2 +
		 * 200) / 2 = 125.
		 */
		private void GetColor(Drawable d) {
			int red = 0;
			int green = 0;
			int blue = 0;
			Bitmap imageBitmap;
			int Width;
			int Height;
			try {
				imageBitmap = ((BitmapDrawable)d).getBitmap();
				Width = imageBitmap.getWidth();
				Height = imageBitmap.getHeight();
			} catch (Exception E) {
				// A drawable that is not a BitmapDrawable cannot be sampled here, so white is
				// chosen.
				Options.FontColor = Color.WHITE;
				return;
			}
			// Per-pixel failures are skipped, so they simply leave the running averages unchanged.
			for (int i=0; i < Width; i++) {
				for (int j = 0; j < Height; j++) {
					try {
						int color = imageBitmap.getPixel(i, j);
						if ((i == 0) && (j == 0)) {
							red = Color.red(color);
							green = Color.green(color);
							blue = Color.blue(color);
						} else {
							red = (Color.red(color) + red) / 2;
							green = (Color.green(color) + green) / 2;
							blue = (Color.blue(color) + blue) / 2;
						}
					} catch (Exception E) {
						
					}
				}
			}
			// Scales each 0 to 255 channel down to 0 to 15 before comparing it with the threshold
			// setting, e.g. 200 / 16 = 12.
			red = red / 16;
			green = green / 16;
			blue = blue / 16;
			System.out.println("r: " + Integer.toString(red) + " g: " + Integer.toString(green) + " b: " + Integer.toString(blue));
			// Dark means both green and the integer mean of the three scaled channels fall under
			// the threshold; with threshold 8 and r, g, b = 3, 5, 12, green 5 < 8 and the mean 20
			// / 3 = 6 < 8, so white is chosen.
			if ((green < Options.GetFontColorThreshold(getBaseContext())) && (((red + green + blue) / 3) < Options.GetFontColorThreshold(getBaseContext())))
				Options.FontColor = Color.WHITE;
			else
				Options.FontColor = Options.GetAltFontColor(getBaseContext());
		}
	}

	/**
	 * Merges one batch of BackgroundFile entries into Options.ImageList off the main thread,
	 * starting the rotating background and the slideshow when the first usable files of each kind
	 * appear. MESSAGE_COMBINE_LIST waits while _ailTask runs, so batches merge one at a time.
	 */
	private class AddImageListTask extends AsyncTask<String, Void, Boolean> {
		private BackgroundFile[] _Files = null;
		public AddImageListTask() { }
		/**
		 * An empty array, or a null one through the caught exception, leaves _Files null, so
		 * doInBackground returns at once without touching the list.
		 */
		public AddImageListTask(BackgroundFile[] Files) {
			try {
				if (Files.length > 0)
					_Files = Files;
				else
					_Files = null;
			} catch (Exception E) {
				_Files = null;
			}
		}
		protected Boolean doInBackground(String... params) {
			if (_Files == null) return true;
			boolean SlideShowReady = false;
			// BackGroundReady flips at most once here: the first batch holding a
			// background-flagged file, arriving while rotation is enabled and _IsActive is set,
			// switches the screen to rotating mode and asks for an image load, which waits until
			// the randomize pass fills the queue.
			if ((!Options.BackGroundReady) && (Options.GetBGRotate(getBaseContext()) && _IsActive)) {
				for (int i = 0; i < _Files.length; i++) {
					if (_Files[i].Background) {
						Options.BackGroundReady = true;
						break;
					}
				}
				if (Options.BackGroundReady) {
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SET_ROTATING_BACKGROUND);
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_LOAD_IMAGE);
				}
			}
			if (!SlideShowReady)
				for (int i = 0; i < _Files.length; i++) 
					if (_Files[i].SlideShow) {
						SlideShowReady = true;
						break;
					}
			try {
				// The batch is merged before the randomize request so the new shuffle already
				// includes it.
				AddImageList(_Files);
				if (Options.BackGroundReady) {
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RANDOMIZE_FILE_LIST);
				}
			} catch (Exception E) {
				System.out.println(E.getLocalizedMessage());
			}
			// The first batch with slideshow-flagged files sends the start-slideshow broadcast and
			// sets Options.SlideShowReady; each later such batch sends the reload-slideshow
			// broadcast instead.
			if (SlideShowReady) {
				if (!Options.SlideShowReady) {
					Options.SlideShowReady = true;
					getBaseContext().sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.STARTSLIDESHOW"));
				} else 
					getBaseContext().sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.RELOADSLIDESHOW"));
			}
			return true;
		}
		protected void onPostExecute(Boolean result) {
			((ImageView)findViewById(R.id.Refresh)).setVisibility(View.GONE);
		}
		/**
		 * A null batch changes nothing; a null or empty current list is replaced by the batch, and
		 * otherwise BackgroundFile.JoinArrays combines the two into a new array.
		 */
		private void AddImageList(BackgroundFile[] files) {
			if (files == null) return;
			if (Options.ImageList == null)
				Options.ImageList = files;
			else if (Options.ImageList.length == 0) {
				Options.ImageList = files;
			} else if (files.length > 0) {
				Options.ImageList = BackgroundFile.JoinArrays(Options.ImageList, files);
			}
        }
	}

	/**
	 * Reads the featured feed from FeaturedRetriever and parses it off the main thread. params are
	 * high quality, use as background and use in slideshow, passed as strings for
	 * Options.StringToBoolean; any failure returns null, which AddImageListTask ignores.
	 */
	private class FeaturedFilesTask extends AsyncTask<String, Void, BackgroundFile[]> {
		 protected BackgroundFile[] doInBackground(String... params) {
			 BackgroundFile[] FeaturedFiles = null;
			 try {
		         InputStream dataIn = new FeaturedRetriever().retrieve();
		         PicasaParser parser = new PicasaParser();
		         FeaturedFiles = parser.parse(dataIn, Options.StringToBoolean(params[0]), Options.StringToBoolean(params[1]), Options.StringToBoolean(params[2]));
			 } catch (Exception e) {
		         System.out.println(e.getMessage());
		     }
		     
			 return FeaturedFiles;
		 }
		 protected void onPostExecute(BackgroundFile[] FeaturedFiles) {
			 // The result is queued through MESSAGE_COMBINE_LIST so it is merged only after any
			 // merge already running has finished.
			 _Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_COMBINE_LIST, FeaturedFiles));
			 _Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_FEATURED);
		 }

	}

	/**
	 * Fetches one album per run, the one at _AlbumIDs[_CurrAlbum]; onPostExecute starts the run
	 * for the next album, so albums are read strictly one after another.
	 */
	private class PicasaFilesTask extends AsyncTask<String, Void, BackgroundFile[]> {
		 protected BackgroundFile[] doInBackground(String... params) {
	         BackgroundFile[] PicasaFiles = null;
			 System.gc();
			 if (_AlbumIDs == null)
				 return PicasaFiles;
	         try {
	         // Any exception or OutOfMemoryError in fetching or parsing leaves the result null,
	         // which ends the album chain in onPostExecute.
	         InputStream dataIn = new PicasaRetriever().retrieve(_AlbumIDs[_CurrAlbum]);
	         PicasaParser parser = new PicasaParser();
	         PicasaFiles = parser.parse(dataIn, Options.StringToBoolean(params[0]), Options.StringToBoolean(params[1]), Options.StringToBoolean(params[2]));
	         } catch (Exception e) {
	         } catch (OutOfMemoryError oome) {}
			 
			 return PicasaFiles;
		 }
		 protected void onPostExecute(BackgroundFile[] PicasaFiles) {
			 // A non-null result is queued for merging and, while _CurrAlbum is still below the
			 // album count, the next album is requested; otherwise the albums icon is hidden and
			 // _CurrAlbum goes back to -1, meaning no chain is running.
			 if (PicasaFiles != null) {
				 _Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_COMBINE_LIST, PicasaFiles));
				 if ((_CurrAlbum >= 0) && (_CurrAlbum < Options.GetAlbumCount(getBaseContext()))) { 
					 _CurrAlbum++;
					 GetPicasaBackGrounds(getBaseContext(), _CurrAlbum);
				 } else {
					 _Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_ALBUMS);
					 _CurrAlbum = -1;
				 }
			 } else {
				 _Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_ALBUMS);
				 _CurrAlbum = -1;
			 }
		 }
	}

	/**
	 * Lists image files under the folder in params[0] off the main thread, with params[1] and
	 * params[2] as the background and slideshow flags; the result is merged through
	 * MESSAGE_COMBINE_LIST.
	 */
	private class LocalFilesTask extends AsyncTask<String, Void, BackgroundFile[]> {
		 protected BackgroundFile[] doInBackground(String... params) {
			FileList fl = new FileList(new ImageFilter());
			BackgroundFile[] LocalFiles = fl.getBGListing(params[0], FileList.Rand, Options.StringToBoolean(params[1]), Options.StringToBoolean(params[2]));
			return LocalFiles;
		 }
		 protected void onPostExecute(BackgroundFile[] LocalFiles) {
			 _Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_COMBINE_LIST, LocalFiles));
			 _Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_SDCARD);
		 }
	}

	/**
	 * Fetches a report only when Options.WOEID is not empty; otherwise, or when the fetch throws,
	 * it returns null and onPostExecute starts a location lookup.
	 */
	private class WeatherTask extends AsyncTask<String, Void, Weather> {
		protected Weather doInBackground(String... urls) {
			Weather Forecast = null;
			YahooWeatherWS WeatherWS = new YahooWeatherWS();
			if (!Options.WOEID.equalsIgnoreCase("")) {
				try {
					Forecast = WeatherWS.GetWeather(getBaseContext());
				} catch (Exception E) {
				}
			}
			return Forecast;
		}
		protected void onPostExecute(Weather w) {
			// When isCancelled reports true, a fresh Weather object replaces the result, so the
			// location lookup is not started.
			if (isCancelled())
				w = new Weather();
			if (w == null)
				// No weather data, look up the location again
				new UpdateWOEIDTask().execute();
			else {
				// Codes 3200 and 0 are treated as no usable report: the old display stays and the
				// fetch is retried in a minute. Any other code is stored in Options.CurrWeather
				// and shown, and UpdateWeather schedules the next regular fetch.
				if ((w.getCode() == 3200) || (w.getCode() == 0)) {
					_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_WEATHER, 60000, null);
				} else {
					Options.CurrWeather = w;
					UpdateWeather();
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_WEATHER);
				}
			}
		}
	}
	
	/**
	 * Loads the dock buttons into Options off the main thread. On success it marks the dock ready
	 * and triggers an immediate rebuild; when isCancelled reports true it clears both button
	 * arrays, so the next build sees no buttons and requests a fresh load.
	 */
	private class LoadDockTask extends AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... urls) {
			Options.LoadDockButtons(getBaseContext());
			return true;
		}
		
		protected void onPostExecute(Boolean Result) {
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_DOCKLOADING);
			if (isCancelled()) {
				Options.DockReady = false;
				Options.DockButtons = null;
				Options.TabletDockButtons = null;
			} else {
				Options.DockReady = true;
				// Replacing any pending reload with an immediate one makes the dock rebuild once
				// instead of twice.
				_Handler.CancelDelayedMessage(MsgHandler.MESSAGE_RELOAD_DOCK);
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RELOAD_DOCK);
				UpdateScreen();
			}
		}
	}
	
	/**
	 * With dock configuration on, builds Options.AppList from every launcher activity, sorted by
	 * display label. The broadcast sent afterwards reaches this activity's receiver, which closes
	 * the wait dialog opened on the WAITAPPS broadcast.
	 */
	private class GetAppsListTask extends AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... urls) {
			if (Options.GetDockConfig(getBaseContext())) {
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_APPLOADING);
				// Get list of installed apps
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				PackageManager pm = getBaseContext().getPackageManager();
				List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);

				Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));

				Options.AppList = new AppListHolder[appList.size()];

				for (int i = 0; i < appList.size(); i++)
					Options.AppList[i] = new AppListHolder(getBaseContext(), CommonCode.GetIntent(pm, appList.get(i).activityInfo.applicationInfo.packageName, appList.get(i).activityInfo.name), appList.get(i).loadLabel(pm).toString());

				Options.AppsLoaded = true;
			}
			// Returns the shared flag, so with dock configuration off it reports whatever an
			// earlier run set.
			return Options.AppsLoaded;
		}
		
		protected void onPostExecute(Boolean Result) {
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_HIDE_APPLOADING);
			getBaseContext().sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.Dock.APPSLOADED", null));
		}
	}
	
	/**
	 * Runs the location lookup chain in UpdateWOEID off the main thread; its results come back
	 * through Options and LocListener.
	 */
	private class UpdateWOEIDTask extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String... urls) {
			UpdateWOEID();
			return null;
		}
	}

	/**
	 * Builds Options.MyAccounts with one AccountInfo per account of the requested type, each
	 * marked true, then broadcasts that accounts are loaded.
	 */
	private class GetAccountsTask extends AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... urls) {
			Account[] accounts = AccountManager.get(getBaseContext()).getAccountsByType("com.google");
			AccountInfo[] tempAccounts = new AccountInfo[accounts.length];
			if (accounts.length > 0) {
				for (int i = 0; i < accounts.length; i++) {
					if (AccountInfo.HasPicasa(accounts[i].name) == true) {
					}
					tempAccounts[i] = new AccountInfo(accounts[i].name, true);
				}
			}
			Options.MyAccounts = tempAccounts;
			return true;
		}
		
		protected void onPostExecute(Boolean Result) {
			getBaseContext().sendBroadcast(new Intent("com.TelriVo.DeskClockPlus.ACCOUNTSLOADED"));
		}
	}

	private MsgHandler _Handler = new MsgHandler();
	
	/**
	 * The task fields start as never-run instances so the getStatus checks work before any real
	 * run; each is replaced with a new instance before executing again, since an AsyncTask
	 * instance can execute only once.
	 */
	private WeatherTask _wTask = new WeatherTask();
	private AddImageListTask _ailTask = new AddImageListTask();
	private RandomizeImageTask _riTask = new RandomizeImageTask();
	private NextImageTask _niTask = new NextImageTask();
	private LoadDockTask _ldTask = new LoadDockTask();
	private GetAppsListTask _galTask = new GetAppsListTask();
	
	/**
	 * Static, so the shuffled order outlives one activity instance; each entry is an index into
	 * Options.ImageList, and GetFileIndex cycles it head to tail.
	 */
	private static Queue<Integer> _NextImage = new LinkedList<Integer>();
	/**
	 * Static and -1 until the first onResume of the process records the ringer mode; SetRinger
	 * restores that mode on undock.
	 */
	private static int _Prev_Ringer_Mode = -1;
	private PowerManager.WakeLock _WakeLock = null;
	private KeyguardLock _KeyLock = null;
	private Dialog _Dialog = null;
	private int _CurrAlbum = -1;
	private String[] _AlbumIDs = null;

	private GestureDetector _LeftFrameGestureDetector;
	private GestureDetector _RightFrameGestureDetector;
	private GestureDetector _MusicFrameGestureDetector;
	private GestureDetector _DockFrameGestureDetector;
	/**
	 * Which frame's detector onTouchEvent forwards to; -1 means no frame has been touched yet, so
	 * the activity reports touches as unhandled.
	 */
	private int _LastSwipedFrame = -1;
	private static final int FRAME_LEFT = 1;
	private static final int FRAME_RIGHT = 2;
	private static final int FRAME_MUSIC = 3;
	private static final int FRAME_DOCK = 4;
	private BroadcastReceiver _DeskDockReceiver;
	public boolean _IsPluggedIn = false;
	public boolean _IsFlipperRunning = false;
	/**
	 * Last MESSAGE_SET_*_BACKGROUND code applied; starting at no background matches
	 * SetDefaultBackGround in onCreate.
	 */
	private int _ScreenMode = MsgHandler.MESSAGE_SET_NO_BACKGROUND;
	private final int DOCK_PADDING = 8;
	/**
	 * Set in onResume; AddImageListTask switches to the rotating background only while it is true.
	 */
	private boolean _IsActive = true;
	/**
	 * True while the proximity sensor reports something near; it keeps the auto-hide timers in
	 * ResetScreenSaverTimeOut and DrawerOpenListener from using the long timeout.
	 */
	private boolean _ProxAct = false;
	
	OnClickListener MenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};
	
	/**
	 * Each frame listener resets the screensaver countdown on any touch and records its frame so
	 * later events reaching the activity go to the same detector. With no detector it returns
	 * true, consuming the touch so swiping stays off.
	 */
	OnTouchListener LeftFrameGestureListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			_Handler.ResetScreenSaverTimeOut();
			if (_LeftFrameGestureDetector != null) {	
				_LastSwipedFrame = FRAME_LEFT;
				return _LeftFrameGestureDetector.onTouchEvent(event);
			} else
				return true;
		}
	};

	OnTouchListener RightFrameGestureListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			_Handler.ResetScreenSaverTimeOut();
			if (_RightFrameGestureDetector != null) {	
				_LastSwipedFrame = FRAME_RIGHT;
				return _RightFrameGestureDetector.onTouchEvent(event);
			} else
				return true;
		}
	};

	OnTouchListener DockFrameGestureListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			_Handler.ResetScreenSaverTimeOut();
			if (_DockFrameGestureDetector != null) {	
				_LastSwipedFrame = FRAME_DOCK;
				return _DockFrameGestureDetector.onTouchEvent(event);
			} else
				return true;
		}
	};

	/**
	 * Re-arms auto-hide when the drawer opens: after the auto-hide minutes, e.g. 2 gives 120000
	 * ms, or after 15 s when the timeout is 0 or something is near the sensor.
	 */
	OnDrawerOpenListener DrawerOpenListener = new OnDrawerOpenListener() {
		public void onDrawerOpened() {
			if (Options.GetAutoHide(getBaseContext())) {
				if ((Options.GetAutoHideTimeOut(getBaseContext()) != 0) && !_ProxAct)
					_Handler.postDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK, Options.GetAutoHideTimeOut(getBaseContext()) * 60 * 1000, null);
				else
					_Handler.postDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK, 15000, null);
			}
		}
	};
	
	/**
	 * Closing the drawer by any means drops the pending hide, so a later open starts a fresh
	 * countdown.
	 */
	OnDrawerCloseListener DrawerCloseListener = new OnDrawerCloseListener() {
		public void onDrawerClosed() {
			if (Options.GetAutoHide(getBaseContext()))
				_Handler.CancelDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK);
		}
	};
	
	SensorEventListener proximitySensorEventListener = new SensorEventListener() {
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }

	    // A reading under the sensor's maximum range counts as near: the drawer is opened
	    // (CloseDock(false)) and _ProxAct suppresses the long hide timers. A far reading schedules
	    // a hide 15 s later.
	    public void onSensorChanged(SensorEvent event) {
	      if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
	        if (event.values[0] < event.sensor.getMaximumRange()) {
	          // Detected something nearby
	        	_ProxAct = true;
	    		CloseDock(false);
	        } else {
	        	_ProxAct = false;
				_Handler.postDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK, 15000, null);
	        }
	      }
	    }
	};
	
	LocationListener LocListener = new LocationListener() {

		// Fixes arriving while a weather fetch runs are dropped. A stored fix clears UpdateLoc, so
		// the next UpdateWOEID registers for updates again; an exception sets it, so UpdateWOEID
		// goes straight to the last-known-location path.
		@Override
		public void onLocationChanged(Location location) {
			try {
				if (_wTask.getStatus() == AsyncTask.Status.RUNNING)
					return;
				else {
					if (Options.GetVerboseLocation(getBaseContext()))
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Location Listener heard something..."));
					Options.SetCurrLoc(getBaseContext(), location);
					Options.UpdateLoc = false;
				}
			} catch (Exception e) {
				if (Options.GetVerboseLocation(getBaseContext()))
					_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Location Listener error: " + e.getLocalizedMessage()));
				Options.UpdateLoc = true;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// ignore
		}

		@Override
		public void onProviderEnabled(String provider) {
			// ignore
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// ignore
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desk_clock_plus);
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setFactory(this);
		// The switcher factory is set just above, before any NextImageTask can call
		// setImageDrawable. Accounts and dock buttons load in the background, and GetBackGrounds
		// fetches only if a refresh is flagged.
		GetAccountsTask gaTask = new GetAccountsTask();
		gaTask.execute();
		_ldTask = new LoadDockTask();
		_ldTask.execute();
		GetBackGrounds(this);
		SetDefaultBackGround();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reload the backgrounds if a refresh was requested
		if (Options.ImagesForceRefresh) {
			// Emptying the queue first keeps the flipper from picking indexes of the list that
			// GetBackGrounds is about to replace.
			_NextImage.clear();
			GetBackGrounds(this);
		}
		// A dock that failed or was never loaded is loaded again; a ready dock is rebuilt later by
		// onResume.
		if (!Options.DockReady)
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RESET_DOCK);
		_Handler.ResetScreenSaverTimeOut();
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
		_IsActive = true;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Options.GetFullScreen(getBaseContext())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Get android screen setting
		setTheme(getResources().getIdentifier(GetAndroidTheme(), "theme", getPackageName()));

		// Recorded once per process, so a mode changed by SetSilent while docked is not mistaken
		// for the user's setting.
		if (_Prev_Ringer_Mode < 0) {
			AudioManager audio = (AudioManager) getBaseContext().getSystemService(
					Context.AUDIO_SERVICE);
			_Prev_Ringer_Mode = audio.getRingerMode();
		}

		// onRestart may already have consumed the refresh flag through GetBackGrounds, in which
		// case this reload is skipped.
		if (Options.ImagesForceRefresh)
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RELOAD_BACKGROUNDS);

		// With auto-hide on, the proximity listener is registered and a first hide is scheduled;
		// with it off the listener is removed so sensor readings stop opening the drawer.
		if (Options.GetAutoHide(getBaseContext())) {
			InitProxSensor();
			if (Options.GetAutoHideTimeOut(getBaseContext()) == 0)
				_Handler.postDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK, 15, null);
			else
				_Handler.postDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK, Options.GetAutoHideTimeOut(getBaseContext()) * 60 * 1000, null);
		} else
			DeAllocProxSensor();

		// Remembered so an undock event finishes this activity only when a dock intent launched
		// it.
		Options.LaunchedFromDock = getIntent().hasCategory(Intent.CATEGORY_DESK_DOCK);
		
		// Only the initial, never-run task is PENDING, so the app list is built once per activity
		// instance, the first time onResume runs with dock configuration on.
		if (Options.GetDockConfig(getBaseContext()) && _galTask.getStatus().equals(AsyncTask.Status.PENDING)) {
			_galTask = new GetAppsListTask();
			_galTask.execute();
		}
		
		// Order matters: BuildGUI recreates the panels and dock layout before UpdateScreen colours
		// and fills them, and the dock buttons are added by MESSAGE_RELOAD_DOCK, which the main
		// looper handles only after this method returns.
		RegisterReceiver();
		BuildGUI();
		UpdateScreen();
		if (Options.DockReady)
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RELOAD_DOCK);
		_Handler.ResetScreenSaverTimeOut();
	}

	@Override
	public void onStop() {
		// Timers are dropped while hidden; onRestart and onResume arm the screensaver again, and
		// BuildGUI and UpdateScreen re-arm the weather and picture timers.
		super.onStop();
		try {
			SavePaneInfo();
			_Handler.CancelAllDelayedMessages();
		} catch (Exception e) { }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try { 
			SavePaneInfo();
			UnRegisterReceiver();
			// The location and proximity listeners, the wake lock and the keyguard lock are held
			// for this activity only, so they are released with it; the next instance asks again.
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(LocListener);
			Options.UpdateLoc = false;
			DeAllocProxSensor();
			ResetPowerWake(this);
		} catch (Exception e) { }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.desk_clock_menu, menu);
		// Opening the menu counts as activity and restarts the screensaver countdown.
		ScreenTouched();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean Ret;
		Intent mainIntent;
		switch (item.getItemId()) {
		case R.id.menu_item_dock_settings:
			mainIntent = new Intent(this, DeskClockPlusPrefs.class);
			startActivity(mainIntent);
			Ret = true;
			break;
		case R.id.menu_item_alarms:
			startActivity(new Intent(this, AlarmClock.class));
			Ret = true;
			break;
		case R.id.menu_item_add_alarm:
			startActivity(new Intent(this, SetAlarm.class));
			Ret = true;
			break;
		case R.id.menu_item_donate:
			mainIntent = new Intent(this, Donate.class);
			startActivity(mainIntent);
			Ret = true;
			break;
		case R.id.menu_item_add_ons:
			mainIntent = new Intent(this, PurchaseAddOns.class);
			startActivity(mainIntent);
			Ret = true;
			break;
		default:
			Ret = false;
		}
		// Launching another screen cancels the pending timers so the screensaver and image loads
		// do not fire behind it; onRestart and onResume re-arm them on return.
		if (Ret)
			_Handler.CancelAllDelayedMessages();
		return Ret;
	}

	/**
	 * Touches not consumed by a view go to the detector of the frame touched last, unless swiping
	 * has been turned off since.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		_Handler.ResetScreenSaverTimeOut();
		switch (_LastSwipedFrame) {
		case FRAME_LEFT:
			return _LeftFrameGestureDetector != null && _LeftFrameGestureDetector.onTouchEvent(event);
		case FRAME_RIGHT:
			return _RightFrameGestureDetector != null && _RightFrameGestureDetector.onTouchEvent(event);
		case FRAME_MUSIC:
			return _MusicFrameGestureDetector != null && _MusicFrameGestureDetector.onTouchEvent(event);
		case FRAME_DOCK:
			return _DockFrameGestureDetector != null && _DockFrameGestureDetector.onTouchEvent(event);
		}
		return false;
	}
	
	// Interface Method for ImageSwitcher
	public View makeView() {
		// Called by the ImageSwitcher for each of its two views, from setFactory in onCreate and
		// in ClearRotatingBackGround; each view fills the switcher and crops the picture to cover
		// it.
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		iv.setDrawingCacheEnabled(true);
		return iv;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pDialog;
		switch (id) {
			case DIALOG_APPSLOADING:
				// Not cancelable, so it stays up until the APPSLOADED broadcast reaches
				// CloseDialog; the instance is kept in _Dialog for that dismiss.
				pDialog = new ProgressDialog(this);
				pDialog.setMessage(getResources().getString(R.string.sPleaseWaitAppsLoading));
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				_Dialog  = pDialog;
				return _Dialog;
			default:
				return null;
		}
	}
	
	/**
	 * removeDialog discards the cached dialog, so the next showDialog builds a new one through
	 * onCreateDialog.
	 */
	public void CloseDialog(int dialogId) {
		if (_Dialog != null)
			_Dialog.dismiss();
		removeDialog(dialogId);
	}

	private void ScreenTouched() {
		_Handler.ResetScreenSaverTimeOut();
	}

	/**
	 * Rebuilds both side flippers and the dock frame from scratch on every onResume, so settings
	 * changed in other screens take effect. Detectors exist only while time swipe is on; null
	 * detectors make the frame listeners consume touches without swiping.
	 */
	private void BuildGUI() {
		MyViewFlipper vfLeft = (MyViewFlipper) findViewById(R.id.LeftViewFlipper);
		MyViewFlipper vfRight = (MyViewFlipper) findViewById(R.id.RightViewFlipper);
		
		vfLeft.removeAllViews();
		vfRight.removeAllViews();

		if (Options.GetTimeSwipe(getBaseContext())) {
			_LeftFrameGestureDetector = new GestureDetector(new DeskClockGestureDetector(getBaseContext(), vfLeft, null));
			_RightFrameGestureDetector = new GestureDetector(new DeskClockGestureDetector(getBaseContext(), vfRight, null));
		} else {
			_LeftFrameGestureDetector = null;
			_RightFrameGestureDetector = null;
		}

		((TextView) findViewById(R.id.MenuButton)).setOnClickListener(MenuClickListener);

		// The default index is used only when the saved pane cannot be shown: the digital clock on
		// the left, the weather on the right.
		BuildMainViewFlipper(vfLeft, Options.GetLeftFlipperPane(getBaseContext()), LeftFrameGestureListener, VIEW_DIGITAL_CLOCK);
		BuildMainViewFlipper(vfRight, Options.GetRightFlipperPane(getBaseContext()), RightFrameGestureListener, VIEW_WEATHER);
		
		// Button Flipper
		((RelativeLayout) findViewById(R.id.DockFrame)).removeAllViews();
		((RelativeLayout) findViewById(R.id.DockFrame)).addView(View.inflate(getBaseContext(), R.layout.dock_layout, null));

		// The freshly inflated dock layout is centred in its parent and its drawer starts open.
		RelativeLayout DockLayout = ((RelativeLayout)findViewById(R.id.DockLayout));
		RelativeLayout.LayoutParams layoutParams = 
			    (RelativeLayout.LayoutParams)DockLayout.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		DockLayout.setLayoutParams(layoutParams);
		SlidingDrawer sdDock = (SlidingDrawer)DockLayout.findViewById(R.id.DockDrawer);
		sdDock.open();
		// With dock configuration off the drawer is locked open and no open or close listeners are
		// set, so the auto-hide timers have nothing to react to.
		if (Options.GetDockConfig(getBaseContext())) {
			sdDock.setOnDrawerOpenListener(DrawerOpenListener);
			sdDock.setOnDrawerCloseListener(DrawerCloseListener);
			if (Options.GetAutoHide(getBaseContext()) && (Options.GetAutoHideTimeOut(getBaseContext()) == 0))
				_Handler.postDelayedMessage(MsgHandler.MESSAGE_HIDE_DOCK, 15, null);
		} else
			sdDock.lock();

		// Update weather info if available
		if (Options.CurrWeather != null)
			UpdateWeather();
		else
			new UpdateWOEIDTask().execute();

	}

	/**
	 * Builds the tablet dock as one Gallery pane. Missing or empty tablet buttons mark the dock
	 * not ready, cancel any running load and request a reset instead of building.
	 */
	private void BuildDockGallery(MyViewFlipper vf, OnTouchListener Listener) {
		if (Options.TabletDockButtons == null || Options.TabletDockButtons.length <= 0)
			Options.DockReady = false;
		if (!Options.DockReady) {
			if (_ldTask.getStatus() == AsyncTask.Status.RUNNING) {
				_ldTask.cancel(true);
			}
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RESET_DOCK);
		} else {
			int Index;
			try {
				Index = Options.GetGalleryIndex(getBaseContext());
				// With no saved index the start is placed midway through the int range on a
				// multiple of the button count plus 2: for 5 buttons, (2147483647 / 5 / 2) * 5 + 2
				// = 1073741822, and 1073741822 % 5 = 2, the third button.
				if (Index < 0)
					Index = (Integer.MAX_VALUE / Options.TabletDockButtons.length / 2) * Options.TabletDockButtons.length + 2;
			} catch (Exception E) {
				// Any error gives -1, which skips setSelection below and leaves the gallery's
				// default selection.
				Index = -1;
			}
			try {
				RelativeLayout Layout = (RelativeLayout) View.inflate(getBaseContext(), R.layout.dock_gallery_layout, null);
				Gallery g = (Gallery)Layout.findViewById(R.id.ButtonGallery);
				g.setAdapter(new DockButtonIA(getBaseContext()));
				g.setOnTouchListener(Listener);
				g.setCallbackDuringFling(false);
				g.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View v, int position, long id) {
				        // Taking the position modulo the button count maps any gallery position
				        // back to a tablet entry, and that entry names the index in
				        // Options.DockButtons to press.
				        int HolderPos = position % Options.TabletDockButtons.length;
			            int DockBtn = Options.TabletDockButtons[HolderPos].DockButtonIndex;
			            Options.DockButtons[DockBtn].PushButton(getBaseContext());
					}
				});
				g.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
						// Saved on each selection so the next rebuild opens at the same position.
						Options.SetGalleryIndex(getBaseContext(), arg2);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) { 
					}
				});
				// Index 0 needs no call, and negative values come only from the failure path
				// above.
				if (Index > 0)
					g.setSelection(Index, false);
				vf.addView(Layout);
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Builds one pane per configured dock from dock_button_layout, each with five buttons named
	 * Button1 to Button5, filled from Options.DockButtons in order. With Listener null the panes
	 * get no touch handling and cannot be swiped.
	 */
	private void BuildDockViewFlipper(MyViewFlipper vf, OnTouchListener Listener) {
		RelativeLayout Layout;
		int CurrButton = 0;

		if (Options.DockButtons == null) {
			Options.DockReady = false;
			if (_ldTask.getStatus() == AsyncTask.Status.RUNNING)
				_ldTask.cancel(true);
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RESET_DOCK);
		} else {

			int Docks;
			try {
				Docks = Options.GetDockCount(getBaseContext());
			} catch (Exception E) {
				Options.DockReady = false;
				if (_ldTask.getStatus() == AsyncTask.Status.RUNNING)
					_ldTask.cancel(true);
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RESET_DOCK);
				return;
			}

			try {
				// CurrButton keeps counting across panes, so pane p's button b uses entry (p - 1)
				// * 5 + (b - 1), e.g. pane 2, button 3 is entry 7. An array shorter than Docks * 5
				// throws, which the outer catch turns into a dock reset request.
				for (int Dock = 1; Dock <= Docks; Dock++) {
					if (Listener == null)
						Layout = (RelativeLayout) View.inflate(this, R.layout.dock_button_layout, null);
					else
						Layout = AddOnTouchListener((RelativeLayout) View.inflate(this, R.layout.dock_button_layout, null), Listener);
					for (int Button = 1; Button <= 5; Button++) {
						String ButtonName = "Button" + Integer.toString(Button);
						int ButtonID = getResources().getIdentifier(ButtonName, "id", getPackageName());
						((ImageButton) Layout.findViewById(ButtonID)).setOnClickListener(Options.DockButtons[CurrButton].DockButtonListener);
						if (Options.GetDockConfig(getBaseContext())) {
							// Long-press setup is attached only with dock configuration on;
							// otherwise a previously stored long listener stays in the DockButton
							// but is not set on the new view.
							Options.DockButtons[CurrButton].DockButtonLongListener = DockSetup.InitDockLongPress(getBaseContext(), CurrButton, DockSetup.LONGPRESS_MODE);
							((ImageButton) Layout.findViewById(ButtonID)).setOnLongClickListener(Options.DockButtons[CurrButton].DockButtonLongListener);
						}
						// Icons are reloaded on every rebuild, so changes made through the
						// reload-button broadcast are picked up.
						Options.DockButtons[CurrButton].ReLoadIcon(getBaseContext());
						// App buttons are scaled to fit inside 8 dp of padding, e.g. 16 px at
						// density 2. Other types are centred at natural size with no padding.
						if (Options.DockButtons[CurrButton].GetButtonType() == DockButton.DOCKBUTTON_APPLICATION) {
					        float fdips = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOCK_PADDING, getResources().getDisplayMetrics());
					        int idips = (int)fdips;
							((ImageButton) Layout.findViewById(ButtonID)).setScaleType(ImageView.ScaleType.FIT_CENTER);
							((ImageButton) Layout.findViewById(ButtonID)).setPadding(idips, idips, idips, idips);
						} else {
							((ImageButton) Layout.findViewById(ButtonID)).setScaleType(ImageView.ScaleType.CENTER);
							((ImageButton) Layout.findViewById(ButtonID)).setPadding(0, 0, 0, 0);
						}
		    			((ImageButton) Layout.findViewById(ButtonID)).setImageBitmap(Options.DockButtons[CurrButton].GetIcon());
						CurrButton++;
					}
					vf.addView(Layout);
				}
				try {
					// Shows the saved pane; MESSAGE_RELOAD_DOCK may override it with the pane
					// visible before the rebuild.
					vf.setDisplayedChild(Options.GetDockPane(getBaseContext()));
				} catch (Exception E) {
					vf.setDisplayedChild(0);
				}
			} catch (Exception E) {
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RESET_DOCK);
			}
		}
	}

	/**
	 * Adds the digital, analog and weather layouts in the order that VIEW_DIGITAL_CLOCK,
	 * VIEW_ANALOG_CLOCK and VIEW_WEATHER assume, attaches the frame's listener to each and shows
	 * the saved start pane, falling back to DefaultIndex if that throws.
	 */
	@SuppressLint("NewApi")
	private void BuildMainViewFlipper(MyViewFlipper vf, int StartIndex, OnTouchListener Listener, int DefaultIndex) {
		vf.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// Digital Clock View
		RelativeLayout Layout = AddOnTouchListener((RelativeLayout) View.inflate(
				getBaseContext(), R.layout.time_layout, null), Listener);

		MyViewFlipper vSeconds = ((MyViewFlipper) Layout
				.findViewById(R.id.vSeconds));
		vSeconds.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		vSeconds.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// The heartbeat flipper inside the digital view either cycles on its own or is stopped and
		// pinned to its first child.
		if (!Options.GetShowHeartBeat(getBaseContext())) {
			vSeconds.setAutoStart(false);
			vSeconds.stopFlipping();
			vSeconds.setDisplayedChild(0);
		} else {
			vSeconds.setAutoStart(true);
			vSeconds.startFlipping();
		}

		vf.addView(Layout);

		// Analog Clock View
		Layout = AddOnTouchListener((RelativeLayout) View.inflate(getBaseContext(),
				R.layout.time_analog_layout, null), Listener);
		vf.addView(Layout);

		// Weather View
		Layout = AddOnTouchListener((RelativeLayout) View.inflate(getBaseContext(),
				R.layout.weather_layout2, null), Listener);
		vf.addView(Layout);

		try {
			vf.setDisplayedChild(StartIndex);
		} catch (Exception E) {
			vf.setDisplayedChild(DefaultIndex);
		}
	}

	/**
	 * Reads the live flippers, so it must run while the views still exist; onStop and onDestroy
	 * call it so the next BuildGUI and dock build restore the same panes.
	 */
	private void SavePaneInfo() {
		MyViewFlipper vfLeft = (MyViewFlipper) findViewById(R.id.LeftViewFlipper);
		MyViewFlipper vfRight = (MyViewFlipper) findViewById(R.id.RightViewFlipper);
		MyViewFlipper vfDock = (MyViewFlipper) findViewById(R.id.ButtonFlipper);
		Options.SetLeftFlipperPane(getBaseContext(), vfLeft.getDisplayedChild());
		Options.SetRightFlipperPane(getBaseContext(), vfRight.getDisplayedChild());
		Options.SetDockPane(getBaseContext(), vfDock.getDisplayedChild());
	}

	/**
	 * Devices without a proximity sensor get no listener, so _ProxAct stays false and the
	 * auto-hide timers always apply.
	 */
	private void InitProxSensor() {
		SensorManager mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (myProximitySensor != null) {
			mySensorManager.registerListener(
					proximitySensorEventListener, 
					myProximitySensor, 
					SensorManager.SENSOR_DELAY_NORMAL);
	    }
	}
	
	private void DeAllocProxSensor() {
		SensorManager mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (myProximitySensor != null) {
			try {
				mySensorManager.unregisterListener(proximitySensorEventListener);
			} catch (Exception E) {
				
			}
	    }
	}
	
	/**
	 * true closes the drawer and false opens it.
	 */
	private void CloseDock(boolean Close) {
		RelativeLayout DockLayout = ((RelativeLayout)findViewById(R.id.DockLayout));
		if (Close)
			((SlidingDrawer)DockLayout.findViewById(R.id.DockDrawer)).close();
		else
			((SlidingDrawer)DockLayout.findViewById(R.id.DockDrawer)).open();
	}
	
	private boolean DockClosed() {
		RelativeLayout DockLayout = ((RelativeLayout)findViewById(R.id.DockLayout));
		return !((SlidingDrawer)DockLayout.findViewById(R.id.DockDrawer)).isOpened();
	}
	
	/**
	 * Keeps the screen on through the DeskDock view only while plugged in; the plug icon follows
	 * the same flag.
	 */
	public void UpdateBattery() {
		RelativeLayout dock = (RelativeLayout) findViewById(R.id.DeskDock);
		if (_IsPluggedIn) {
			((ImageView) findViewById(R.id.PluggedIn))
					.setVisibility(ImageView.VISIBLE);
			dock.setKeepScreenOn(true);
		} else {
			((ImageView) findViewById(R.id.PluggedIn))
					.setVisibility(ImageView.INVISIBLE);
			dock.setKeepScreenOn(false);
		}
	}

	/**
	 * Updates both sides, including the panel currently hidden, so a swipe always shows current
	 * values.
	 */
	public void UpdateTime() {
		MyViewFlipper vfLeft = (MyViewFlipper) findViewById(R.id.LeftViewFlipper);
		MyViewFlipper vfRight = (MyViewFlipper) findViewById(R.id.RightViewFlipper);

		UpdateTime(vfLeft.getChildAt(VIEW_DIGITAL_CLOCK));
		UpdateTime(vfRight.getChildAt(VIEW_DIGITAL_CLOCK));

		UpdateAnalogTime(vfLeft.getChildAt(VIEW_ANALOG_CLOCK));
		UpdateAnalogTime(vfRight.getChildAt(VIEW_ANALOG_CLOCK));
	}

	public void UpdateTime(View v) {
		Date date = new Date();
		// Formats use the default locale; at 14:05 this gives "PM", then "14" in 24-hour mode or
		// "2" otherwise, and "05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("a");
		((TextView) v.findViewById(R.id.AMPM)).setText(dateFormat.format(date));
		if (Options.GetMilTime(this)) {
			dateFormat = new SimpleDateFormat("HH");
			((TextView) v.findViewById(R.id.AMPM))
					.setVisibility(TextView.INVISIBLE);
		} else {
			dateFormat = new SimpleDateFormat("h");
			((TextView) v.findViewById(R.id.AMPM)).setVisibility(TextView.VISIBLE);
		}
		((TextView) v.findViewById(R.id.Hour)).setText(dateFormat.format(date));
		dateFormat = new SimpleDateFormat("mm");
		((TextView) v.findViewById(R.id.Min)).setText(dateFormat.format(date));
	}

	/**
	 * Only the AM/PM label is set here; it is hidden in 24-hour mode, matching the digital view.
	 */
	public void UpdateAnalogTime(View v) {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("a");
		((TextView) v.findViewById(R.id.AMPM)).setText(dateFormat.format(date));
		if (Options.GetMilTime(this)) {
			((TextView) v.findViewById(R.id.AMPM))
					.setVisibility(TextView.INVISIBLE);
		} else {
			((TextView) v.findViewById(R.id.AMPM)).setVisibility(TextView.VISIBLE);
		}

	}

	/**
	 * Both the digital and analog layouts carry a Date field, so all four are updated from one
	 * CommonCode.GetCurrentDate call each.
	 */
	public void UpdateDate() {
		MyViewFlipper vfLeft = (MyViewFlipper) findViewById(R.id.LeftViewFlipper);
		MyViewFlipper vfRight = (MyViewFlipper) findViewById(R.id.RightViewFlipper);

		UpdateDate(vfLeft.getChildAt(VIEW_DIGITAL_CLOCK));
		UpdateDate(vfRight.getChildAt(VIEW_DIGITAL_CLOCK));
		UpdateDate(vfLeft.getChildAt(VIEW_ANALOG_CLOCK));
		UpdateDate(vfRight.getChildAt(VIEW_ANALOG_CLOCK));

	}

	public void UpdateDate(View v) {
		((TextView) v.findViewById(R.id.Date)).setText(CommonCode
				.GetCurrentDate(this));
	}

	/**
	 * Re-applies every visual setting: font colour, background animations, dock background,
	 * background mode, theme, smoke and the picture rotation state. It is called from onResume,
	 * after each new image when dynamic font colour is on, and after a dock load, so every step
	 * must be repeatable.
	 */
	private void UpdateScreen() {
		int FontColor = Options.GetFontColor(this);

		((TextView) findViewById(R.id.BatteryLevel)).setTextColor(FontColor);
		((TextView) findViewById(R.id.MenuButton)).setTextColor(FontColor);

		MyViewFlipper vfLeft = (MyViewFlipper) findViewById(R.id.LeftViewFlipper);
		MyViewFlipper vfRight = (MyViewFlipper) findViewById(R.id.RightViewFlipper);

		UpdateTimeScreen(vfLeft.getChildAt(VIEW_DIGITAL_CLOCK), FontColor);
		UpdateTimeScreen(vfRight.getChildAt(VIEW_DIGITAL_CLOCK), FontColor);

		UpdateWeatherScreen(vfLeft.getChildAt(VIEW_WEATHER), FontColor);
		UpdateWeatherScreen(vfRight.getChildAt(VIEW_WEATHER), FontColor);

		// Update screen transtion effects
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setInAnimation(AnimationUtils.loadAnimation(this, Options.GetBGAnimIn(this)));
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setOutAnimation(AnimationUtils.loadAnimation(this, Options.GetBGAnimOut(this)));

		SetDockBackGround();

		// Sends the stored background mode as a message code; the _ScreenMode check in
		// handleMessage turns a repeat of the current mode into no action.
		_Handler.sendEmptyMessage(Options.GetBGMode(getBaseContext()));

		// The empty-name call comes first and skips the smoke and static-background step at the
		// top of SetClockTheme, which needs a non-empty name.
		SetClockTheme("");
		if (Options.GetUseTheme(getBaseContext())) {
			SetClockTheme(Options.GetTheme(getBaseContext()));
			if (_IsFlipperRunning)
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_CANCEL_FLIPPER);
		} else {
			// Without a theme the smoke tint is applied and, with rotation off, the colour or
			// blank background is set; each of these paths stops a running flipper.
			SetSmoke(Options.GetSmokePercent(getBaseContext()));
			if (!Options.GetBGRotate(this)) {
				if (Options.GetUseBGColor(this)) {
					SetColorBackGround();
					if (_IsFlipperRunning)
						_Handler.sendEmptyMessage(MsgHandler.MESSAGE_CANCEL_FLIPPER);
				} else {			
					SetDefaultBackGround();
					if (_IsFlipperRunning)
						_Handler.sendEmptyMessage(MsgHandler.MESSAGE_CANCEL_FLIPPER);
				}
			} else {
				// With rotation on there are three cases: not running with images ready starts at
				// once, replacing any pending load; images not ready blanks the screen and fetches
				// them; running with images ready pushes the next flip a full period out.
				if (!_IsFlipperRunning && Options.BackGroundReady) {
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SET_ROTATING_BACKGROUND);
					_Handler.CancelDelayedMessage(MsgHandler.MESSAGE_LOAD_IMAGE);
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_LOAD_IMAGE);
				} else if (!Options.BackGroundReady) {
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SET_NO_BACKGROUND);
					GetBackGrounds(getBaseContext());
				} else if (Options.BackGroundReady) {
					_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_IMAGE, Options.GetBGFlipRate(getBaseContext()) * 60 * 1000, null);
				}
			}
		}

		UpdateBattery();
		UpdateDate();
		UpdateTime();
	}

	/**
	 * Applies the font colour to every text of one digital clock layout.
	 */
	private void UpdateTimeScreen(View v, int FontColor) {
		((TextView) v.findViewById(R.id.Hour)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Min)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.AMPM)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Date)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.ColonOff)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.ColonOn)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Colon)).setTextColor(FontColor);
	}

	private void UpdateWeatherScreen(View v, int FontColor) {
		((TextView) v.findViewById(R.id.Temp)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Condition)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.City)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Region)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.High)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Low)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.Degree)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.HighDegree)).setTextColor(FontColor);
		((TextView) v.findViewById(R.id.LowDegree)).setTextColor(FontColor);
	}

	/**
	 * Fills both side panels from Options.CurrWeather and schedules the next fetch after the
	 * update interval, e.g. 30 gives 1800000 ms, replacing any shorter retry that was pending.
	 */
	private void UpdateWeather() {
		MyViewFlipper vfLeft = (MyViewFlipper) findViewById(R.id.LeftViewFlipper);
		MyViewFlipper vfRight = (MyViewFlipper) findViewById(R.id.RightViewFlipper);
		UpdateWeather(Options.CurrWeather, vfRight);
		UpdateWeather(Options.CurrWeather, vfLeft);
		// postDelayedMessage replaces the pending weather message, so only one refresh is ever
		// queued.
		_Handler.postDelayedMessage(MsgHandler.MESSAGE_LOAD_WEATHER, Options.GetWeatherUpdate(getBaseContext()) * 60 * 1000, null);
		System.out.println("Weather Updated: "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
	}

	private void UpdateWeather(Weather CurrWeather, MyViewFlipper v) {
		int WeatherCode;
		Bitmap WeatherPic;
		String WeatherID;
		String ConditionID;
		int ConditionCode;

		((TextView) v.findViewById(R.id.Temp)).setText(CurrWeather.getTemp()
				.toString());
		((TextView) v.findViewById(R.id.Condition)).setText(CurrWeather
				.getCondition());
		((TextView) v.findViewById(R.id.High)).setText(CurrWeather.getHigh()
				.toString());
		((TextView) v.findViewById(R.id.Low)).setText(CurrWeather.getLow()
				.toString());
		((TextView) v.findViewById(R.id.City)).setText(CurrWeather.getCity()
				+ ",");
		((TextView) v.findViewById(R.id.Region)).setText(CurrWeather.getRegion());

		// With no ready-made condition drawable, the icon and text are looked up by code: code 32
		// gives drawable "w32" and string "c32". A failed icon lookup uses the unknown drawable,
		// and a failed text lookup keeps the report's own condition text.
		if (CurrWeather.getGoogleCondition() == null) {
			// Get Yahoo Condtion
			WeatherCode = CurrWeather.getCode();
			try {
				WeatherID = "w" + Integer.toString(WeatherCode);
				WeatherPic = Options.GetBMPFromResource(getBaseContext(), getResources()
						.getIdentifier(WeatherID, "drawable", getPackageName()));
			} catch (Exception E) {
				WeatherPic = Options.GetBMPFromResource(getBaseContext(), R.drawable.unknown);
			}

			try {
				ConditionID = "c" + Integer.toString(WeatherCode);
				ConditionCode = getResources().getIdentifier(ConditionID, "string",
						getPackageName());
				ConditionID = getString(ConditionCode);
			} catch (Exception E) {
				ConditionID = CurrWeather.getCondition();
			}
			((ImageView) v.findViewById(R.id.Weather)).setImageBitmap(WeatherPic);
			((TextView) v.findViewById(R.id.Condition)).setText(ConditionID);
		} else {
			((ImageView) v.findViewById(R.id.Weather)).setImageDrawable(CurrWeather.getGoogleCondition());
		}
		
		// Make visible
		((ImageView) v.findViewById(R.id.Weather)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.Temp)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.Condition)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.High)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.Low)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.City)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.Region)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.HighDegree)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.Degree)).setVisibility(ImageView.VISIBLE);
		((TextView) v.findViewById(R.id.LowDegree)).setVisibility(ImageView.VISIBLE);
	}

	/**
	 * Tries, in order: the static WOEID when set to always, an IP-based lookup when enabled,
	 * registering LocListener if not yet requested, the best provider's last known location, then
	 * every provider's, and finally the static backup WOEID or the no-location toast. Each success
	 * returns at once; it runs off the main thread from UpdateWOEIDTask.
	 */
	private void UpdateWOEID() {

		LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
	    boolean verbose = Options.GetVerboseLocation(getBaseContext());
        
        YahooGeoWS YahooGeo = new YahooGeoWS();
		// The always-static setting skips every lookup.
		if (Options.GetUseStaticLoc(getBaseContext()) == Options.STATIC_WEATHER_LOC_ALWAYS) {
			if (verbose)
				_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Using Static Loc WOEID: " + Options.GetStaticLocWOEID(getBaseContext())));
			Options.SetWOEID(getBaseContext(), Options.GetStaticLocWOEID(getBaseContext()));
		} else {
			// A failed IP lookup falls through to the location providers.
			if (Options.GetIPLoc(getBaseContext())) {
				try {
					String IPAddr = YahooGeo.GetIPAddr();
					if (verbose)
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Using IP Address " + IPAddr + " for location"));
					Options.SetCurrLoc(getBaseContext(), YahooGeo.GetLocation(IPAddr));
					return;
				} catch (Exception E) {
					if (verbose)
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "IP Address Location look up failed!"));
				}				
			}
			_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, getString(R.string.sUpdatingLocation)));

			try {
				// Registers once with a minimum interval five times the weather interval, e.g. 30
				// gives 30 * 60 * 1000 * 5 = 9000000 ms. Callbacks go to the main looper because
				// this method may run on an AsyncTask thread without a looper.
				if (Options.UpdateLoc == false) {
					if (verbose)
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Initalizing Location Listener"));
					Options.UpdateLoc = true;
			        locationManager.requestLocationUpdates(
		        		locationManager.getBestProvider(criteria, false),
			            Options.GetWeatherUpdate(getBaseContext()) * 60 * 1000 * 5,
			            0, LocListener, Looper.getMainLooper());
			        return;
				} else
					if (verbose)
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Location Listener might not be working..."));
			} catch (Exception e) {
				if (verbose)
					_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Location Listener failed!"));
			}
			
			if (verbose)
				_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Getting Location the old way..."));
			// The current location is cleared before the fallback search, so a failed search
			// leaves none set.
			Options.CurrLoc = null;
			String Provider = locationManager.getBestProvider(criteria, false);
			// With no provider at all nothing further happens, not even the static fallback or the
			// error toast.
			if (Provider != null) {
				Location location = locationManager.getLastKnownLocation(Provider);
				if (location == null) {
					if (verbose)
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Best Provider '" + Provider + "' did not return a location."));
					List<String> providerList = locationManager.getAllProviders();
					for (int i = 0; i < providerList.size(); i++) {
						try {
							Provider = providerList.get(i);
							location = locationManager.getLastKnownLocation(providerList.get(i));
							if (location != null) {
								if (verbose)
									_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Found Location using: '" + Provider + "'"));
								Options.SetCurrLoc(getBaseContext(), location);
								return;
							} else {
								if (verbose)
									_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Provider '" + Provider + "' did not return a location."));
							}
						} catch (Exception E1) {
							if (verbose)
								_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Provider '" + Provider + "' failed!"));
						}
					}
				} else
					try {
						if (verbose)
							_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Found Location using: '" + Provider + "'"));
						Options.SetCurrLoc(getBaseContext(), location);
						return;
					} catch (Exception E) {
					}
					
				// Reached only when no provider returned a location.
				if (Options.GetUseStaticLoc(getBaseContext()) == Options.STATIC_WEATHER_LOC_NOT_FOUND) {
					if (verbose)
						_Handler.sendMessage(Message.obtain(_Handler, MsgHandler.MESSAGE_DISPLAY_TOAST_LONG, "Using Backup static WOEID: " + Options.GetStaticLocWOEID(getBaseContext())));
					Options.SetWOEID(getBaseContext(), Options.GetStaticLocWOEID(getBaseContext()));
				} else {
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_ERROR_NO_LOCATION);
				}
			}
		}
	}

	/**
	 * One receiver handles every action below; a previous receiver is unregistered first so
	 * repeated onResume calls do not stack registrations.
	 */
	private void RegisterReceiver() {
		if (_DeskDockReceiver != null)
			UnRegisterReceiver();
		_DeskDockReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					int level = -1;
	
					if (plugged != 0)
						_IsPluggedIn = true;
					else
						_IsPluggedIn = false;
	
					// Missing extras leave -1 and show "-1%"; otherwise, e.g. level 45 of scale 50
					// gives 45 * 100 / 50 = 90%.
					if (rawlevel >= 0 && scale > 0)
						level = (rawlevel * 100) / scale;
					((TextView) findViewById(R.id.BatteryLevel)).setText(level
							+ "%");
					UpdateBattery();
				}
				if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
					((ImageView) findViewById(R.id.PluggedIn))
							.setVisibility(ImageView.VISIBLE);
					_IsPluggedIn = true;
					UpdateBattery();
				}
				if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
					((ImageView) findViewById(R.id.PluggedIn))
							.setVisibility(ImageView.INVISIBLE);
					_IsPluggedIn = false;
					UpdateBattery();
				}
				if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					UpdateTime();
					UpdateDate();
				}
				if (intent.getAction().equals("com.TelriVo.DeskClockPlus.Dock.RELOADBUTTON")) {
					// The button index travels in the intent's flags; an index at or past the
					// array length forces a reset of the whole dock.
					int ButtonNo = intent.getFlags();
					if (ButtonNo >= Options.DockButtons.length) {  // Force reset of all dock buttons
						Options.DockReady = false;
						_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RESET_DOCK);
					} else {
						Options.DockButtons[ButtonNo] = Options.GetDockButton(getBaseContext(), ButtonNo);
						Options.DockButtons[ButtonNo].ReLoadIcon(getBaseContext());
					}
				}
				if (intent.getAction().equals("com.TelriVo.DeskClockPlus.WAITAPPS")) {
					showDialog(DIALOG_APPSLOADING);
				}
				if (intent.getAction().equals("com.TelriVo.DeskClockPlus.Dock.APPSLOADED")) {
					CloseDialog(DIALOG_APPSLOADING);
				}
				if (intent.getAction().equals(Intent.ACTION_DOCK_EVENT)) {
					// Car docking does nothing; any desk state unlocks, wakes, optionally silences
					// and marks the device docked.
					int State = intent.getExtras().getInt(Intent.EXTRA_DOCK_STATE);
					try {
						switch (State) {
						case Intent.EXTRA_DOCK_STATE_CAR:
							break;
						case Intent.EXTRA_DOCK_STATE_DESK:
						case Intent.EXTRA_DOCK_STATE_LE_DESK:
						case Intent.EXTRA_DOCK_STATE_HE_DESK:
							UnLockPhone(context);
							WakePhone(context);
							if (Options.GetSilentOnDock(getBaseContext()))
								SetSilent(context);
							Options.IsDocked = true;
							break;
						case Intent.EXTRA_DOCK_STATE_UNDOCKED:
							Options.IsDocked = false;
							SetRinger(context);
							ResetPowerWake(context);
							// Only an activity launched from a dock finishes on undock; the
							// optional exit app is parsed from its saved URI and started first,
							// and an empty URI is skipped.
							if (Options.LaunchedFromDock) {
								if (Options.GetLaunchExit(getBaseContext())) {
									String URI = Options.GetLaunchExitApp(getBaseContext());
									if (!URI.equalsIgnoreCase("")) {
										Intent i = Intent.getIntent(URI);
										startActivity(i);
									}
								}
								finish();
							}
						}
					} catch (Exception E) {
						E.printStackTrace();
					}
				}
				if (intent.getAction().equals("com.TelriVo.DeskClockPlus.MESSAGERESETSCREENSAVER")) {
					_Handler.ResetScreenSaverTimeOut();
				}
				if (intent.getAction().equals("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK")) {
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_RELOAD_DOCK);
				}
				if (intent.getAction().equals("com.TelriVo.DeskClockPlus.LOADWEATHER")) {
					// Without a WOEID the lookup runs directly in the receiver; otherwise any
					// pending weather timer is replaced by an immediate fetch.
					if (Options.WOEID.equalsIgnoreCase(""))
						UpdateWOEID();
					else {
						_Handler.CancelDelayedMessage(MsgHandler.MESSAGE_LOAD_WEATHER);
						_Handler.sendEmptyMessage(MsgHandler.MESSAGE_LOAD_WEATHER);
					}
				}
			}
		};
		// Each action is registered with its own filter on the same receiver, so onReceive
		// compares the action against every case in turn.
		IntentFilter Filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter("com.TelriVo.DeskClockPlus.Dock.RELOADDOCK");
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter("com.TelriVo.DeskClockPlus.MESSAGERESETSCREENSAVER");
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter("com.TelriVo.DeskClockPlus.LOADWEATHER");
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter("com.TelriVo.DeskClockPlus.Dock.RELOADBUTTON");
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter("com.TelriVo.DeskClockPlus.WAITAPPS");
		registerReceiver(_DeskDockReceiver, Filter);
		Filter = new IntentFilter("com.TelriVo.DeskClockPlus.Dock.APPSLOADED");
		registerReceiver(_DeskDockReceiver, Filter);
	}

	private void UnRegisterReceiver() {
		unregisterReceiver(_DeskDockReceiver);
	}

	/**
	 * Switches the ringer to vibrate; SetRinger later restores the mode recorded in onResume.
	 */
	private void SetSilent(Context c) {
		AudioManager AudMan = (AudioManager) c
				.getSystemService(Context.AUDIO_SERVICE);
		AudMan.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

	/**
	 * Skipped while no mode has been recorded (-1).
	 */
	private void SetRinger(Context c) {
		// Return ringer to previous setting
		if (_Prev_Ringer_Mode >= 0) {
			AudioManager AudMan = (AudioManager) c
					.getSystemService(Context.AUDIO_SERVICE);
			AudMan.setRingerMode(_Prev_Ringer_Mode);
		}
	}

	/**
	 * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is held until
	 * ResetPowerWake on undock or when the activity is destroyed.
	 */
	private void WakePhone(Context c) {
		// A repeated dock event replaces the lock held since the first one.
		if (_WakeLock != null)
			_WakeLock.release();
		_WakeLock = ((PowerManager) c.getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"DeskClockPlusPlus");
		_WakeLock.acquire();
	}

	/**
	 * A repeated dock event re-enables the previous keyguard lock before disabling the keyguard
	 * through a new one, so only one lock is outstanding.
	 */
	private void UnLockPhone(Context c) {
		if (_KeyLock != null)
			_KeyLock.reenableKeyguard();
		_KeyLock = ((KeyguardManager) c.getSystemService(KEYGUARD_SERVICE))
				.newKeyguardLock("DeskClockPlusPlus");
		_KeyLock.disableKeyguard();
	}

	/**
	 * Always ends with no wake lock held and _KeyLock null; when no keyguard lock is held, a new
	 * one is created just to call reenableKeyguard.
	 */
	private void ResetPowerWake(Context c) {
		// Remove our hold on the wakelock so up will be able to go to sleep
		// after charger is unplugged.
		if (_WakeLock != null) {
			_WakeLock.release();
			_WakeLock = null;
		}
		// Re-lock the screen.
		if (_KeyLock != null) {
			_KeyLock.reenableKeyguard();
		} else {
			_KeyLock = ((KeyguardManager) c.getSystemService(KEYGUARD_SERVICE))
					.newKeyguardLock("DeskClockPlusPlus");
			_KeyLock.reenableKeyguard();
		}
		_KeyLock = null;
	}

	/**
	 * Hides both the still background and the switcher. All four background setters end by
	 * re-applying the window theme named by GetAndroidTheme.
	 */
	private void SetDefaultBackGround() {
		((ImageView) findViewById(R.id.MainBackGround))
				.setVisibility(ImageView.INVISIBLE);
		((ImageSwitcher) findViewById(R.id.ImgSwitcher))
				.setVisibility(ImageSwitcher.INVISIBLE);
		setTheme(getResources().getIdentifier(GetAndroidTheme(), "theme", getPackageName()));
	}

	/**
	 * Shows the switcher over a visible MainBackGround whose drawable has been cleared.
	 */
	private void SetRotatingBackGround() {
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setVisibility(ImageSwitcher.VISIBLE);
		((ImageView) findViewById(R.id.MainBackGround)).setBackgroundDrawable(null);
		((ImageView) findViewById(R.id.MainBackGround)).setVisibility(ImageView.VISIBLE);
		((ImageView) findViewById(R.id.MainBackGround)).setBackgroundColor(100);
		setTheme(getResources().getIdentifier(GetAndroidTheme(), "theme", getPackageName()));
	}

	/**
	 * Leaves MainBackGround visible with a transparent colour so the image SetClockTheme puts into
	 * it shows through.
	 */
	private void SetStaticBackGround() {
		((ImageView) findViewById(R.id.MainBackGround)).setVisibility(ImageView.VISIBLE);
		((ImageView) findViewById(R.id.MainBackGround)).setBackgroundColor(Color.TRANSPARENT);
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setVisibility(ImageSwitcher.INVISIBLE);
		setTheme(getResources().getIdentifier(GetAndroidTheme(), "theme", getPackageName()));
	}

	/**
	 * Shows the colour from settings on MainBackGround and hides the switcher.
	 */
	private void SetColorBackGround() {
		((ImageView) findViewById(R.id.MainBackGround)).setVisibility(ImageView.VISIBLE);
		((ImageView) findViewById(R.id.MainBackGround)).setBackgroundColor(Options.GetBGColor(getBaseContext()));
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setVisibility(ImageSwitcher.INVISIBLE);
		setTheme(getResources().getIdentifier(GetAndroidTheme(), "theme", getPackageName()));
	}

	/**
	 * A ViewSwitcher holds at most two children, so its views must be removed before setFactory
	 * builds two new ones through makeView.
	 */
	private void ClearRotatingBackGround() {
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).removeAllViews();
		((ImageSwitcher) findViewById(R.id.ImgSwitcher)).setFactory(this);
		System.gc();
	}

	/**
	 * Rotates the queue head to the tail so images cycle endlessly: with [4, 1, 7] it returns 4
	 * and leaves [1, 7, 4]. An empty queue gives -1.
	 */
	private int GetFileIndex() {
		int temp = -1;
		if (_NextImage.size() > 0) {
			temp = _NextImage.remove();
			_NextImage.add(temp);
		}
		return temp;
	}

	/**
	 * Fetches only while a refresh is flagged, and clears the flag first so later calls do nothing
	 * until it is set again. Each enabled source starts its own task in parallel and reports
	 * through MESSAGE_COMBINE_LIST, so the list fills in whatever order the sources finish.
	 */
	public void GetBackGrounds(Context c) {
		if (Options.ImagesForceRefresh) {
			Options.SlideShowReady = false;
			Options.ImagesForceRefresh = false;
			Options.ImageList = new BackgroundFile[0];
			if (Options.GetBGLocalFiles(c) || Options.GetSSLocalFiles(c)) {
				// Local SDCard
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_SDCARD);
				LocalFilesTask lfTask = new LocalFilesTask();
				lfTask.execute(new String[] {
					Options.GetImageFolder(c),
					Options.BooleanToString(Options.GetBGLocalFiles(c)),
					Options.BooleanToString(Options.GetSSLocalFiles(c))
				});
			}
			if (Options.GetBGFeatured(c) || Options.GetSSFeatured(c)) {
				// Featured Pics (Picasa)
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_FEATURED);
				FeaturedFilesTask ffTask = new FeaturedFilesTask();
				ffTask.execute(new String[] {
					Options.BooleanToString(Options.GetHighQuality(c)),
					Options.BooleanToString((Options.GetBGFeatured(c))),
					Options.BooleanToString((Options.GetSSFeatured(c)))
				});
			}
			if (Options.GetBGPicasa(c) || Options.GetSSPicasa(c)) {
				// Albums
				_CurrAlbum = 0;
				// A null album list skips the album chain and its icon.
				_AlbumIDs = Options.LoadPicasaAlbums(getBaseContext());
				if (_AlbumIDs != null) { 		
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_ALBUMS);
					GetPicasaBackGrounds(c, _CurrAlbum);
				}
			}
		}
	}
	
	/**
	 * Sets _CurrAlbum before starting the task, because PicasaFilesTask reads it to pick the album
	 * to fetch.
	 */
	public void GetPicasaBackGrounds(Context c, int AlbumIndex) {
		_CurrAlbum = AlbumIndex;
		if (Options.GetBGPicasa(c) || Options.GetSSPicasa(c)) {
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SHOW_ALBUMS);
			PicasaFilesTask pfTask = new PicasaFilesTask();
			pfTask.execute(new String[] {
				Options.BooleanToString(Options.GetHighQuality(c)),
				Options.BooleanToString(Options.GetBGPicasa(c)),
				Options.BooleanToString(Options.GetSSPicasa(c))
			});
		}
	}
	
	/**
	 * Runs on the main thread from the handler; replacing _ailTask lets the COMBINE_LIST check see
	 * the new merge as running, and the refresh icon shown here is hidden in its onPostExecute.
	 */
	private void CombineLists(BackgroundFile[] BGFiles) {
		((ImageView)findViewById(R.id.Refresh)).setVisibility(View.VISIBLE);
		_ailTask = new AddImageListTask(BGFiles);
		_ailTask.execute();
	}

	/**
	 * Shows the smoke overlay tinted by Options.GetTintColor for the given percent.
	 */
	private void SetSmoke(float SmokePercent) {
		View Smoke = findViewById(R.id.Smoke);
		Smoke.setVisibility(View.VISIBLE);
		Smoke.setBackgroundColor(Options.GetTintColor(SmokePercent));
	}

	/**
	 * Lists the images in the named theme folder and applies background.png, dock.png or
	 * tabletdock.png to the matching view. dock.png is used unless tablet mode is on with tablet
	 * buttons loaded; tabletdock.png only in that case.
	 */
	private void SetClockTheme(String Theme) {
		FileList fl = new FileList(new ImageFilter(), false);
		BackgroundFile[] ThemeFiles;
		boolean IsTabletMode = Options.GetTabletDock(getBaseContext());
		boolean IsTabletModeReady = Options.TabletDockButtons != null;
		
		// A named theme turns the smoke off and switches to the static background before its files
		// are applied.
		if (!Theme.equalsIgnoreCase("")) {
			SetSmoke(0);
			_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SET_STATIC_BACKGROUND);
		}
		try {
			File folder = CommonCode.GetFolder(Theme);
			String path = folder.getAbsolutePath();
			ThemeFiles = fl.getBGListing(path, FileList.None, false, false);
			if (ThemeFiles == null) 
				return;
		} catch (Exception E) {
		    SetDefaultBackGround();
	    	return;
		}
			
		for (int i = 0; i < ThemeFiles.length; i++) {
			int ResID = -1;
			if (ThemeFiles[i].GetFileName().equalsIgnoreCase("background.png")) {
				// background.png is used only when the background mode is not blank and rotation
				// is off; the smoke tint is then restored over it.
				if ((Options.GetBGMode(getBaseContext()) != MsgHandler.MESSAGE_SET_NO_BACKGROUND) && !Options.GetBGRotate(getBaseContext())) { 
					_Handler.sendEmptyMessage(MsgHandler.MESSAGE_SET_STATIC_BACKGROUND);
					SetSmoke(Options.GetSmokePercent(getBaseContext()));
					ResID = R.id.MainBackGround;
				}
			}
			if ((ThemeFiles[i].GetFileName().equalsIgnoreCase("dock.png"))) {
				if (!IsTabletMode || (IsTabletMode && !IsTabletModeReady))
					ResID = R.id.ButtonBG;
			}
			if ((ThemeFiles[i].GetFileName().equalsIgnoreCase("tabletdock.png"))) {
				if (IsTabletMode && IsTabletModeReady)
					ResID = R.id.ButtonBG;
			}
			// The current bitmap is recycled and the drawing cache dropped before the new image is
			// decoded; a view without a bitmap drawable throws into the empty catch and is simply
			// reloaded.
			if (ResID > 0) {
				try {
					((BitmapDrawable)((ImageView) findViewById(ResID)).getDrawable()).getBitmap().recycle();
					((ImageView) findViewById(ResID)).destroyDrawingCache();
					((ImageView) findViewById(ResID)).setImageBitmap(null);
				} catch (Exception e) {
				}
				try {
					ImageView button;
					button = (ImageView) findViewById(ResID);
					button.setDrawingCacheEnabled(true);
					System.gc();
					button.setImageBitmap(ThemeFiles[i].GetLocalImage());
					button.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The style name is later resolved with getIdentifier using the resource type "theme".
	 */
	private String GetAndroidTheme() {
		String AndroidTheme = "@android:style/Theme.Wallpaper.NoTitleBar";
		if (Options.GetFullScreen(getBaseContext()))
			AndroidTheme += ".Fullscreen";
		return AndroidTheme;
	}
	
	/**
	 * Resets the dock background to the built-in image; UpdateScreen calls this before
	 * SetClockTheme, which may replace it with a theme image.
	 */
	private void SetDockBackGround() {
		int Resource;
		ImageView DockBackGround = (ImageView) findViewById(R.id.ButtonBG);
		DockBackGround.setDrawingCacheEnabled(true);
		Resource = R.drawable.btn_back;
		DockBackGround.setImageBitmap(Options.GetBMPFromResource(getBaseContext(), Resource));
	}

	/**
	 * Sets the listener on the layout and its direct children only; views nested deeper keep their
	 * own touch handling.
	 */
	private RelativeLayout AddOnTouchListener(RelativeLayout Layout, OnTouchListener Listener) {
        int length = Layout.getChildCount();
        for (int i = 0; i < length; i++) {
            View view = Layout.getChildAt(i);
            view.setOnTouchListener(Listener);
        }
        Layout.setOnTouchListener(Listener);
        return Layout;
	}
	
	/**
	 * Clears the pending timers before starting the dark clock screen, so nothing fires behind it.
	 */
	public void StartDarkClock() {
		_Handler.CancelAllDelayedMessages();
		Intent mainIntent = new Intent(getBaseContext(), DarkClock.class);
		startActivity(mainIntent);
	}
	
	/**
	 * Clears the pending timers and the switcher's views, then starts the slideshow in a new task.
	 */
	public void StartSlideShow() {
		_Handler.CancelAllDelayedMessages();
		ClearRotatingBackGround();
		Intent mainIntent = new Intent(getBaseContext(), SlideShow.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainIntent);
	}
}
