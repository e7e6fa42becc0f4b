/*
 * Tests the SMS and call-state broadcast receivers under Robolectric by sending broadcasts,
 * advancing the main looper's clock, and reading each receiver's private camera field to see
 * whether the torch is lit. Before each test, setUp marks the device as having a camera flash and
 * posts a sticky 50 percent battery broadcast. The receivers are looked up among those the shadow
 * application registered, so each one must be declared in the manifest. All blink timing is
 * checked by idling the looper for exact spans of time.
 */
package welvevex.colorflashlight.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashAlertReceiversTest {
	
	/**
	 * Used by every helper, and set again in setUp before each test.
	 */
	Application app;
	ShadowLooper looper;
	
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		looper = shadowOf(Looper.getMainLooper());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The 50 percent battery passes the battery check, and the first test expects this value
		// to be saved under bat_level_pref.
		battery(50);
	}
	
	@Test
	public void smsBlinksTheStoredTimesApartThenReleasesTheCamera() {
		// With 500 ms between toggles and 2 blinks, the torch is on at 0, off at 500, on again at
		// 1000, and the camera is released at 1500. The steps below check each of these
		// boundaries.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("blinktimes", 500).putInt("noofblinkss", 2).commit();
		Sms_Receiver receiver = receiver(Sms_Receiver.class);
		sms();
		
		assertTorch(receiver, true);
		looper.idleFor(Duration.ofMillis(499));
		assertTorch(receiver, true);
		looper.idleFor(Duration.ofMillis(1));
		assertTorch(receiver, false);
		looper.idleFor(Duration.ofMillis(500));
		assertTorch(receiver, true);
		// Keep this camera, because a later flash may put a new one in the field.
		Camera camera = camera(receiver);
		looper.idleFor(Duration.ofMillis(500));
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(50, PreferenceManager.getDefaultSharedPreferences(app).getInt("bat_level_pref", 0));
		
		// A second message after the release must open a fresh camera and light it.
		sms();
		assertFalse(shadowOf(camera(receiver)).isReleased());
		assertTorch(receiver, true);
	}
	
	@Test
	public void smsGivesNoFlashForAnOffModeALowBatteryOrADeviceWithoutFlash() {
		Sms_Receiver receiver = receiver(Sms_Receiver.class);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With silent-mode flashing turned off, a message that arrives in silent ringer mode must
		// not open the camera.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("silents", false).commit();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		sms();
		assertNull(camera(receiver));
		
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// 15 percent is refused and 16 is accepted, so the cutoff lies between them.
		battery(15);
		sms();
		assertNull(camera(receiver));
		
		battery(16);
		// Without a flash the receiver opens no camera and shows an alert instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		sms();
		assertNull(camera(receiver));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry, your device doesn't support flash light!", shadowOf(alert).getMessage().toString());
	}
	
	@Test
	public void eachRingingCallBlinksUnderTheCallKeysAndOffHookStopsIt() {
		Incoming_CallState_Receiver receiver = receiver(Incoming_CallState_Receiver.class);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Two calls in a row show that ending one call leaves the receiver ready for the next.
		for (int call = 0; call < 2; call++) {
			callState(telephony, TelephonyManager.CALL_STATE_RINGING);
			assertFalse(shadowOf(camera(receiver)).isReleased());
			assertTorch(receiver, true);
			// No call keys are stored, so the 300 ms step here comes from the receiver's defaults.
			looper.idleFor(Duration.ofMillis(300));
			assertTorch(receiver, false);
			looper.idleFor(Duration.ofMillis(300));
			assertTorch(receiver, true);
			
			Camera camera = camera(receiver);
			callState(telephony, TelephonyManager.CALL_STATE_OFFHOOK);
			// The count is taken after off-hook, so a further second of idle time proves that no
			// more blinks happen.
			int blinks = receiver.count;
			looper.idleFor(Duration.ofMillis(1000));
			assertEquals(blinks, receiver.count);
			assertTrue(shadowOf(camera).isReleased());
			// Robolectric hands a new listener its first state inside listen(), so an IDLE broadcast's
			// listener would be registered again after it leaves; the call ends here with the state alone
			telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
			looper.idle();
		}
	}
	
	/**
	 * The state is set before the broadcast so the receiver sees it, and idle then runs whatever
	 * the handling posted.
	 */
	void callState(ShadowTelephonyManager telephony, int state) {
		telephony.setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		looper.idle();
	}
	
	void sms() {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		looper.idle();
	}
	
	/**
	 * The broadcast is sticky, so a later registerReceiver call with a null receiver returns it. A
	 * scale of 100 makes the level equal the percentage.
	 */
	void battery(int level) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}
	
	<T> T receiver(Class<T> type) {
		// Receivers declared in the manifest appear here, so a missing declaration ends in the
		// AssertionError below.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (type.isInstance(wrapper.broadcastReceiver)) {
				return type.cast(wrapper.broadcastReceiver);
			}
		}
		throw new AssertionError(type + " is not in the manifest");
	}
	
	static Camera camera(Object receiver) {
		// Reads the receiver's field named camera, which stays null when no flash was attempted.
		// The no-flash test relies on this.
		return ReflectionHelpers.getField(receiver, "camera");
	}
	
	static void assertTorch(Object receiver, boolean on) {
		Camera camera = camera(receiver);
		// Lit means previewing with FLASH_MODE_TORCH, and dark means no preview and
		// FLASH_MODE_OFF.
		assertEquals(on, shadowOf(camera).isPreviewing());
		assertEquals(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}
}
