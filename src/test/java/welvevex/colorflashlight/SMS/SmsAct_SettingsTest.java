/*
 * Checks that the settings screen shows its defaults, saves slider and switch changes to the
 * default shared preferences that the receivers read, and shows the saved values again on a fresh
 * instance.
 */
package welvevex.colorflashlight.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welvevex.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class SmsAct_SettingsTest {
	
	@Test
	public void showsDefaultsStoresChangesAndShowsThemOnReopening() {
		SmsAct_Settings screen = Robolectric.buildActivity(SmsAct_Settings.class).setup().get();
		// The action bar must offer the up arrow.
		assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// With fresh preferences the screen shows 300 ms, 3 blinks, and every ring mode switch on.
		assertEquals("300ms", ((TextView) screen.findViewById(R.id.time)).getText().toString());
		assertEquals("3 Blinks", ((TextView) screen.findViewById(R.id.num_blinks)).getText().toString());
		assertTrue(((Switch) screen.findViewById(R.id.ringmode)).isChecked());
		assertTrue(((Switch) screen.findViewById(R.id.vibratemode)).isChecked());
		assertTrue(((Switch) screen.findViewById(R.id.silentemode)).isChecked());
		
		((SeekBar) screen.findViewById(R.id.seekBar_timeoblink)).setProgress(400);
		((SeekBar) screen.findViewById(R.id.seekBar_numofblinks)).setProgress(4);
		// Clicking turns the vibrate switch off, which is saved as vibrates false.
		screen.findViewById(R.id.vibratemode).performClick();
		// Slider progress 400 shows and stores 500, and progress 4 gives 5 blinks, so each value
		// is the progress plus a fixed offset.
		assertEquals("500ms", ((TextView) screen.findViewById(R.id.time)).getText().toString());
		assertEquals("5 Blinks", ((TextView) screen.findViewById(R.id.num_blinks)).getText().toString());
		
		// These are the same keys the receiver test writes to set the blink timing.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(screen.getApplicationContext());
		assertEquals(500, pref.getInt("blinktimes", 0));
		assertEquals(5, pref.getInt("noofblinkss", 0));
		assertFalse(pref.getBoolean("vibrates", true));
		
		// A new activity instance must load the stored values, and the silent switch, which was
		// not touched, stays on.
		SmsAct_Settings reopened = Robolectric.buildActivity(SmsAct_Settings.class).setup().get();
		assertEquals("500ms", ((TextView) reopened.findViewById(R.id.time)).getText().toString());
		assertEquals("5 Blinks", ((TextView) reopened.findViewById(R.id.num_blinks)).getText().toString());
		assertFalse(((Switch) reopened.findViewById(R.id.vibratemode)).isChecked());
		assertTrue(((Switch) reopened.findViewById(R.id.silentemode)).isChecked());
	}
}
