package com.torbezo.sportingpulse.lib;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's fragment activities: ABS gives them the action bar, its menus and the support
 * fragment and loader managers.
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {
}
