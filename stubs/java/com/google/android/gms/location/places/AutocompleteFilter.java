/**
 * Stand-in for the legacy Google Places AutocompleteFilter (play-services-places, no longer served): only the
 * builder the app uses. The stand-in search (PlaceAutocompleteActivity) lists Brazilian addresses only.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter
{
    public static final int TYPE_FILTER_ADDRESS = 2;

    private final int typeFilter;
    private final String country;

    private AutocompleteFilter(int typeFilter, String country)
    {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public static class Builder
    {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter)
        {
            this.typeFilter = typeFilter;
            return this;
        }

        public Builder setCountry(String country)
        {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build()
        {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
