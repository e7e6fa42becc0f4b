/*
 * Works out the battery charge as a whole percentage and saves it in the app's default shared
 * preferences, so that other code can read the last value taken.
 */
package welvevex.colorflashlight.SMS;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

public class BatteryLevel {
	
	// reads the battery percentage from the sticky BATTERY_CHANGED broadcast and stores it under "bat_level_pref"
	public int getBatteryPercentage(Context context)
	{
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer division truncates. Level 50 on scale 100 gives 50, and level 7 on scale 8 gives
		// 87.
		int percentage = level * 100 / scale;
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("bat_level_pref", percentage);
		editor.commit();
		return percentage;
	}
}
