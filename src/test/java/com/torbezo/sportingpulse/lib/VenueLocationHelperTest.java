/*
 * Builds VenueLocationHelper instances through venue() and checks three things: which navigation
 * method a set of fields selects, the URI the started activity receives, and the descriptor shown
 * for a venue. Robolectric's shadow records the intent an activity starts instead of running it,
 * so getNextStartedActivity reads back what launchViewActivityForNavMethod sent.
 */
package com.torbezo.sportingpulse.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * How a venue is opened on a map, and how it is named on a card.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueLocationHelperTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void coordinatesComeBeforeAFullAddressWhichComesBeforeTheUrl() {
        VenueLocationHelper venue = venue("Oval", "1 Main St", "NSW", "Australia", -33.5, 151.25, "venues/3");
        assertEquals(VenueLocationHelper.BestNavigationMethod.USE_COORDS, venue.getBestNavigationMethod());
        venue.launchViewActivityForNavMethod(mActivity);
        // Coordinates are expected with six decimal places, repeated as the query.
        assertEquals("geo:-33.500000,151.250000?q=-33.500000,151.250000", shadowOf(mActivity).getNextStartedActivity().getDataString());
        Locale locale = Locale.getDefault();
        // A locale that writes decimal commas checks that the coordinates are still formatted with
        // points; the finally block restores the locale so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("geo:-33.500000,151.250000?q=-33.500000,151.250000", venue.getGeoCoordinatesUri().toString());
        } finally {
            Locale.setDefault(locale);
        }

        // A latitude of exactly 0.0 is expected to count as having no coordinates, so the address
        // is used instead: geo:0,0 with the address line, state and country percent-encoded in the
        // query.
        venue = venue("Oval", "1 Main St", "NSW", "Australia", 0.0, 151.25, "venues/3");
        assertEquals(VenueLocationHelper.BestNavigationMethod.USE_ADDRESS, venue.getBestNavigationMethod());
        venue.launchViewActivityForNavMethod(mActivity);
        assertEquals("geo:0,0?q=1%20Main%20St%2C%20NSW%20Australia", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // With an empty country and no coordinates, the URL is expected to be chosen; its relative
        // path is expected to be prefixed with the fixtures site's base.
        venue = venue("Oval", "1 Main St", "NSW", "", null, null, "venues/3");
        assertEquals(VenueLocationHelper.BestNavigationMethod.USE_URL, venue.getBestNavigationMethod());
        venue.launchViewActivityForNavMethod(mActivity);
        assertEquals("http://www.fixtures.example/venues/3", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // A helper with no fields set has nothing to navigate to.
        assertEquals(VenueLocationHelper.BestNavigationMethod.NONE, new VenueLocationHelper().getBestNavigationMethod());
    }

    @Test
    public void aVenueIsNamedByItsNameElseItsAddressLinesElseItsUrl() {
        assertEquals("Oval", venue("Oval", "1 Main St", "NSW", "Australia", null, null, null).getVenueDescriptor());
        VenueLocationHelper venue = venue("", "1 Main St", "NSW", "Australia", null, null, null);
        // An empty name falls through to the address lines; lines one and three are expected to be
        // joined with a space, without state or country.
        venue.setVenueAddressThree("North");
        assertEquals("1 Main St North", venue.getVenueDescriptor());
        assertEquals("https://maps.example/3", venue(null, null, null, null, null, null, "https://maps.example/3").getVenueDescriptor());
        // With nothing set, the descriptor is expected to be an empty string rather than null.
        assertEquals("", new VenueLocationHelper().getVenueDescriptor());
    }

    private static VenueLocationHelper venue(String name, String address, String state, String country, Double lat, Double lon, String url) {
        VenueLocationHelper venue = new VenueLocationHelper();
        venue.setVenueName(name);
        venue.setVenueAddressOne(address);
        venue.setVenueState(state);
        venue.setVenueCountry(country);
        venue.setVenueLatitude(lat);
        venue.setVenueLongitude(lon);
        // A null url is never passed to the setter.
        if (url != null) {
            venue.setVenueUrl(url);
        }
        return venue;
    }
}
