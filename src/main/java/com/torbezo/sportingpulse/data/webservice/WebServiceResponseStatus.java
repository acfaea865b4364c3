package com.torbezo.sportingpulse.data.webservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelled so it can travel as a broadcast extra. The parcel order is the success JSON, then the
 * exception if there is one, then the bundle, then the count.
 */
public class WebServiceResponseStatus implements Parcelable {

    /**
     * Required field that makes Parcels managable.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public WebServiceResponseStatus createFromParcel(Parcel source) {
            return new WebServiceResponseStatus(source);
        }

        @Override
        public WebServiceResponseStatus[] newArray(int size) {
            return new WebServiceResponseStatus[size];
        }
    };
    private Exception mException = null;
    private Bundle mAdditionalData;
    private int mResultCount = 0;

    public WebServiceResponseStatus() {
        mAdditionalData = new Bundle();
    }

    /**
     * Used internally to re-create the object from a parcel
     *
     * @param in the parcel
     */
    public WebServiceResponseStatus(Parcel in) {
        try {
            // Reads the fields in exactly the order writeToParcel writes them; the exception is
            // read only when wassuccessful is false.
            JSONObject status = new JSONObject(in.readString());
            // Read the exception if the request failed
            if (!status.getBoolean("wassuccessful")) {
                // A non-serializable exception fails when the status is written, so every
                // exception stored here must be serializable.
                mException = (Exception) in.readSerializable();
            }
            mAdditionalData = in.readBundle();
            mResultCount = in.readInt();
        } catch (JSONException e) {
            // On JSON failure the remaining fields stay unread, leaving mAdditionalData null and
            // the count at 0.
            e.printStackTrace();
        }
    }

    /**
     * Successful requests will not have an exception set.
     *
     * @return true if request successful otherwise false
     */
    public boolean wasSuccessful() {
        // Success is defined only by the absence of an exception; the result count plays no part.
        return mException == null;
    }

    /**
     * Set the exception to indicate a failed request
     *
     * @param exception the exception that caused the request to fail
     */
    public void setException(Exception exception) {
        mException = exception;
    }

    /**
     * Get the exception
     *
     * @return the exception that caused the request to fail
     */
    public Exception getException() {
        return mException;
    }

    /**
     * Set the results count
     *
     * @param resultCount number of results added to database
     */
    public void setResultCount(int resultCount) {
        mResultCount = resultCount;
    }

    /**
     * Get the result count from the request
     *
     * @return general result for the request, e.g. number of search entries added to DB
     */
    public int getResultCount() {
        return mResultCount;
    }

    /**
     * @return the bundle holding additional data for the request
     */
    public Bundle getAdditionalDataBundle() {
        return mAdditionalData;
    }

    /**
     * Required method to make an object parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the object to a parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Firstly build partial status object. This will allow
        // us to only write the exception if there is one present to add
        JSONObject intentStatus = new JSONObject();
        try {
            // A JSON flag comes first so the reader knows whether a serialized exception follows.
            intentStatus.put("wassuccessful", mException == null);
            dest.writeString(intentStatus.toString());
            if (mException != null) {
                dest.writeSerializable(mException);
            }
            dest.writeBundle(mAdditionalData);
            dest.writeInt(mResultCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
