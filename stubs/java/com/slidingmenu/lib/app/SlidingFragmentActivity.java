/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib.app), which no registry
 * serves: a SherlockFragmentActivity with the members that the screens call. Each screen makes its
 * own SlidingMenu and attaches it; that is the menu this activity shows and getSlidingMenu returns.
 * The behind view and the action bar setting are ignored, since the screens give that same
 * layout to their own menu.
 */
package com.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	public void setBehindContentView(int layoutResID) {
		// Ignored: the screen's own SlidingMenu shows this layout.
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		// Ignored: the menus never move the action bar.
	}

	/**
	 * The SlidingMenu attached to this activity's window, or null before one is attached.
	 */
	public SlidingMenu getSlidingMenu() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		for (int i = decor.getChildCount() - 1; i >= 0; i--) {
			if (decor.getChildAt(i) instanceof SlidingMenu) {
				return (SlidingMenu) decor.getChildAt(i);
			}
		}
		return null;
	}
}
