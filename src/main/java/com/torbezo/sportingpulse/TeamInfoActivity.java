/*
 * Hosts three pages for one team, namely details, ladder and fixtures, in a ViewPager kept in step
 * with action bar tabs. onCreate reads and checks the intent extras, builds the pager and starts
 * two WebService downloads tagged with the request ids that LadderFragment and
 * TeamFixturesFragment listen for. The inner adapter builds pages on demand and, for the last
 * page, picks team or competition fixtures from mIsTeamFixturesVisible, while onAttachFragment
 * keeps that flag and mFixturesFragment matched to the fragment actually attached. The options
 * menu shows the fixtures switch only on the last page, and failures of either download raise a
 * single retry dialog.
 */
package com.torbezo.sportingpulse;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.SportIconLookup;
import com.torbezo.sportingpulse.lib.WebServiceFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity for displaying information about a specific team, including team details, ladder
 * and fixture lists
 *
 */
public class TeamInfoActivity extends WebServiceFragmentActivity implements ActionBar.TabListener{

	/**
	 * Keys for the intent extras; onCreate requires the team id, team name, competition id and
	 * competition name, while the sport id is optional.
	 */
	public static final String EXTRA_SPORT_ID = "35acbc8c55504ffeb1d6ea7159ddb029";
	public static final String EXTRA_COMP_NAME = "5bd9631fe0bf431b869ba7d13e52aefb";
	public static final String EXTRA_COMP_ID = "d12edd2001b74100a98b86bbad9534fe";
	public static final String EXTRA_TEAM_ID = "c1253227cc9a4a32a02a95148fa7d477";
	public static final String EXTRA_TEAM_NAME = "61689ca8fc874f3d9d7fcc19e393a960";

	/**
	 * Titles from a resource array, indexed by page position for the tab labels and analytics
	 * labels, so the array needs at least three entries.
	 */
	String[] mPageTitles;

	private TeamInfoFragmentAdapter mViewPagerAdapter;
	private ViewPager mViewPager;
	private int mTeamId;
	private int mSportId;
	private int mCompId;
	private String mCompName;
	private String mTeamName;
	/**
	 * Set in onAttachFragment and removed by toggleFixturesMode, so the switch relies on the
	 * fixtures page having been attached first.
	 */
	private Fragment mFixturesFragment;
	/**
	 * Starts true, but onAttachFragment overwrites it when a fixtures fragment attaches, including
	 * one restored after a configuration change.
	 */
	private boolean mIsTeamFixturesVisible = true;
	/**
	 * Keeps the second failing download from raising another dialog; only the retry button clears
	 * it.
	 */
	private boolean mIsConnectionErrorFlagged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.team_info_view);
		ActionBar supportActionBar = this.getSupportActionBar();
		supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mPageTitles = this.getResources().getStringArray(R.array.team_info_page_titles);
		supportActionBar.addTab(supportActionBar.newTab()
			.setText(mPageTitles[0])
			.setTabListener(this));
		supportActionBar.addTab(supportActionBar.newTab()
				.setText(mPageTitles[1])
				.setTabListener(this));
		supportActionBar.addTab(supportActionBar.newTab()
				.setText(mPageTitles[2])
				.setTabListener(this));

		Intent intent = this.getIntent();
		
		// -1 marks a missing extra, so -1 can never be passed as a real id.
		mTeamId = intent.getIntExtra(EXTRA_TEAM_ID, -1);
		mTeamName = intent.getStringExtra(EXTRA_TEAM_NAME);
		
		mCompId = intent.getIntExtra(EXTRA_COMP_ID, -1);
		mCompName = intent.getStringExtra(EXTRA_COMP_NAME);
		
		if (mTeamName == null){
			throw new IllegalStateException("Team name must be provided");            
		}
		if (mCompId == -1){
			throw new IllegalStateException("Competition id must be provided");
		}
		if (mTeamId == -1){
			throw new IllegalStateException("Team id must be provided");
		}
		if (mCompName == null){
			throw new IllegalStateException("Competition name must be provided");
		}
		
		mViewPager = (ViewPager) this.findViewById(R.id.viewPagerTeamInfo);

		// With three pages, a limit of 3 keeps every page alive, so each fragment's loader and
		// service listener keep running while another tab is shown.
		mViewPager.setOffscreenPageLimit(3);
		mViewPagerAdapter = new TeamInfoFragmentAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		// The adapter also listens for page changes, so swiping moves the selected tab.
		mViewPager.setOnPageChangeListener(mViewPagerAdapter);
		
		// The downloads start only after the checks above, since both send mCompId.
		this.startLadderRefresh();
		this.startFixturesRefresh();

		// Unlike the other extras, the sport id is not checked and stays -1 when absent.
		mSportId = intent.getIntExtra(EXTRA_SPORT_ID, -1);

		SportIconLookup iconLookup = new SportIconLookup(this);
		this.getSupportActionBar().setLogo(iconLookup.lookupSportIconResId(mSportId));
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.team_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		MenuItem switchFixtures = menu.findItem(R.id.menu_switch_fixtures);
		// The last index is getCount() - 1 = 2, the fixtures page; the icon is ic_all_fixtures
		// while team fixtures are showing and ic_team_fixtures otherwise.
		if (this.getSupportActionBar().getSelectedNavigationIndex() == mViewPagerAdapter.getCount() - 1){
			switchFixtures.setVisible(true);
			if (mIsTeamFixturesVisible){
				switchFixtures.setIcon(R.drawable.ic_all_fixtures);
			}else{
				switchFixtures.setIcon(R.drawable.ic_team_fixtures);
			}
		}else{
			switchFixtures.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Starts downloading the ladder data from the web service
	 */
	private void startLadderRefresh(){
		Intent intent = new Intent(this, WebService.class);
		intent.setAction(WebService.ACTION_GET_COMP_LADDER);
		// Using the ladder fragment's request id lets that fragment's onServiceResponse recognise
		// the reply and reload.
		intent.putExtra(WebService.EXTRA_REQUESTID, LadderFragment.DATA_REQUEST_ID);
		intent.putExtra(WebService.EXTRA_COMPID, mCompId);
		this.startService(intent);
	}

	/**
	 * Starts downloading the fixtures data from the web service
	 */
	private void startFixturesRefresh(){
		Intent intent = new Intent(this, WebService.class);
		intent.setAction(WebService.ACTION_GET_COMP_FIXTURES);
		intent.putExtra(WebService.EXTRA_REQUESTID, TeamFixturesFragment.DATA_REQUEST_ID);
		intent.putExtra(WebService.EXTRA_COMPID, mCompId);
		this.startService(intent);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home){
			Intent intent = new Intent(this, SportingPulseActivity.class);
			// CLEAR_TOP returns to an existing SportingPulseActivity in the task and finishes the
			// activities above it, instead of stacking a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}else if (item.getItemId() == R.id.menu_switch_fixtures){
			mViewPagerAdapter.toggleFixturesMode();
		}else if (item.getItemId() == R.id.menu_favorite_team){
			
			EasyTracker.getTracker().sendEvent(
					getString(R.string.analytics_category),
					getString(R.string.analytics_action_favorite), 
					getString(R.string.analytics_label_favorite_added), 
					-1L);
			
			// Add to favorites
			ContentValues values = new ContentValues();
			// The favorite row is keyed by sport, team and competition; the sport id may be -1 if
			// the extra was absent.
			values.put("sport_id", mSportId);
			values.put("fk_team_id", mTeamId);
			values.put("fk_comp_id", mCompId);
			this.getContentResolver().insert(SportingPulseContentContract.FAVORITES_URI, values);
			
			// Show alert dialog
			DialogFragment alertDialogFragment = AlertDialogFragment.
					newInstance(R.string.team_favorite_dialog_title, R.string.team_favorite_dialog_message);
			alertDialogFragment.show(this.getSupportFragmentManager(), "alert");
			
		}else{
			// Unhandled items return false so the normal menu handling can still take them.
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean onServiceResponse(String requestId, WebServiceResponseStatus status) {
		// Replies are left to the fragments, which restart their loaders when their own request id
		// arrives.
		return false;
	}

	@Override
	protected boolean onServiceError(String requestId, Exception exception) {
		// Only the two downloads started here are claimed, and they return true even when the
		// dialog is already showing.
		if (requestId.equals(LadderFragment.DATA_REQUEST_ID) || requestId.equals(TeamFixturesFragment.DATA_REQUEST_ID)){
			if (!mIsConnectionErrorFlagged){
				// Set the flag so that potentially multiple requests don't keep reflaring the error
				mIsConnectionErrorFlagged = true;
				ConfirmationDialogFragment dialogFragment = (ConfirmationDialogFragment) ConfirmationDialogFragment
						.newInstance(R.string.no_connection_title, R.string.no_connection_messasge, R.string.retry_button, R.string.cancel_button);
				dialogFragment.setOnClickListener(new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE){
							// Clearing the flag before retrying lets a new failure raise the
							// dialog again; cancelling leaves it set, so later errors stay silent.
							mIsConnectionErrorFlagged = false;
							TeamInfoActivity.this.startLadderRefresh();
							TeamInfoActivity.this.startFixturesRefresh();
						}
					}
				});
				dialogFragment.show(this.getSupportFragmentManager(), "retry_connection_dialog");
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tabs are added before the pager is created, and adding the first tab can select it, so
		// this can run while mViewPager is still null.
		if (mViewPager != null){
			mViewPager.setCurrentItem(tab.getPosition());
		}
	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	/**
	 * ViewPagerAdapter implementation, which is responsible for managing the fragments for each
	 * page of the view pager
	 */
	private class TeamInfoFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

		public TeamInfoFragmentAdapter() {
			super(TeamInfoActivity.this.getSupportFragmentManager());
		}
		
		@Override
		public Fragment getItem(int position) {
			// Page order is details (0), ladder (1), fixtures (2); any other position also falls
			// through to fixtures.
			switch(position){
			case 0: 
				return TeamDetailsFragment.newInstance(mCompId, mCompName, mTeamId, mTeamName);
			case 1:
				return LadderFragment.newInstance(mCompId, mTeamName);
			case 2:
			default:
				if (mIsTeamFixturesVisible){
					return TeamFixturesFragment.newInstance(mCompId, mTeamId);
				}else{
					// The competition fixtures fragment gets the team id as well as the
					// competition id.
					return CompFixturesFragment.newInstance(mCompId, mTeamId);
				}
			}
		}
		
		/**
		 * Toggles the fixtures view between only showing team specific fixtures or showing all
		 * competition fixtures
		 */
		public void toggleFixturesMode(){
			String label = "";
			if (mIsTeamFixturesVisible){
				label = getString(R.string.analytics_label_switched_to_comp_fixtures);
			}else{
				label = getString(R.string.analytics_label_switched_to_team_fixtures);
			}
			EasyTracker.getTracker().sendEvent(getString(R.string.analytics_category),
					getString(R.string.analytics_action_fixture_switch), label, -1L);
			
			FragmentManager fragmentManager = TeamInfoActivity.this.getSupportFragmentManager();
			// The flag flips before the pager asks for the page again, so getItem builds the other
			// fixtures type.
			mIsTeamFixturesVisible = !mIsTeamFixturesVisible;
			// FragmentPagerAdapter reattaches an existing fragment for a position, so the old one
			// is removed; notifyDataSetChanged then consults getItemPosition, which drops the
			// stale page, and getItem(2) supplies the new one.
			fragmentManager.beginTransaction().remove(mFixturesFragment).commit();
			this.notifyDataSetChanged();
			// Rebuilding the menu updates the switch icon to the new mode.
			TeamInfoActivity.this.invalidateOptionsMenu();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Example: after switching to competition fixtures, an attached TeamFixturesFragment
			// gets POSITION_NONE and is discarded, while the details and ladder pages stay
			// UNCHANGED.
			if ((object instanceof TeamFixturesFragment && !mIsTeamFixturesVisible) ||
			(object instanceof CompFixturesFragment && mIsTeamFixturesVisible)){
				return POSITION_NONE;
			}else{				
				return POSITION_UNCHANGED;
			}
		}

		@Override
		public int getCount() {
			// Fixed at three pages to match the three tabs added in onCreate.
			return 3;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			String pageName = mPageTitles[position];
			EasyTracker.getTracker().sendEvent(
					TeamInfoActivity.this.getString(R.string.analytics_category),
					TeamInfoActivity.this.getString(R.string.analytics_action_switched_team_page), 
					pageName, -1L);
			
			// Keeps the selected tab in step with swipes; the resulting onTabSelected sets the
			// pager to the page it is already on.
			TeamInfoActivity.this.getSupportActionBar().setSelectedNavigationItem(position);
			// The switch item is visible only on the last page, so the menu is rebuilt on every
			// page change.
			TeamInfoActivity.this.invalidateOptionsMenu();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// This also runs for fragments restored by the fragment manager, so the flag follows
		// whichever fixtures fragment was actually restored.
		if (fragment instanceof TeamFixturesFragment){
			mIsTeamFixturesVisible = true;
			mFixturesFragment = fragment;
		}else if (fragment instanceof CompFixturesFragment){
			mIsTeamFixturesVisible = false;
			mFixturesFragment= fragment;
		}
		super.onAttachFragment(fragment);
	}	
}
