/**
 * Stand-in for the legacy Google Places PlaceAutocomplete (play-services-places, no longer served): the intent
 * opens PlaceAutocompleteActivity, which searches the address list in stubs/data/enderecos.json; getPlace and
 * getStatus read its result.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete
{
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_ID = "place_id";
    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LAT = "place_lat";
    static final String EXTRA_LNG = "place_lng";
    static final String EXTRA_STATUS = "place_status";

    public static class IntentBuilder
    {
        private final int mode;

        public IntentBuilder(int mode)
        {
            this.mode = mode;
        }

        // The filter and the bias are accepted and not used: the address list holds only Brazilian addresses.
        public IntentBuilder setFilter(AutocompleteFilter filter)
        {
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds)
        {
            return this;
        }

        /**
         * Google Places' builder throws these exceptions when Play services is missing or needs
         * repair; this stub never throws and always opens the local search screen.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException
        {
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra("mode", mode);
        }
    }

    public static Place getPlace(Context context, Intent data)
    {
        if (data == null || !data.hasExtra(EXTRA_ADDRESS))
        {
            return null;
        }
        final String id = data.getStringExtra(EXTRA_ID);
        final String name = data.getStringExtra(EXTRA_NAME);
        final String address = data.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0));
        return new Place()
        {
            @Override
            public String getId()
            {
                return id;
            }

            @Override
            public CharSequence getName()
            {
                return name;
            }

            @Override
            public CharSequence getAddress()
            {
                return address;
            }

            @Override
            public LatLng getLatLng()
            {
                return latLng;
            }
        };
    }

    /**
     * Google Places returns the status stored in the result; this stub always builds an ERROR
     * status, even after RESULT_OK.
     */
    public static Status getStatus(Context context, Intent data)
    {
        String message = data == null ? null : data.getStringExtra(EXTRA_STATUS);
        return new Status(CommonStatusCodes.ERROR, message == null ? "Erro na busca de endereço." : message);
    }
}
