/*
 * Writes a WebServiceResponseStatus into a Parcel and reads it back through CREATOR. It checks
 * that the success flag, the result count, the extra Bundle values and a failure's exception
 * message all come back. throughParcel must rewind with setDataPosition(0) between writing and
 * reading, because reading starts at the current position, which sits at the end after the write.
 */
package com.torbezo.sportingpulse.data.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The status travels to the activity inside the reply broadcast, so it must survive a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceResponseStatusTest {

    @Test
    public void aStatusCrossesAParcelWithItsFailureCountAndData() {
        WebServiceResponseStatus success = new WebServiceResponseStatus();
        success.setResultCount(7);
        success.getAdditionalDataBundle().putString("key", "value");
        WebServiceResponseStatus read = throughParcel(success);
        assertTrue(read.wasSuccessful());
        assertEquals(7, read.getResultCount());
        assertEquals("value", read.getAdditionalDataBundle().getString("key"));

        WebServiceResponseStatus failure = new WebServiceResponseStatus();
        // Setting an exception is what makes wasSuccessful false here; its message is expected to
        // survive the parcel.
        failure.setException(new IOException("refused"));
        failure.setResultCount(3);
        read = throughParcel(failure);
        assertFalse(read.wasSuccessful());
        assertEquals("refused", read.getException().getMessage());
        assertEquals(3, read.getResultCount());
    }

    private static WebServiceResponseStatus throughParcel(WebServiceResponseStatus status) {
        Parcel parcel = Parcel.obtain();
        status.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WebServiceResponseStatus read = (WebServiceResponseStatus) WebServiceResponseStatus.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once it has been read, so it must not be used after
        // this.
        parcel.recycle();
        return read;
    }
}
