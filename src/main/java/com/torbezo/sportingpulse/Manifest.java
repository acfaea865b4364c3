package com.torbezo.sportingpulse;

public final class Manifest {

    public static final class permission {
        /**
         * Permission for accessing the sportingpulse content provider's data.
         */
        public static final String ACCESS_DATA = "com.torbezo.sportingpulse.contentprovider.ACCESS_DATA";
    }
}
