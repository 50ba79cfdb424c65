/*
 * Provides location features on the AMap services SDK: reverse geocoding, nearby point-of-interest
 * search and keyword suggestions each become an Observable of LocationData, and the picker and map
 * screens are opened as activities. Each query method passes its arguments to a CallbackSubscriber
 * and reads them back with getFirstArg and getSecondArg inside subscribe. The blocking SDK call
 * runs there, and an AMapException becomes a CodedException error. Schedulers for all three
 * streams come from RxDisposables.defaultSchedulerToMain.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.LocationService;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.ui.location.AMapActivity;
import com.zenrimex.cyvabex.ui.location.AMapSearchActivity;
import com.zenrimex.cyvabex.ui.location.BaseEmbeddedMapActivity;
import com.zenrimex.cyvabex.ui.location.EmbeddedAMapActivity;
import com.zenrimex.cyvabex.ui.location.LocationData;
import com.zenrimex.cyvabex.ui.location.LocationHelper;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class AMapLocationService extends LocationService {

    /**
     * Emits one LocationData when the lookup succeeds, using the most specific name it can find.
     * That is the first nearby POI with the formatted address, else the city, else the province,
     * else the country; the last three carry a null address.
     */
    @Override
    public Observable<LocationData> reverseGeocode(double lat, double lng) {
        return Observable.create(new CallbackSubscriber<LocationData, Double, Double>(lat, lng) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                try {
                    double la = getFirstArg();
                    double lo = getSecondArg();
                    GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(la, lo), 100.0F, "autonavi");
                    RegeocodeAddress address = geocoderSearch.getFromLocation(query);
                    if (address.getPois().size() > 0) {
                        emitter.onNext(new LocationData(address.getPois().get(0).toString(), address.getFormatAddress(), la, lo));
                    } else {
                        // Example of the fallback: no POIs, an empty city and province "P" yield
                        // LocationData("P", null, la, lo). TextUtils.isEmpty treats null and ""
                        // alike, so either one skips a level.
                        if (!TextUtils.isEmpty(address.getCity())) {
                            emitter.onNext(new LocationData(address.getCity(), null, la, lo));
                        } else {
                            if (!TextUtils.isEmpty(address.getProvince())) {
                                emitter.onNext(new LocationData(address.getProvince(), null, la, lo));
                            } else {
                                emitter.onNext(new LocationData(address.getCountry(), null, la, lo));
                            }
                        }
                    }
                } catch (AMapException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                }
                emitter.onComplete();
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Searches points of interest with an empty keyword inside a radius of 3000 around the point.
     * It takes only the first page of at most 10 results and emits one LocationData per result, in
     * the order the SDK returns them. Coordinates come from each POI, not from the inputs.
     */
    @Override
    public Observable<LocationData> fetchLocationAt(double lat, double lng) {
        return Observable.create(new CallbackSubscriber<LocationData, Double, Double>(lat, lng) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                try {
                    double la = getFirstArg();
                    double lo = getSecondArg();
                    PoiSearch.Query query = new PoiSearch.Query("", "", "");
                    query.setPageSize(10);
                    query.setPageNum(0);
                    PoiSearch poiSearch = new PoiSearch(getContext(), query);
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(la, lo), 3000));
                    PoiResult poiResult = poiSearch.searchPOI();
                    for (PoiItem item : poiResult.getPois()) {
                        // Parts are joined with no separator: province "A", city "B", district "C"
                        // and snippet "D" give "ABCD". A null part is appended as the text "null"
                        // by Java string concatenation.
                        String address = item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();
                        emitter.onNext(new LocationData(item.toString(), address, item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
                    }
                } catch (AMapException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                }
                emitter.onComplete();
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Turns a keyword into input tips biased toward the city LocationHelper reports;
     * setCityLimit(false) lets tips from other cities through too. Only tips with coordinates and
     * a non-empty address are emitted, with the district prefixed to the address. A keyword with
     * no such tips completes without emitting anything.
     */
    @Override
    public Observable<LocationData> geocode(String keyword) {
        return Observable.create(new CallbackSubscriber<LocationData, String, Void>(keyword) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                try {
                    String key = getFirstArg();
                    InputtipsQuery inputquery = new InputtipsQuery(key, LocationHelper.getCity(getContext()));
                    inputquery.setCityLimit(false);
                    Inputtips inputTips = new Inputtips(getContext(), inputquery);
                    inputTips.setQuery(inputquery);
                    List<Tip> tips = inputTips.requestInputtips();
                    for (Tip tip : tips) {
                        if (tip.getPoint() != null && !TextUtils.isEmpty(tip.getAddress())) {
                            emitter.onNext(new LocationData(tip.getName(), tip.getDistrict() + tip.getAddress(), tip.getPoint().getLatitude(), tip.getPoint().getLongitude()));
                        }
                    }
                } catch (AMapException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(e));
                    }
                }
                emitter.onComplete();
            }
        }).compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Both methods only start an activity for a result, and the chosen place comes back under
     * requestCode.
     */
    @Override
    public void requestLocationUpdate(Activity activity, int requestCode) {
        BaseActivity.openActivityForResult(activity, AMapActivity.class, requestCode);
    }

    @Override
    public void openLocationPicker(Activity activity, int requestCode) {
        BaseActivity.openActivityForResult(activity, AMapSearchActivity.class, requestCode);
    }

    @Override
    public void saveLocation(Context context, LocationData locationData) {
        BaseEmbeddedMapActivity.start(context, EmbeddedAMapActivity.class, locationData);
    }

    /**
     * Builds a static map image address from the AMap web API, centred on the point at zoom 17
     * with one marker labelled A. Location and marker both put longitude before latitude, and size
     * is width*height. Example: lat 31.5, lng 121.25 at 300 by 200 gives location=121.25,31.5 and
     * size=300*200. The key comes from the key_web_amap string resource.
     */
    @Override
    public String formatLocation(Context context, double lat, double lng, int width, int height) {
        return "https://restapi.amap.com/v3/staticmap?location=" +
                lng +
                "," +
                lat +
                "&zoom=17&size=" +
                width +
                "*" +
                height +
                "&markers=mid,,A:" +
                lng +
                "," +
                lat +
                "&key=" +
                context.getString(com.cyvabex.R.string.key_web_amap);
    }

    /**
     * Reads the extras name, address, latitude and longitude. Missing strings come back null and
     * missing coordinates default to 0, so an Intent without them yields the point (0, 0).
     */
    @Override
    public LocationData parseLocation(Intent data) {
        String name = data.getStringExtra("name");
        String address = data.getStringExtra("address");
        double latitude = data.getDoubleExtra("latitude", 0);
        double longitude = data.getDoubleExtra("longitude", 0);
        return new LocationData(name, address, latitude, longitude);
    }

}
