/*
 * Wraps an activity's content in a drawer layout whose left panel holds the menu fragment, and
 * opens or closes that panel on request. createSlidingMenu must run before toggle, because toggle
 * uses the drawer that createSlidingMenu builds.
 */
package com.norratec.zeus.fromclass;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norratec.zeus.R;

/**
 * Puts the SlidingMenuListFragment into a menu panel that slides over the activity's layout.
 */
public class SlidingMenuBuilderBase {

	DrawerLayout mDrawerLayout;

	public View createSlidingMenu(Activity activity, View content) {
		mDrawerLayout = new DrawerLayout(activity);
		// The content goes in first because a drawer layout treats its first child, at full size,
		// as the main view.
		mDrawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout menu = new FrameLayout(activity);
		menu.setId(R.id.sliding_menu_frame);
		menu.setBackgroundColor(activity.getResources().getColor(R.color.white));
		// Converts 280 density-independent pixels to pixels; for example, a screen of density 2.0
		// gives 560.
		int width = (int) (280 * activity.getResources().getDisplayMetrics().density);
		mDrawerLayout.addView(menu, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		SlidingMenuListFragment fragment = new SlidingMenuListFragment();
		// Hands the fragment this builder, which holds the drawer.
		fragment.setMenuBuilder(this);
		// The panel's id must already be set, because the transaction places the fragment by that
		// id.
		activity.getFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, fragment).commit();
		return mDrawerLayout;
	}

	public void toggle() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
}
