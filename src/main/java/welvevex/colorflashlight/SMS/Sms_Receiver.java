/*
 * Flashes the camera LED as a strobe when a broadcast with the SMS_RECEIVED action arrives.
 * onReceive loads the settings from default shared preferences and checks the SMS switch, the
 * battery floor and the current ringer mode. flash() then opens the camera and posts mRunnable,
 * which toggles the torch every delaytime ms. No call state is involved, and the strobe stops
 * itself after the configured number of blinks by releasing the camera.
 */
package welvevex.colorflashlight.SMS;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;

public class Sms_Receiver extends BroadcastReceiver {
	
	int count = 0;
	StringBuilder result;
	private Camera camera;
	private boolean isFlashOn;
	private boolean hasFlash;
	Camera.Parameters params;
	private boolean isFlashblinking = true;
	long delaytime;
	int timetoblink ;
	int numbofblink ;
	int noofblinks ;
	SharedPreferences pref;
	SharedPreferences.Editor  editor;
	AudioManager myAudioManager;
	Boolean sms,ring,vibrate,silent;
	int flashtype;
	int battery_level,ablevel;
	Boolean call;
	
	
	
	private boolean mActive = false;
	private Handler mHandler = new Handler();
	/**
	 * Each run increments count, then either finishes or toggles and reposts. Two runs make one
	 * blink, so 3 blinks at 300 ms give on, off, on, off and on steps of 300 ms each before the
	 * sixth run releases the camera.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			
			try{
				count++;
			}catch (Exception e){}
			if (mActive)
			{
				
				if(count>=numbofblink*2){
					try {
						mHandler.removeCallbacks(mRunnable);
						camera.release();
						
					}catch (Exception e){}
					camera = null;
					isFlashOn = false;
					// all blinks done: stop the strobe
					mActive = false;
					return;
				}
				
				if (isFlashOn)
				{
					turnOffFlash();
				}
				else
				{
					turnOnFlash();
				}
				try {
					
					mHandler.postDelayed(mRunnable, delaytime);
				}catch (Exception e)
				{}
			}
		}
	};
	private boolean mSwap = true;
	
	/**
	 * Compared with the intent's action, so other broadcasts reaching this receiver do not flash.
	 */
	String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private Context mcontext;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		try
		{
			
			// A new broadcast restarts the step count.
			count = 0;
			
			mcontext = context;
			
			try {
				
				
				myAudioManager = (AudioManager)mcontext.getSystemService(Context.AUDIO_SERVICE);
				
				
				pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
				editor = pref.edit();
				
				// Unset keys fall back to SMS, ring, vibrate and silent enabled, 300 ms, 3 blinks
				// and a 15 percent floor.
				sms = pref.getBoolean("sms",true);
				timetoblink = pref.getInt("blinktimes", 300);
				noofblinks = pref.getInt("noofblinkss", 3);
				ring = pref.getBoolean("rings",true);
				vibrate = pref.getBoolean("vibrates",true);
				silent = pref.getBoolean("silents",true);
				battery_level = pref.getInt("battery",15);
				delaytime = timetoblink;
				numbofblink = noofblinks;
			}
			catch (Exception e)
			{}
			
			// After getBatteryPercentage runs, the level is read from "bat_level_pref" with a
			// default of 100, so the floor check passes when no level is stored.
			new BatteryLevel().getBatteryPercentage(mcontext);
			ablevel = pref.getInt("bat_level_pref", 100);
			if(intent.getAction().equals(ACTION))
			{
				
				if(sms)
				{
					// The comparison is strict: with the floor at 15, a level of 15 suppresses the
					// strobe.
					if(ablevel>battery_level)
					{
						// Only the check for the current ringer mode can pass, and each is gated
						// by its own switch.
						if(myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
						{
							if(silent)
							{
								flash();
							}
							
						}
						if(myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
						{
							if(vibrate)
							{
								flash();
							}
							
						}
						if(myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						{
							if(ring)
							{
								flash();
							}
							
						}
					}
					
					
				}
			}
			
			
		}
		catch (Exception e)
		{
		}
		
		
		
	}
	//FOR THE FLASH LIGHT
	public void flash()
	{
		try
		{
			// Without a camera flash the user gets a dialog and the strobe never starts.
			hasFlash = mcontext.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			
			if (!hasFlash) {
				AlertDialog alert = new AlertDialog.Builder(mcontext).create();
				alert.setTitle("Message");
				alert.setMessage("Sorry, your device doesn't support flash light!");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alert.show();
				return;
			}
		}
		catch(Exception e){
			return;
		}
		try
		{
			getCamera();
			
			startStrobe();
			
		}catch (Exception e){
			
			
			
			
		}
		
		
		
	}
	/**
	 * Opens the camera only if none is held; a failed open leaves camera and params null, which
	 * the toggle methods treat as nothing to do.
	 */
	private void getCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (Exception e) {
			}
		}
	}
	private void turnOnFlash() {
		try {
			
			if (!isFlashOn) {
				if (camera == null || params == null)
					return;
				// Fresh parameters are read before each change, and preview is started so the
				// torch mode takes effect.
				params = camera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.startPreview();
				isFlashOn = true;
				
			}
			
		}catch (Exception e){}
	}
	
	
	private void turnOffFlash() {
		try {
			if (isFlashOn) {
				if (camera == null || params == null)
					return;
				
				
				
				params = camera.getParameters();
				
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.stopPreview();
				isFlashOn = false;
				
				
				
			}
		}catch (Exception e){
		}
	}
	
	private void startStrobe()
	{
		try {
			// Set before posting, because the runnable ignores runs while mActive is false.
			mActive = true;
			mHandler.post(mRunnable);
		}catch (Exception e){}
	}
	}
