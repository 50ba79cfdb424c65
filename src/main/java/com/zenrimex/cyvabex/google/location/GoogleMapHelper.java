/*
 * Supplies the MapHelper operations through the Google Maps platform: reverse geocoding, nearby
 * places, text search, launching the map screens, and static snapshot URLs. Two keys are read
 * once, when the class loads. The map key comes through UiUtils.getMetaData and also initialises
 * the Places SDK; the web API key goes with every REST call. Each lookup returns an Observable of
 * LocationData. The REST lookups chain several requests, turn each response list into a stream
 * with fromIterable, and map the final items to a name, address, latitude and longitude.
 * getDataFromSearchView converts the search screen's result back into LocationData.
 */
package com.zenrimex.cyvabex.google.location;

import com.cyvabex.ui.UiUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.GoogleNearbyEntity;
import com.zenrimex.cyvabex.bean.GoogleSearchDetailsEntity;
import com.zenrimex.cyvabex.bean.GoogleSearchEntity;
import com.zenrimex.cyvabex.bean.http.GooglePlaceIdEntity;
import com.zenrimex.cyvabex.config.ApiKeyProvider;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.helpers.MapHelper;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.ui.location.BaseEmbeddedMapActivity;
import com.zenrimex.cyvabex.ui.location.LocationData;
import com.cyvabex.R;
import com.cyvabex.ui.LocaleUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GoogleMapHelper extends MapHelper {
    /**
     * Static fields are initialised in textual order before the static block below, so
     * sGoogleMapKey is already read when Places.initialize uses it.
     */
    private static String sGoogleMapKey = UiUtils.getMetaData(App.getContext(), "key_location_google");
    /**
     * Sent with every web API request; the map key is used separately, for the SDK and for the
     * static map URL.
     */
    private static String sGoogleLocWebApiKey = ApiKeyProvider.getInstance().getGoogleWebApiKey(App.getContext());

    static {
        // Runs once, the first time the class is used. An exception here leaves the class unusable
        // for the rest of the process.
        Places.initialize(App.getContext(), sGoogleMapKey);
    }

    @Override
    public Observable<LocationData> getRxLocDetails(double latitude, double longitude) {
        // The coordinates are stored in the subscriber and read back with getFirstArg and
        // getSecondArg only when a subscription starts, so no geocoding runs until something
        // subscribes.
        return Observable.create(new CallbackSubscriber<LocationData, Double, Double>(latitude, longitude) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                double latitude = getFirstArg();
                double longitude = getSecondArg();
                // Only an exact 0,0 is treated as having no location and reported as an error; any
                // other pair, such as 0,10, goes to the geocoder.
                if (latitude == 0 && longitude == 0) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new MtcException("location invalid"));
                    }
                    return;
                }
                List<Address> addressList;
                try {
                    Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                    // Any throwable, such as an IOException when the service is unreachable or an
                    // IllegalArgumentException for an out-of-range latitude, is wrapped in an
                    // MtcException.
                    addressList = geocoder.getFromLocation(latitude, longitude, 3);
                } catch (Throwable t) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new MtcException(t));
                    }
                    return;
                }
                // Up to 3 addresses are requested, but only the first one is used.
                if (addressList.size() > 0) {
                    Address address = addressList.get(0);
                    // This bracketed, localised default name is kept only when the address has no
                    // feature name.
                    String poiName = "[" + getContext().getString(R.string.location_default_name) + "]";
                    if (!TextUtils.isEmpty(address.getFeatureName())) {
                        int index = -1;
                        if (!TextUtils.isEmpty(address.getLocality())) {
                            index = address.getAddressLine(0).indexOf(address.getLocality());
                        }
                        if (index >= 0) {
                            poiName = address.getAddressLine(0).substring(index);
                        }
                        // A purely numeric feature name is a house number, use the first address part instead
                        if (address.getFeatureName().matches("^[1-9]\\d*$")) {
                            if (address.getAddressLine(0).contains(",")) {
                                int i = address.getAddressLine(0).indexOf(",");
                                poiName = address.getAddressLine(0).substring(0, i);
                            }
                        } else {
                            // Any other non-empty feature name, such as Central Park, becomes the
                            // name directly.
                            poiName = address.getFeatureName();
                        }
                    }
                    // The address line and the coordinates come from the geocoder result, not from
                    // the requested point.
                    emitter.onNext(new LocationData(poiName, addressList.get(0).getAddressLine(0), addressList.get(0).getLatitude(),
                            addressList.get(0).getLongitude()));
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    // An empty result is signalled as an error rather than as an empty completion;
                    // if the emitter is disposed, nothing is signalled.
                    emitter.onError(new MtcException("Geocoder no data"));
                }
            }
        }).compose(RxTransformers.applySchedulers());
    }

    @Override
    public Observable<LocationData> getRxLocNearby(double latitude, double longitude) {
        // Example: latitude 31.2 and longitude 121.5 are sent as the string 31.2,121.5, together
        // with 3000 and the locale's language code, such as en.
        return com.zenrimex.cyvabex.bean.http.ApiClient.getInstance()
                .getService()
                .getGoogleNearbyObservable(latitude + "," + longitude, 3000, LocaleUtil.getLocale().getLanguage(), sGoogleLocWebApiKey)
                .flatMap(new Function<GoogleNearbyEntity, Observable<GoogleNearbyEntity.ResultsBean>>() {
                    @Override
                    public Observable<GoogleNearbyEntity.ResultsBean> apply(GoogleNearbyEntity googleNearbyEntity) throws Exception {
                        // Splits one response into its individual results.
                        return Observable.fromIterable(googleNearbyEntity.getResults());
                    }
                })
                .take(10)
                .flatMap(new Function<GoogleNearbyEntity.ResultsBean, Observable<GoogleSearchDetailsEntity>>() {
                    @Override
                    public Observable<GoogleSearchDetailsEntity> apply(GoogleNearbyEntity.ResultsBean resultsBean) throws Exception {
                        // After take(10), at most 10 results reach this step. Each result's name
                        // is looked up again as a text query to get the address, name, geometry
                        // and place ID fields. Because flatMap merges these requests, the output
                        // follows the order in which responses arrive, and one name can yield
                        // several candidates.
                        return com.zenrimex.cyvabex.bean.http.ApiClient.getInstance().getService().getLocationInfo("textquery",
                                "formatted_address,name,geometry,place_id",
                                LocaleUtil.getLocale().getLanguage(), sGoogleLocWebApiKey, resultsBean.getName());
                    }
                })
                .flatMap(new Function<GoogleSearchDetailsEntity, Observable<GoogleSearchDetailsEntity.CandidatesBean>>() {
                    @Override
                    public Observable<GoogleSearchDetailsEntity.CandidatesBean> apply(GoogleSearchDetailsEntity googleSearchDetailsEntity) throws Exception {
                        return Observable.fromIterable(googleSearchDetailsEntity.getCandidates());
                    }
                })
                .map(new Function<GoogleSearchDetailsEntity.CandidatesBean, LocationData>() {
                    @Override
                    public LocationData apply(GoogleSearchDetailsEntity.CandidatesBean candidatesBean) throws Exception {
                        String poiName = candidatesBean.getName();
                        String locStr = candidatesBean.getFormatted_address();
                        double latitude = candidatesBean.getGeometry().getLocation().getLat();
                        double longitude = candidatesBean.getGeometry().getLocation().getLng();
                        return new LocationData(poiName, locStr, latitude, longitude);
                    }
                })
                .compose(RxTransformers.applySchedulers());
    }

    @Override
    public Observable<LocationData> getRxSearch(String name) {
        // The search text goes to the prediction request; each prediction's place_id then gets its
        // own details request in the locale's language.
        return com.zenrimex.cyvabex.bean.http.ApiClient.getInstance()
                .getService()
                .getGooglePaceIdObservable(name, sGoogleLocWebApiKey)
                .flatMap(new Function<GooglePlaceIdEntity, Observable<GooglePlaceIdEntity.PredictionsBean>>() {
                    @Override
                    public Observable<GooglePlaceIdEntity.PredictionsBean> apply(GooglePlaceIdEntity googlePlaceIdEntity) throws Exception {
                        return Observable.fromIterable(googlePlaceIdEntity.getPredictions());
                    }
                })
                .flatMap(new Function<GooglePlaceIdEntity.PredictionsBean, Observable<GoogleSearchEntity>>() {
                    @Override
                    public Observable<GoogleSearchEntity> apply(GooglePlaceIdEntity.PredictionsBean predictionsBean) throws Exception {
                        return com.zenrimex.cyvabex.bean.http.ApiClient.getInstance()
                                .getService()
                                .getLocationWithPlactIdObservable(predictionsBean.getPlace_id(), LocaleUtil.getLocale().getLanguage(), sGoogleLocWebApiKey);
                    }
                })
                .flatMap(new Function<GoogleSearchEntity, Observable<LocationData>>() {
                    @Override
                    public Observable<LocationData> apply(GoogleSearchEntity entity) throws Exception {
                        LocationData data = new LocationData(entity.getResult().getName(), entity.getResult().getFormatted_address(),
                                entity.getResult().getGeometry().getLocation().getLat(),
                                entity.getResult().getGeometry().getLocation().getLng());
                        // Each details response yields exactly one LocationData; because the
                        // stream uses flatMap, results arrive in response order, not prediction
                        // order.
                        return Observable.just(data);
                    }
                })
                .compose(RxTransformers.applySchedulers());
    }

    @Override
    public void launchMapActivity(Activity context, int requestCode) {
        BaseActivity.openActivityForResult(context, GoogleMapActivity.class, requestCode);
    }

    @Override
    public void launchSearchMapActivity(Activity context, int requestCode) {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(context)
                .putExtra("primary_color", R.color.search_primary_color)
                .putExtra("primary_color_dark", R.color.search_primary_color);
        // The Places autocomplete screen returns the chosen place in this activity's result for
        // requestCode, and getDataFromSearchView converts it.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void launchEmbeddedMapActivity(Context context, LocationData data) {
        BaseEmbeddedMapActivity.start(context, EmbeddedGoogleMapActivity.class, data);
    }

    @Override
    public String getLocSnapshotUrl(Context context, double latitude, double longitude, int width, int height) {
        // Example: width 600 and height 300 give size=600x300, with zoom 17 and one marker at
        // latitude,longitude; the map key is appended last.
        return "https://maps.googleapis.com/maps/api/staticmap?" +
                "zoom=17&size=" + width + "x" + height + "&" +
                "maptype=roadmap&" +
                "markers=" + latitude + "," + longitude + "&" +
                "key=" + sGoogleMapKey;
    }

    @Override
    public LocationData getDataFromSearchView(Intent data) {
        // Reads only the name, address and coordinates, each of which is among the fields
        // requested in launchSearchMapActivity.
        Place place = Autocomplete.getPlaceFromIntent(data);
        return new LocationData(place.getName(), place.getAddress(),
                place.getLatLng().latitude, place.getLatLng().longitude);
    }
}
