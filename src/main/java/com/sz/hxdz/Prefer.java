/*
 * Settings screen built from R.xml.sets that copies each changed preference into static fields of
 * MyApplication. The activity registers itself as the change listener in onCreate and unregisters
 * in onDestroy. It keeps the summary of the frequency list in step with the chosen number of
 * minutes.
 */
package com.sz.hxdz;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.sz.model.MyApplication;

//设置界面

public class Prefer extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
	ListPreference lp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sets);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		//初始化默认摘要
		lp=(ListPreference)findPreference(this.getString(R.string.frequency));
		// The first summary shows MyApplication.frequency, not the stored preference value.
		lp.setSummary("检测是否有新单据的频率;当前的值为 "+MyApplication.frequency+" 分钟");
	}
	
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if(key.equals("apply")){
			boolean bValue=prefs.getBoolean("apply", true);
			MyApplication.apply=bValue;
			// The toast tells the user that the change takes effect after logging in again.
			Toast.makeText(this, "重新登录之后设置生效。", Toast.LENGTH_LONG).show();
		}else if(key.equals("frequency")){
			String value=prefs.getString("frequency", "5");
			lp.setSummary("检测是否有新单据的频率;当前的值为 "+value+" 分钟");
			// parseInt throws if the stored string is not a whole number; "5" is used when the key
			// is missing.
			MyApplication.frequency=Integer.parseInt(value);
		}else if(key.equals("bell")){
			boolean bValue=prefs.getBoolean("bell", true);
			MyApplication.bell=bValue;
		}else if(key.equals("vibration")){
			boolean bValue=prefs.getBoolean("vibration", false);
			MyApplication.vibration=bValue;
		}
	}
}
