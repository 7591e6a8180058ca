package com.norratec.zeus.fromclass;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * An activity whose layout gets the sliding menu of the builder class that setSlidingMenu() names.
 */
public abstract class ActivityBase extends Activity {

	SlidingMenuBuilderBase mSlidingMenuBuilderBase;

	/** The SlidingMenuBuilderBase class that makes this activity's menu. */
	public abstract Class<?> setSlidingMenu();

	/** Whether the action bar's home icon opens and closes the menu. */
	public abstract boolean enableHomeIconActionSlidingMenu();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mSlidingMenuBuilderBase = (SlidingMenuBuilderBase) setSlidingMenu().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(mSlidingMenuBuilderBase.createSlidingMenu(this, getLayoutInflater().inflate(layoutResID, null)));
		ActionBar actionBar = getActionBar();
		if (actionBar != null && enableHomeIconActionSlidingMenu()) {
			actionBar.setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && enableHomeIconActionSlidingMenu()) {
			mSlidingMenuBuilderBase.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
