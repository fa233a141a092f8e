/*
 * Runs a full-screen night clock that shows the hour, minutes, AM/PM marker, date and battery
 * level in one block that moves about the screen. A broadcast receiver refreshes the time each
 * minute, when the date changes and when the screen turns on, and it shows each battery level
 * change. MsgHandler runs two timed jobs: dimming after the configured timeout, and moving the
 * block to a random spot every three minutes. Taps, proximity readings and queued messages share
 * the _Dimmed and _ProxAct flags to decide whether to dim, undim or close. onDestroy cancels the
 * queued messages and unregisters the receiver and sensor listener that onCreate set up.
 */
package com.TelriVo.DeskClockPlus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DarkClock extends Activity 
{
	/**
	 * Window dim-behind amount used whenever the clock is lit; the dimmed state uses the user's
	 * dim level instead.
	 */
	private final float DIM_BEHIND_AMOUNT_NORMAL = 0.4f;
	
	/**
	 * Minutes between moves of the clock block, so 3 gives a delay of 3 * 60 * 1000 = 180000 ms.
	 */
	private final int MOVE_TIME = 3;
	
	private static TextView _Hour;
	private static TextView _Min;
	private static TextView _AMPM;
	private static TextView _Date;
	private static TextView _ColonOn;
	private static TextView _ColonOff;
	private static TextView _BatteryLevel;
	
	private static RelativeLayout _RelLayout;
	
	private BroadcastReceiver _DarkClockReceiver;
	
	/**
	 * True while the dimmed look is applied. It is set by the handler's dim and undim messages and
	 * by near proximity readings, and read by the tap listener and doDim.
	 */
	private boolean _Dimmed = false;
	/**
	 * True while the proximity sensor reports something near. While it is set, an undim queues the
	 * next dim after 15 s instead of after the user timeout.
	 */
	private boolean _ProxAct = false;
	
	public static final int VISIBLE = View.VISIBLE; 
	public static final int INVISIBLE = View.INVISIBLE;
	
	/**
	 * The handler is created with the activity on the main thread, so its messages run where the
	 * views may be touched.
	 */
	private MsgHandler _Handler = new MsgHandler();
	
    //Called when the activity is first created. 
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	//Defer to base class
    	super.onCreate(savedInstanceState);
        
        // Orientation is fixed from the saved option before the layout is inflated.
        super.setRequestedOrientation(Options.GetStaticOrientation(getBaseContext()));
        
        setContentView(R.layout.darkclock);
        
        RelativeLayout lo = (RelativeLayout) findViewById(R.id.Host);
        
        //Keep the screen on if the user asked for it.
        lo.setKeepScreenOn(Options.GetKeepDarkClockOn(getBaseContext()));
        
        System.out.println("Keep On: " + Boolean.toString(lo.getKeepScreenOn()));
    	
    	_Hour = (TextView) findViewById(R.id.Hour);
    	_Min = (TextView) findViewById(R.id.Min);
    	_AMPM = (TextView) findViewById(R.id.AMPM);
    	_Date = (TextView) findViewById(R.id.Date);
    	_ColonOn = (TextView) findViewById(R.id.ColonOn);
    	_ColonOff = (TextView) findViewById(R.id.ColonOff);
    	_RelLayout = (RelativeLayout)findViewById(R.id.Child);
    	_BatteryLevel = (TextView) findViewById(R.id.BatteryLevel);
    	
    	//Update Datetime
    	UpdateDateTime();
    	
    	//Click Listeners
    	_Hour.setOnClickListener(ListenerTouch);
    	// Every view in the layout gets the same listener, so a tap anywhere on the clock either
    	// undims it or closes it.
    	_Min.setOnClickListener(ListenerTouch);
    	_AMPM.setOnClickListener(ListenerTouch);
    	_Date.setOnClickListener(ListenerTouch);
    	_RelLayout.setOnClickListener(ListenerTouch);
    	_ColonOn.setOnClickListener(ListenerTouch);
    	_ColonOff.setOnClickListener(ListenerTouch);
    	_BatteryLevel.setOnClickListener(ListenerTouch);
    	findViewById(R.id.Colon).setOnClickListener(ListenerTouch);
    	findViewById(R.id.Host).setOnClickListener(ListenerTouch);
    	
    	//Font Color
    	_Hour.setTextColor(Options.GetDarkClockFontColor(this));
    	// The colon view has no field of its own, so it is looked up here to get the dark clock
    	// font colour.
    	TextView tv = (TextView) findViewById(R.id.Colon);
    	tv.setTextColor(Options.GetDarkClockFontColor(this));
    	_Min.setTextColor(Options.GetDarkClockFontColor(this));
    	_AMPM.setTextColor(Options.GetDarkClockFontColor(this));
    	_Date.setTextColor(Options.GetDarkClockFontColor(this));
    	_ColonOn.setTextColor(Options.GetDarkClockFontColor(this));
    	_ColonOff.setTextColor(Options.GetDarkClockFontColor(this));
    	_BatteryLevel.setTextColor(Options.GetDarkClockFontColor(this));
    	
    	//Init Receiver
    	InitReceiver();
    	
    	// The dim timeout is in minutes, so 5 gives 5 * 60 * 1000 = 300000 ms. A timeout of 0
    	// queues the dim after just 15 ms, so the clock dims almost at once.
    	if(Options.GetDimTimeOut(getBaseContext()) == 0)
    		_Handler.postDelayedMessage(MsgHandler.MESSAGE_DIM_SCREEN, 15L, null);
    	else
    		_Handler.postDelayedMessage(MsgHandler.MESSAGE_DIM_SCREEN, (Options.GetDimTimeOut(getBaseContext()) * 60 * 1000), null);
    	
    	// Starts the move cycle; each MESSAGE_MOVE_TIME queues the next one.
    	_Handler.postDelayedMessage(MsgHandler.MESSAGE_MOVE_TIME, MOVE_TIME * 60 * 1000, null);
    	
    	InitProxSensor();
    	
    	// _Dimmed is still false here, so this applies the lit window settings and the instant
    	// undim animation.
    	doDim(false);
    	
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	System.gc();
    	// Drops pending dim and move messages so none of them runs after the activity is gone,
    	// and stops the broadcasts and proximity readings that would reach its views.
    	_Handler.CancelAllDelayedMessages();
    	unregisterReceiver(_DarkClockReceiver);
    	((SensorManager)getSystemService(SENSOR_SERVICE)).unregisterListener(proximitySensorEventListener);
    }

    /**
     * Tap handler shared by all clock views. It clears _ProxAct. A tap on a dimmed clock only
     * undims it, through the handler, which also queues the next dim; a tap on a lit clock closes
     * the activity.
     */
    View.OnClickListener ListenerTouch = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v)
		{
			_ProxAct = false;
			if(_Dimmed)
			{
				_Handler.sendEmptyMessage(MsgHandler.MESSAGE_UNDIM_SCREEN);
			}
			else
			{
				finish();
			}
		}
	};

	/**
	 * Full refresh including AM/PM and date.
	 */
	public void UpdateDateTime()
    {
    	Date date = new Date();
    	
    	UpdateTime();
    	
    	// In 24-hour mode the AM/PM marker is hidden; otherwise "aa" formats the locale's marker
    	// for the current time, such as PM at 14:05.
    	if (Options.GetMilTime(this))
            _AMPM.setVisibility(INVISIBLE);
        else
        {
            SimpleDateFormat df = new SimpleDateFormat("aa");
            _AMPM.setText(df.format(date));
            _AMPM.setVisibility(VISIBLE);
        }
    	
    	_Date.setText(CommonCode.GetCurrentDate(this));
    }

	/**
	 * Refreshes only the hour and minutes; UpdateDateTime calls it before setting the marker and
	 * date.
	 */
	private void UpdateTime()
	{
		Date date = new Date();
		
		SimpleDateFormat df;
    	if (Options.GetMilTime(this))
        {
    		// "HH" gives 00 to 23 and "h" gives 1 to 12 with no leading zero, so 14:05 shows "14"
    		// or "2". Minutes always use two digits, so the same time shows "05".
    		df = new SimpleDateFormat("HH");
            _AMPM.setVisibility(INVISIBLE);
        }
    	else
        {
    		df = new SimpleDateFormat("h");
    		_AMPM.setVisibility(VISIBLE);
        }

    	_Hour.setText(df.format(date));
    	
    	df = new SimpleDateFormat("mm");
    	_Min.setText(df.format(date));
	}
    
    /**
     * Refreshes the date and time, then gives the clock block random left and top margins so it is
     * drawn at a new spot. It runs every MOVE_TIME minutes and when the screen turns on.
     */
    public void UpdateLocation()
    {
    	Random rand = new Random();
    	
    	// Smallest margin in pixels on both axes.
    	int Min = 10;
    	
    	UpdateDateTime();
    	
    	//Sanity check
    	try {
		    	
			// Width and height are 0 until the layout has been measured; in that case the range
			// covers the whole screen size.
			int LayoutWidth = _RelLayout.getWidth();
		
			int LayoutHeight = _RelLayout.getHeight();
			
			int ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();			
			int ScreenHeight =  getWindowManager().getDefaultDisplay().getHeight();
			
			// e.g. screen 800 wide, block 300, Min 10: Max = 500, Seed = 491, RandX from 10 to
			// 500, so the block stays on screen.
			int Max = ScreenWidth - LayoutWidth;
			int Seed =  Max - Min + 1;
			
			// When the block is wider than the screen minus Min, the range falls back to 10, so
			// RandX lies between 10 and 19.
			if (Seed <= 0)
				Seed = 10;
			
			int RandX = rand.nextInt(Seed) + Min;
			
			// The same rule applies vertically: a screen 480 high and a block 200 high give Seed
			// 271, so RandY runs from 10 to 280.
			Seed = ScreenHeight - LayoutHeight - Min + 1;
			
			if (Seed <= 0)
				Seed = 10;
			
			int RandY = rand.nextInt(Seed) + Min;
			
	
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) _RelLayout.getLayoutParams();	
	    	// Only the left and top margins are set, which places the block relative to the
	    	// top-left corner of its parent.
	    	p.setMargins(RandX, RandY, 0,0);
	    	
	    	_RelLayout.setLayoutParams(p);
		}
		catch(Exception e){}
    }
    
    /**
     * Brings the clock up to date after the screen turns on.
     */
    private void Resume()
    {
        	//Update time
        	UpdateDateTime();
        	
            //Update Location
            UpdateLocation();
    }
    
    /**
     * Builds one receiver for all five broadcasts and registers it once per action; onDestroy
     * unregisters it with a single call.
     */
    private void InitReceiver()
    {
    	_DarkClockReceiver = new BroadcastReceiver()
        {

    		public void onReceive(Context context, android.content.Intent intent) {

    			// Each action check runs in turn, and an action not listed passes through with no
    			// effect.
    			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
    			{
    				int rawlevel = intent.getIntExtra("level", -1);
    				int scale = intent.getIntExtra("scale", -1);
    				int level = -1;    				
    				// The level is a percentage of the scale: level 45 on scale 50 gives 4500 / 50
    				// = 90. A missing extra or a zero scale leaves -1, which shows as "-1%".
    				if (rawlevel >= 0 && scale > 0) {
    						level = (rawlevel * 100) / scale;
    				}    				

    				((TextView)findViewById(R.id.BatteryLevel)).setText(level + "%");
    			}

    			
    			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
    			{
    			}

    			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
    			{
    				Resume();
    			}

    			if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
    			{
    					// Sent once a minute; the AM/PM marker and date are refreshed with the time,
    					// so noon and midnight show at once.
    					UpdateDateTime();
    			}

    			// Keeps the date line current when the day changes.
    			if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED))
    			{
    				UpdateDateTime();
    			}

    		}

    	};

    	IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	registerReceiver(_DarkClockReceiver, batteryLevelFilter);

    	IntentFilter ScreenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	registerReceiver(_DarkClockReceiver, ScreenOff);

    	IntentFilter ScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	registerReceiver(_DarkClockReceiver, ScreenOn);

    	IntentFilter TimeTick = new IntentFilter(Intent.ACTION_TIME_TICK);
    	registerReceiver(_DarkClockReceiver, TimeTick);

    	IntentFilter DateChanged = new IntentFilter(Intent.ACTION_DATE_CHANGED);
    	registerReceiver(_DarkClockReceiver, DateChanged);
    }
    
    /**
     * Registers the proximity listener only when the device has such a sensor. Without one,
     * dimming depends on timeouts and taps alone.
     */
    private void InitProxSensor()
    {
    	//Prox sensor
    	SensorManager mySensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);  
    	Sensor myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    	
    	//Only listen if the device has a prox sensor
    	if (myProximitySensor != null){
    		mySensorManager.registerListener(proximitySensorEventListener, myProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);    			
    	}
    }

    SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) { 
	            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) { 
	            	// A reading below the maximum range means something is near: undim at once and
	            	// mark _ProxAct. When it moves away, dim again after 15 s. Each reading drops the
	            	// dim the one before queued.
	            	_Handler.CancelDelayedMessage(MsgHandler.MESSAGE_DIM_SCREEN);
	            	if (event.values[0] < event.sensor.getMaximumRange()) {
	            		_ProxAct = true;
	            		_Dimmed = false;
	            		doDim(_Dimmed);
	            	} else {
	            		System.out.println("Prox Close");
	            		_ProxAct = false;
	            		_Handler.postDelayedMessage(MsgHandler.MESSAGE_DIM_SCREEN, 15000, null);
	            	}
	            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    
    /**
     * Applies the dimmed or lit look according to _Dimmed; fade only chooses between the gradual
     * and the instant animation. It does nothing when the layout has no window_tint view.
     */
    @SuppressLint("NewApi")
	private void doDim(boolean fade)
    {
        View tintView = findViewById(R.id.window_tint);
        if (tintView == null)
        {
        } 
        else {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();

            // These flags are set on every call, whether lit or dimmed: a full-screen layout with
            // dimming behind the window.
            winParams.flags |=
                  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            winParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            winParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            winParams.flags |=
                  WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (_Dimmed) {
                // The dim level is a percentage, so 80 gives a dimAmount of 0.8; the tint colour
                // also comes from that level.
                winParams.dimAmount = Options.GetDimLevel(getBaseContext()) / 100f;
                // A button brightness of 0 turns the button backlight off, and the -1 below hands
                // it back to the system default.
                winParams.buttonBrightness = 0f;
                tintView.setBackgroundColor(Options.GetTintColor(Options.GetDimLevel(getBaseContext())));
                tintView.startAnimation(AnimationUtils.loadAnimation(this, fade ? R.anim.dim : R.anim.dim_instant));
            } else {
                winParams.dimAmount = DIM_BEHIND_AMOUNT_NORMAL;
                winParams.buttonBrightness = -1f;
                tintView.startAnimation(AnimationUtils.loadAnimation(this, fade ? R.anim.undim : R.anim.undim_instant));
            }
            // The changed attributes take effect only once they are set back on the window.
            win.setAttributes(winParams);
        }
    }
    
    /**
     * Runs the dim, undim and move jobs that the activity queues, and holds the message codes for
     * them.
     */
    private class MsgHandler extends Handler
    {

    	private static final int MESSAGE_MOVE_TIME = 1;
    	private static final int MESSAGE_DIM_SCREEN = 2;
    	private static final int MESSAGE_UNDIM_SCREEN = 3;
    	
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case MESSAGE_DIM_SCREEN:
					
					_Dimmed = true;
	            	doDim(_Dimmed);
					
					break;
					
				case MESSAGE_UNDIM_SCREEN:
					
					_Dimmed = false;
	            	doDim(_Dimmed);
	            	
	            	// Any dim still queued is dropped first, so only the one posted next remains.
	            	_Handler.CancelDelayedMessage(MESSAGE_DIM_SCREEN);
	            	
	            	// The next dim comes after the user timeout in minutes, so 2 gives 120000 ms.
	            	// With a timeout of 0, or with something near the sensor, it comes after 15 s.
	            	if(Options.GetDimTimeOut(getBaseContext()) != 0 && !_ProxAct)
	            		_Handler.postDelayedMessage(MESSAGE_DIM_SCREEN, (Options.GetDimTimeOut(getBaseContext()) * 60 * 1000), null);
	            	else
	            		_Handler.postDelayedMessage(MESSAGE_DIM_SCREEN, 15000, null);
	            		
					break;

					
				case MESSAGE_MOVE_TIME:
					
					UpdateLocation();
					
					// Queues itself again, so the block moves every MOVE_TIME minutes until
					// onDestroy cancels it.
					_Handler.postDelayedMessage(MESSAGE_MOVE_TIME, MOVE_TIME * 60 * 1000, null);
					
					break;

				default:
					break;			
			}
		}


		/**
		 * A message is sent only for a positive delay, so a zero or negative delay drops it. obj
		 * is attached only when it is non-null.
		 */
		public void postDelayedMessage(int Action, long delay, Object obj)
		{
			if(delay > 0)
			{
				System.out.println("Delayed Message: " + Integer.toString(Action));
				Message message = Message.obtain();
				message.what = Action;
				if(obj != null)
					message.obj = obj;
				sendMessageDelayed(message, delay);
			}
		}


		/**
		 * Removes every queued message with that code, not only the oldest one.
		 */
		public void CancelDelayedMessage(int Message)
		{
			removeMessages(Message);
		}


		public void CancelAllDelayedMessages()
		{
			removeMessages(MESSAGE_MOVE_TIME);
			
			removeMessages(MESSAGE_DIM_SCREEN);
			
			removeMessages(MESSAGE_UNDIM_SCREEN);
		}
    	
    }

}
