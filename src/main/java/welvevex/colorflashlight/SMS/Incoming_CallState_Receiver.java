/*
 * Flashes the camera LED as a strobe while a call rings. Each broadcast reloads the alert settings
 * from default shared preferences and registers a PhoneListener for call-state changes. When the
 * phone rings, the listener checks the call switch, the battery floor and the ringer mode before
 * calling flash(). flash() opens the camera and posts mRunnable, which toggles the torch. Going
 * off-hook or idle cancels pending toggles and releases the camera. The listener works on this
 * receiver's camera, count and handler fields, so both share one strobe state.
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Incoming_CallState_Receiver extends BroadcastReceiver {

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
	Boolean call,ring,vibrate,silent;
	Boolean sms;
	Intent myintent;
	int flashtype;
	int battery_level,blevel,ablevel;


	private boolean mActive = false;
	private Handler mHandler = new Handler();
	/**
	 * Each run increments count, then toggles the torch and reposts itself after delaytime ms. Two
	 * runs make one blink, so numbofblink blinks need numbofblink*2 runs. With 3 blinks, runs 1, 3
	 * and 5 turn the light on, runs 2 and 4 turn it off, and run 6 releases the camera, which ends
	 * the last lit phase.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			try{
				count++;
			}catch (Exception e){}
			if (mActive)
			{

				// The stop test comes before the toggle, so the final run only releases the camera
				// instead of starting another step.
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

					// Reposting keeps the chain going; the delay comes from the "blinktime"
					// preference, 300 ms by default.
					mHandler.postDelayed(mRunnable, delaytime);
				}catch (Exception e)
				{}
			}
		}
	};
	private boolean mSwap = true;

	private Context mcontext;
	@Override
	public void onReceive(Context context, Intent intent)
	{

		try
		{
			mcontext = context;
			// Reset so each new broadcast starts its blink count from zero.
			count = 0;
			try {

				// Defaults apply when a key is unset: call, ring, vibrate and silent enabled, 300
				// ms per step, 3 blinks and a 15 percent battery floor.
				pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
				editor = pref.edit();
				call = pref.getBoolean("call",true);
				timetoblink = pref.getInt("blinktime", 300);
				noofblinks = pref.getInt("noofblinks", 3);
				ring = pref.getBoolean("ring",true);
				vibrate = pref.getBoolean("vibrate",true);
				silent = pref.getBoolean("silent",true);
				flashtype = pref.getInt("flashtype",1);
				battery_level = pref.getInt("battery",15);
				delaytime = timetoblink;
				numbofblink = noofblinks;


			}
			catch (Exception e)
			{}

			myAudioManager = (AudioManager)mcontext.getSystemService(Context.AUDIO_SERVICE);

			TelephonyManager telephony = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
			// A fresh listener is registered on every broadcast, and it acts on this receiver's
			// fields, so the strobe state lives here rather than in the listener.
			PhoneListener phoneListener = new PhoneListener(mcontext);
			telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);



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
			// Devices without a flash get a dialog and no strobe; any exception here also returns
			// before the camera is touched.
			hasFlash = mcontext.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

			if (!hasFlash) {
				AlertDialog alert = new AlertDialog.Builder(mcontext).create();
				alert.setTitle("Error");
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
			// The camera must be open before the strobe starts, because the toggle methods return
			// early while camera or params is null.
			getCamera();

			startStrobe();

		}catch (Exception e){




		}



	}
	private void getCamera() {
		// Opens only when no camera is held; if the open fails, camera stays null and every toggle
		// does nothing.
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
				// Parameters are read again from the camera before each change, and preview is
				// started so the torch mode takes effect.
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
			// mActive must be set before posting, since the runnable does nothing while it is
			// false.
			mActive = true;
			mHandler.post(mRunnable);
		}catch (Exception e){}
	}


	public class PhoneListener extends PhoneStateListener {

		private Context context;

		public PhoneListener(Context context) {
			Log.i("CallRecorder", "PhoneListener constructor");
			this.context = context;
		}

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				// Idle means the call has ended, so the code unregisters, drops pending toggles,
				// releases the camera and resets the step count.
				case TelephonyManager.CALL_STATE_IDLE:

					try{
						// the call is over: this listener's work is done
						((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
						mHandler.removeCallbacks(mRunnable);
						if(camera!=null)
						camera.release();}
					catch (Exception e) {
						// If the guarded release threw, it is tried once more on its own; camera
						// is cleared either way.
						try {
							camera.release();
						}catch (Exception r){}
					}
					camera = null;
					isFlashOn = false;
					count = 0;

					break;
				// Answering stops the strobe the same way, but the listener stays registered, so
				// the later idle state still arrives.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					try{
						mHandler.removeCallbacks(mRunnable);
						if(camera!=null)
						camera.release();}
					catch (Exception e) {
						try {
							camera.release();
						}catch (Exception r){}

					}
					camera = null;
					isFlashOn = false;
					count = 0;

					break;


				case TelephonyManager.CALL_STATE_RINGING:

					try
					{

						// After getBatteryPercentage runs, the level is read from
						// "bat_level_pref", with 100 as the default when the key is unset.
						new BatteryLevel().getBatteryPercentage(mcontext);
						ablevel = pref.getInt("bat_level_pref", 100);
						if(call)
						{
							// The strobe runs only when the battery level is strictly above the
							// floor: at the default 15, a level of 15 skips it and 16 allows it.
							if(ablevel>battery_level)
							{
								// Each check compares against a different ringer mode and gates
								// flash() with the matching preference.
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
					catch (Exception e)
					{}

			}
		}
	}



}
