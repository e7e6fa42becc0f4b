/*
 * Settings screen for the SMS flash alert. Two seek bars choose the step time and the blink count,
 * and three switches choose whether to flash in normal, vibrate and silent ringer modes. Every
 * change is committed to default shared preferences under "blinktimes", "noofblinkss", "rings",
 * "vibrates" and "silents", the same keys Sms_Receiver reads.
 */
package welvevex.colorflashlight.SMS;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import welvevex.colorflashlight.R;

public class SmsAct_Settings extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
	
	
	SeekBar seekBar1,seekBar2;
	Switch simpleSwitch1,simpleSwitch2,simpleSwitch3;
	Boolean ring_switch,vibrate_switch,silent_switch;
	SharedPreferences pref ;
	SharedPreferences.Editor editor;
	/**
	 * Fallback values; onCreate replaces them with the stored ones.
	 */
	int noofblinks = 3;
	int timetoblink = 300;
	TextView blinks,time;
	ArrayAdapter<String> dataAdapter;
	
	
	
	@Override
	
	public void onCreate(Bundle savedInstanceState){
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_sms_alert);
		
		try {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2B2A29")));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}catch (Exception e){}
		
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		
		
		// Listeners are attached before the stored values are applied, so setProgress below can
		// report through onProgressChanged and fill in the labels.
		seekBar1 = findViewById(R.id.seekBar_timeoblink);
		seekBar1.setOnSeekBarChangeListener(this);
		
		seekBar2 = findViewById(R.id.seekBar_numofblinks);
		seekBar2.setOnSeekBarChangeListener(this);
		
		
		
		simpleSwitch1 = findViewById(R.id.ringmode);
		simpleSwitch2 = findViewById(R.id.vibratemode);
		simpleSwitch3 = findViewById(R.id.silentemode);
		
		
		
		
		blinks = findViewById(R.id.num_blinks);
		time = findViewById(R.id.time);
		
		
		
		ring_switch =pref.getBoolean("rings",true);
		vibrate_switch =pref.getBoolean("vibrates",true);
		silent_switch =pref.getBoolean("silents",true);
		
		
		
		
		
		timetoblink = pref.getInt("blinktimes", 300);
		noofblinks = pref.getInt("noofblinkss", 3);
		
		// Seek bars start at zero, so stored values are shifted down by the offsets
		// onProgressChanged adds back: 300 ms becomes progress 200, and 3 blinks becomes progress
		// 2.
		seekBar1.setProgress(timetoblink-100);
		seekBar2.setProgress(noofblinks-1);
		
		
		simpleSwitch1.setChecked(ring_switch);
		simpleSwitch2.setChecked(vibrate_switch);
		simpleSwitch3.setChecked(silent_switch);
		
		
		// The click arrives after the switch has toggled, so isChecked already gives the new state
		// to store.
		simpleSwitch1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(simpleSwitch1.isChecked())
				{
					editor.putBoolean("rings",true);
				}else
				{
					editor.putBoolean("rings",false);
				}
				
				editor.commit();
			}
			
			
		});
		
		
		
		simpleSwitch2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(simpleSwitch2.isChecked())
				{
					editor.putBoolean("vibrates",true);
				}else
				{
					editor.putBoolean("vibrates",false);
				}
				
				editor.commit();
			}
			
			
		});
		
		
		
		simpleSwitch3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(simpleSwitch3.isChecked())
				{
					editor.putBoolean("silents",true);
				}else
				{
					editor.putBoolean("silents",false);
				}
				
				editor.commit();
			}
			
			
		});
		
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Converts progress back into a value, updates the label and stores it; progress 0 means 100
	 * ms or 1 blink. Calls caused by setProgress in onCreate also land here and write the same
	 * value back.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()){
			
			case R.id.seekBar_numofblinks:
				noofblinks = progress+1;
				blinks.setText(noofblinks+" Blinks");
				editor.putInt("noofblinkss", noofblinks);
				break;
			case R.id.seekBar_timeoblink:
				timetoblink = progress+100;
				time.setText(timetoblink + "ms");
				editor.putInt("blinktimes",timetoblink);
				break;
			default:
				break;
		}
		// commit writes synchronously on every move, so Sms_Receiver picks up the new value on its
		// next broadcast.
		editor.commit();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	
	
}
