/*
 * Shows one settings screen in frame_container, chosen by the "frag" int extra. A value of 0, or a
 * missing extra, shows SettingFragment through getFragmentManager. A value of 1 shows
 * ResetFragment through getSupportFragmentManager. Any other value leaves the container empty.
 */
package com.norratec.zeus;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.ImageView;

public class SettingActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.setting_activity_layout); 		
		ActionBar actionbar = getActionBar();
		if (actionbar != null)
		{
			actionbar.setTitle("  ");
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);
		}		
		ImageView logo = (ImageView) findViewById(android.R.id.home);		
		// Adds 20 pixels of left padding to the action bar's home icon view.
		logo.setPadding(20, 0, 0, 0);
		// getIntExtra returns 0 when "frag" is absent, which selects SettingFragment.
		int val = getIntent().getIntExtra("frag", 0);
		if (val == 0) 
		{
			SettingFragment settingfragment = new SettingFragment();
		    getFragmentManager().beginTransaction().replace(R.id.frame_container, settingfragment).commit(); 
		}
		else if(val == 1)
		{
			ResetFragment resetfragment = new ResetFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, resetfragment).commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			// The up arrow behaves like the back button.
			case android.R.id.home:
			{
				onBackPressed();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
}
