/*
 * Stand-in for Google Play services' Places: the geo-data API answering from Android's
 * android.location.Geocoder (Robolectric's ShadowGeocoder can feed it); no Google servers.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Places {

    /** Add to a GoogleApiClient to use GeoDataApi; it is always available. */
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    /**
     * Predictions are the Geocoder's matches for the typed text (up to five), nearest to the
     * bounds' centre first. Each prediction's place id is remembered in this process, so
     * getPlaceById can give the place's name, address, position, locale and a viewport of about
     * one kilometre around it. A Geocoder I/O failure gives status 7 (network error), an unknown
     * place id status 13, a client that is not connected status 17.
     */
    public static final GeoDataApi GeoDataApi = new GeocoderGeoData();

    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;
    private static final int API_NOT_CONNECTED = 17;

    private static final int MAX_PREDICTIONS = 5;
    private static final int MAX_REMEMBERED_PLACES = 500;
    private static final double VIEWPORT_HALF_SPAN_DEGREES = 0.005;
    private static final long GEOCODER_TIMEOUT_SECONDS = 30;

    private Places() {
    }

    private static final class GeocoderGeoData implements GeoDataApi {

        /** Place id to the Geocoder address it stands for, oldest dropped first. */
        private final Map<String, Address> knownPlaces = new LinkedHashMap<String, Address>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Address> eldest) {
                return size() > MAX_REMEMBERED_PLACES;
            }
        };

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                final GoogleApiClient client, final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
            // The filter argument is never read, so predictions are not narrowed by place type as
            // the real API narrows them.
            return new PendingResult<AutocompletePredictionBuffer>() {
                @Override
                protected AutocompletePredictionBuffer compute() {
                    if (!client.hasConnectedApi(GEO_DATA_API)) {
                        return createFailedResult(new Status(API_NOT_CONNECTED, "GoogleApiClient is not connected to Places.GEO_DATA_API"));
                    }
                    List<Address> addresses;
                    try {
                        addresses = findByName(client.getContext(), query);
                    } catch (IOException e) {
                        return createFailedResult(new Status(NETWORK_ERROR, e.getMessage()));
                    }
                    if (bounds != null) {
                        sortByDistance(addresses, bounds.getCenter());
                    }
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    for (Address address : addresses) {
                        predictions.add(new Prediction(remember(address)));
                    }
                    return new AutocompletePredictionBuffer(new Status(SUCCESS), predictions);
                }

                @Override
                protected AutocompletePredictionBuffer createFailedResult(Status status) {
                    return new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList());
                }
            };
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
            return new PendingResult<PlaceBuffer>() {
                @Override
                protected PlaceBuffer compute() {
                    if (!client.hasConnectedApi(GEO_DATA_API)) {
                        return createFailedResult(new Status(API_NOT_CONNECTED, "GoogleApiClient is not connected to Places.GEO_DATA_API"));
                    }
                    List<Place> places = new ArrayList<>();
                    for (String placeId : placeIds) {
                        Address address;
                        synchronized (knownPlaces) {
                            address = knownPlaces.get(placeId);
                        }
                        if (address == null) {
                            return createFailedResult(new Status(ERROR, "unknown place id: " + placeId));
                        }
                        places.add(new GeocodedPlace(address));
                    }
                    return new PlaceBuffer(new Status(SUCCESS), places);
                }

                @Override
                protected PlaceBuffer createFailedResult(Status status) {
                    return new PlaceBuffer(status, Collections.<Place>emptyList());
                }
            };
        }

        /**
         * Real place ids come from the Places service; these are name-based UUIDs of the position
         * and address lines, so one address always maps to one id, and getPlaceById knows it only
         * while it is among the last 500 remembered addresses.
         */
        private String remember(Address address) {
            String key = address.getLatitude() + "," + address.getLongitude() + "|" + lines(address);
            String placeId = "geocoder-" + UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8")));
            synchronized (knownPlaces) {
                knownPlaces.put(placeId, address);
            }
            return placeId;
        }
    }

    /**
     * The Geocoder's matches that have a position. From Android 13 the listener form is used
     * (the one Robolectric's ShadowGeocoder answers); before that the blocking form.
     */
    private static List<Address> findByName(Context context, String query) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> found;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final List<Address> results = new ArrayList<>();
            final String[] error = new String[1];
            final CountDownLatch done = new CountDownLatch(1);
            geocoder.getFromLocationName(query, MAX_PREDICTIONS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    results.addAll(addresses);
                    done.countDown();
                }

                @Override
                public void onError(String errorMessage) {
                    error[0] = errorMessage != null ? errorMessage : "geocoder error";
                    done.countDown();
                }
            });
            try {
                if (!done.await(GEOCODER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    throw new IOException("geocoder timed out");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted");
            }
            if (error[0] != null) {
                throw new IOException(error[0]);
            }
            found = results;
        } else {
            found = geocoder.getFromLocationName(query, MAX_PREDICTIONS);
        }
        List<Address> positioned = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    positioned.add(address);
                }
            }
        }
        return positioned;
    }

    private static void sortByDistance(List<Address> addresses, final LatLng centre) {
        Collections.sort(addresses, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                return Double.compare(distanceSquared(a, centre), distanceSquared(b, centre));
            }
        });
    }

    private static double distanceSquared(Address address, LatLng centre) {
        double dLat = address.getLatitude() - centre.latitude;
        double dLng = (address.getLongitude() - centre.longitude) * Math.cos(Math.toRadians(centre.latitude));
        return dLat * dLat + dLng * dLng;
    }

    private static String lines(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(line);
        }
        return text.toString();
    }

    private static final class Prediction implements AutocompletePrediction {
        private final String placeId;

        Prediction(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }
    }

    private static final class GeocodedPlace implements Place {
        private final CharSequence name;
        private final CharSequence address;
        private final LatLng latLng;
        private final Locale locale;

        GeocodedPlace(Address source) {
            this.latLng = new LatLng(source.getLatitude(), source.getLongitude());
            this.address = lines(source);
            String featureName = source.getFeatureName();
            // The real Place name is the place's own name; here a missing or empty Geocoder
            // feature name falls back to the joined address lines.
            this.name = featureName != null && !featureName.isEmpty() ? featureName : this.address;
            this.locale = source.getLocale();
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        /**
         * A fixed box of 0.005 degrees either side of the point, whatever the place's size, where
         * the real Place gives a viewport fitted to the place.
         */
        @Override
        public LatLngBounds getViewport() {
            return new LatLngBounds(
                    new LatLng(latLng.latitude - VIEWPORT_HALF_SPAN_DEGREES, latLng.longitude - VIEWPORT_HALF_SPAN_DEGREES),
                    new LatLng(latLng.latitude + VIEWPORT_HALF_SPAN_DEGREES, latLng.longitude + VIEWPORT_HALF_SPAN_DEGREES));
        }

        @Override
        public Locale getLocale() {
            return locale;
        }
    }
}
