/*
 * Holds one venue's name, address parts, coordinates and web address, and turns them into a map or
 * web view. Callers fill it through the setters or one of the two cursor factories.
 * launchViewActivityForNavMethod asks getBestNavigationMethod to choose coordinates, then address,
 * then URL, and builds the matching ACTION_VIEW intent. It logs an analytics event when a tracker
 * is set and then starts the intent. getVenueDescriptor builds a display label from the same
 * fields.
 */
package com.torbezo.sportingpulse.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.torbezo.sportingpulse.R;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.google.analytics.tracking.android.Tracker;

import java.util.Locale;

public class VenueLocationHelper {
	private String mVenueName;
	private String mVenueAddressOne;
	private String mVenueAddressTwo;
	private String mVenueAddressThree;
	private String mVenueState;
	private String mVenueCountry;
	private String mVenueUrl;
	/**
	 * -1 marks a coordinate that was never set, and getBestNavigationMethod treats both -1 and 0
	 * as missing.
	 */
	private double mVenueLatitude = -1;
	private double mVenueLongitude = -1;
	
	private Tracker mAnalyticsTracker;
	
	public enum BestNavigationMethod
	{
		USE_COORDS,
		USE_ADDRESS,
		USE_URL,
		NONE
	}
	
	public void setVenueName(String name)
	{
		mVenueName = name;
	}
	
	public void setVenueAddressOne(String one)
	{
		mVenueAddressOne = one;
	}
	
	public void setVenueAddressTwo(String two)
	{
		mVenueAddressTwo = two;
	}
	
	public void setVenueAddressThree(String three)
	{
		mVenueAddressThree = three;
	}
	
	public void setVenueLatitude(Double latitude)
	{
		// A null value leaves the previous one, -1 by default, in place.
		if (latitude != null) {
			mVenueLatitude = latitude;
		}
	}
	
	public void setVenueLongitude(Double longitude)
	{
		if (longitude != null) {
			mVenueLongitude = longitude;
		}
	}
	
	public void setVenueState(String state)
	{
		mVenueState = state;
	}
	
	public void setVenueCountry(String country)
	{
		mVenueCountry = country;
	}
	
	public static VenueLocationHelper buildFromFixturesViewCursor(Cursor cursor, Tracker tracker)
	{
		VenueLocationHelper h = new VenueLocationHelper();
		h.setEasyTrackerInstance(tracker);
		// Fixed column positions of the fixtures view; they must track its projection.
		h.setVenueName(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_NAME_INDEX));
		h.setVenueAddressOne(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_ADDRESS_1_INDEX));
		h.setVenueAddressTwo(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_ADDRESS_2_INDEX));
		h.setVenueAddressThree(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_ADDRESS_3_INDEX));
		h.setVenueState(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_STATE_INDEX));
		h.setVenueCountry(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_COUNTRY_INDEX));
		// getDouble returns a primitive that is boxed for the setter, so the setter's null check
		// does not come into play here.
		h.setVenueLatitude(cursor.getDouble(SportingPulseContentContract.CompFixturesView.VENUE_LAT_INDEX));
		h.setVenueLongitude(cursor.getDouble(SportingPulseContentContract.CompFixturesView.VENUE_LON_INDEX));
		h.setVenueUrl(cursor.getString(SportingPulseContentContract.CompFixturesView.VENUE_URL_INDEX));
		return h;
	}
	
	public static VenueLocationHelper buildFromFavouritesNextFixturesViewCursor(Cursor cursor, Tracker tracker)
	{
		VenueLocationHelper h = new VenueLocationHelper();
		h.setEasyTrackerInstance(tracker);
		// Same layout as the fixtures view, shifted one column right.
		h.setVenueName(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_NAME_INDEX));
		h.setVenueAddressOne(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_ADDRESS_1_INDEX));
		h.setVenueAddressTwo(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_ADDRESS_2_INDEX));
		h.setVenueAddressThree(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_ADDRESS_3_INDEX));
		h.setVenueState(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_STATE_INDEX));
		h.setVenueCountry(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_COUNTRY_INDEX));
		h.setVenueLatitude(cursor.getDouble(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_LAT_INDEX));
		h.setVenueLongitude(cursor.getDouble(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_LON_INDEX));
		h.setVenueUrl(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.VENUE_URL_INDEX));
		return h;
	}
	
	public BestNavigationMethod getBestNavigationMethod()
	{
		// Coordinates are used only when both differ from -1 and 0. For example, (-33.9, 151.2)
		// gives USE_COORDS, while (-33.9, 0) falls through. The address needs line one, state and
		// country all non-empty.
		if (mVenueLatitude != -1 && mVenueLatitude != 0 &&
			mVenueLongitude != -1 && mVenueLongitude != 0)
		{
			return BestNavigationMethod.USE_COORDS;
		}
		else if (mVenueAddressOne != null && mVenueAddressOne.length() > 0 &&
				mVenueCountry != null && mVenueCountry.length() > 0 &&
				mVenueState != null && mVenueState.length() > 0)
		{
			return BestNavigationMethod.USE_ADDRESS;
		}
		else if (mVenueUrl != null && mVenueUrl.length() > 0)
		{
			return BestNavigationMethod.USE_URL;
		}
		
		// NONE is reached only if setVenueUrl was never called, because that setter always stores
		// a non-empty string.
		return BestNavigationMethod.NONE;		
	}
	
	public String getVenueDescriptor()
	{
		// Priority is the name, then the address lines joined by single spaces, then the URL, else
		// an empty string. For example, with no name and the lines "Gate 3" and "Park Rd", the
		// result is "Gate 3 Park Rd".
		String result = "";
		
		if (mVenueName != null && mVenueName.length() > 0)
		{
			result = mVenueName;
		}
		else if (mVenueAddressOne != null && mVenueAddressOne.length() > 0)
		{			
			StringBuilder sb = new StringBuilder();
			sb.append(mVenueAddressOne);
			if (mVenueAddressTwo != null && mVenueAddressTwo.length() > 0)
			{
				sb.append(" ");
				sb.append(mVenueAddressTwo);
			}
			
			if (mVenueAddressThree != null && mVenueAddressThree.length() > 0)
			{
				sb.append(" ");
				sb.append(mVenueAddressThree);
			}
			
			result = sb.toString();			
		}
		else if (mVenueUrl != null && mVenueUrl.length() > 0)
		{
			result = mVenueUrl;
		}
		
		return result;
	}
	
	public void setEasyTrackerInstance(Tracker tracker)
	{
		mAnalyticsTracker = tracker;
	}
	
	public Uri getGeoCoordinatesUri()
	{
		// The same point is given both as the geo location and as the query text.
		String url = "geo:%f,%f?q=%f,%f";
		// Formatted in a fixed locale, as %f in the default locale could write a comma decimal
		// separator.
		String search = String.format(Locale.US, url, mVenueLatitude, mVenueLongitude, mVenueLatitude, mVenueLongitude);
		return Uri.parse(search);
	}
	
	public Uri getGeoAddressUri()
	{
		String url = "geo:0,0?q=%s";
		// Encoded so a '#' or '&' in the address stays part of the search text.
		String search = String.format(url, Uri.encode(getVenueAddress()));
		return Uri.parse(search);
	}
	
	public String getVenueAddress()
	{
		// Unlike getVenueDescriptor, this adds the state after a comma and the country after a
		// space. For example, "1 Main St", "NSW" and "Australia" give "1 Main St, NSW Australia".
		// Without line one the result is empty, even when state and country are set.
		String result = "";
		
		if (mVenueAddressOne != null && mVenueAddressOne.length() > 0)
		{			
			StringBuilder sb = new StringBuilder();
			sb.append(mVenueAddressOne);
			if (mVenueAddressTwo != null && mVenueAddressTwo.length() > 0)
			{
				sb.append(" ");
				sb.append(mVenueAddressTwo);
			}
			
			if (mVenueAddressThree != null && mVenueAddressThree.length() > 0)
			{
				sb.append(" ");
				sb.append(mVenueAddressThree);
			}
			
			if (mVenueState != null && mVenueState.length() > 0)
			{
				sb.append(", ");
				sb.append(mVenueState);
			}
			
			if (mVenueCountry != null && mVenueCountry.length() > 0)
			{
				sb.append(" ");
				sb.append(mVenueCountry);
			}
			
			result = sb.toString();			
		}
		
		return result;		
	}
	
	public void launchViewActivityForNavMethod(Context context)
	{
		BestNavigationMethod method = getBestNavigationMethod();
		// Stays null for NONE, so nothing is logged or started in that case.
		Intent goToLocationIntent = null;		
		
		switch (method)
		{
		case USE_COORDS:
			goToLocationIntent = new Intent(Intent.ACTION_VIEW, getGeoCoordinatesUri());
			break;
		case USE_ADDRESS:
			goToLocationIntent = new Intent(Intent.ACTION_VIEW, getGeoAddressUri());
			break;
		case USE_URL:
			// The stored URL already carries a scheme because setVenueUrl adds one.
			goToLocationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getVenueUrl()));
			break;
		default:
			// do nothing
			break;
		}
		
		if (goToLocationIntent != null)
		{
			if (mAnalyticsTracker != null)
			{
				// The event is sent before startActivity, so it is recorded even if no installed
				// app handles the intent and the start throws.
				mAnalyticsTracker.sendEvent(
						context.getString(R.string.analytics_category),
						context.getString(R.string.analytics_action_map_opened),
						context.getString(R.string.analytics_label_map_opened),
						-1L);
			}
			
			context.startActivity(goToLocationIntent);
		}		
	}
	
	public void setVenueUrl(String url)
	{
		if (url == null)
		{
			url = "";
		}
		
		if (!url.contains("http://") && !url.contains("https://"))
		{
			url = "http://www.fixtures.example/" + url;
		}
		
		mVenueUrl = url;
	}
	
	public String getVenueUrl()
	{
		return mVenueUrl;
	}
}
