/*
 * Implements the map helper on top of the AMap services SDK, with reverse geocoding, nearby POI
 * search and keyword input tips. Each query is wrapped in Observable.create with a
 * CallbackSubscriber that holds the query arguments, then composed with
 * RxTransformers.applySchedulers. Inside subscribe the SDK's direct, non-callback query method
 * runs and its results are turned into LocationData items, which are emitted and then the stream
 * completes. An AMapException is wrapped in MtcException and sent as the error. The remaining
 * methods open the AMap screens, build a static map image URL, and rebuild LocationData from the
 * search screen's result Intent.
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
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.helpers.MapHelper;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.ui.location.AMapActivity;
import com.zenrimex.cyvabex.ui.location.AMapSearchActivity;
import com.zenrimex.cyvabex.ui.location.BaseEmbeddedMapActivity;
import com.zenrimex.cyvabex.ui.location.EmbeddedAMapActivity;
import com.zenrimex.cyvabex.ui.location.LocationData;
import com.zenrimex.cyvabex.ui.location.LocationHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class AMapHelper extends MapHelper {
    @Override
    public Observable<LocationData> getRxLocDetails(final double lat, final double lng) {
        // The coordinates are handed to CallbackSubscriber and read back inside subscribe through
        // getFirstArg and getSecondArg, so the emitting code does not depend on the enclosing
        // method's parameters.
        return Observable.create(new CallbackSubscriber<LocationData, Double, Double>(lat, lng) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                double lat = getFirstArg();
                double lng = getSecondArg();

                RegeocodeAddress result;
                try {
                    final GeocodeSearch search = new GeocodeSearch(getContext());
                    // The radius of 100 is in metres around the point, and GeocodeSearch.AMAP
                    // states that the point uses AMap's own coordinate system.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 100, GeocodeSearch.AMAP);
                    result = search.getFromLocation(query);
                } catch (AMapException e) {
                    // The error is delivered only while a subscriber is still attached. The return
                    // skips the emission below, because result was never assigned.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new MtcException(e));
                    }
                    return;
                }

                // Exactly one item is emitted, falling back from the most specific name to the
                // least. The first POI's name is paired with the formatted address; otherwise
                // city, then province, then country is used, with a null address. For example,
                // with no POIs, an empty city and province "P", the item is ("P", null, lat, lng).
                if (result.getPois().size() > 0) {
                    PoiItem poi = result.getPois().get(0);
                    emitter.onNext(new LocationData(poi.toString(), result.getFormatAddress(), lat, lng));
                } else if (!TextUtils.isEmpty(result.getCity())) {
                    emitter.onNext(new LocationData(result.getCity(), null, lat, lng));
                } else if (!TextUtils.isEmpty(result.getProvince())) {
                    emitter.onNext(new LocationData(result.getProvince(), null, lat, lng));
                } else {
                    emitter.onNext(new LocationData(result.getCountry(), null, lat, lng));
                }

                emitter.onComplete();
            }
        }).compose(RxTransformers.<LocationData>applySchedulers());
    }

    @Override
    public Observable<LocationData> getRxLocNearby(final double lat, final double lng) {
        return Observable.create(new CallbackSubscriber<LocationData, Double, Double>(lat, lng) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                double lat = getFirstArg();
                double lng = getSecondArg();

                PoiResult result;
                try {
                    // Keyword, type and city are empty, so only the bound set below limits the
                    // search.
                    PoiSearch.Query query = new PoiSearch.Query("", "", "");
                    query.setPageSize(10);// 设置每页最多返回多少条poiitem
                    query.setPageNum(0);// 设置查第一页
                    PoiSearch search = new PoiSearch(getContext(), query);
                    // Restricts results to a circle of 3000 metres around the queried point.
                    search.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 3000));
                    result = search.searchPOI();
                } catch (AMapException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new MtcException(e));
                    }
                    return;
                }
                // Each POI becomes its own item, using the POI's own coordinates rather than the
                // queried ones. The description joins province, city, district and snippet with no
                // separators. An empty page just completes.
                ArrayList<PoiItem> list = (ArrayList<PoiItem>) result.getPois();
                for (PoiItem item : list) {
                    String desc = item.getProvinceName() + item.getCityName() +
                            item.getAdName() + item.getSnippet();
                    LocationData data = new LocationData(item.toString(), desc,
                            item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                    emitter.onNext(data);
                }

                emitter.onComplete();
            }
        }).compose(RxTransformers.<LocationData>applySchedulers());
    }

    @Override
    public Observable<LocationData> getRxSearch(String query) {
        return Observable.create(new CallbackSubscriber<LocationData, String, Void>(query) {
            @Override
            public void subscribe(ObservableEmitter<LocationData> emitter) {
                List<Tip> tipList;
                try {
                    final String keyword = getFirstArg();
                    // The current city from LocationHelper only biases the tips;
                    // setCityLimit(false) still allows results from other cities.
                    InputtipsQuery inputQuery = new InputtipsQuery(keyword, LocationHelper.getCity(getContext()));
                    inputQuery.setCityLimit(false);
                    Inputtips inputTips = new Inputtips(getContext(), inputQuery);

                    // Sets the same query object that the constructor already received.
                    inputTips.setQuery(inputQuery);
                    tipList = inputTips.requestInputtips();
                } catch (AMapException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new MtcException(e));
                    }
                    return;
                }

                for (Tip item : tipList) {
                    // Tips without coordinates or an address are dropped, so fewer items than tips
                    // can be emitted. Emitting nothing and then completing is possible.
                    if (item.getPoint() == null || TextUtils.isEmpty(item.getAddress())) {
                        continue;
                    }
                    LocationData data = new LocationData(item.getName(),
                            item.getDistrict() + item.getAddress(),
                            item.getPoint().getLatitude(), item.getPoint().getLongitude());
                    emitter.onNext(data);
                }

                emitter.onComplete();
            }
        }).compose(RxTransformers.<LocationData>applySchedulers());
    }

    @Override
    public void launchMapActivity(Activity activity, int requestCode) {
        BaseActivity.openActivityForResult(activity, AMapActivity.class, requestCode);
    }

    @Override
    public void launchSearchMapActivity(Activity activity, int requestCode) {
        BaseActivity.openActivityForResult(activity, AMapSearchActivity.class, requestCode);
    }

    @Override
    public void launchEmbeddedMapActivity(Context context, LocationData data) {
        BaseEmbeddedMapActivity.start(context, EmbeddedAMapActivity.class, data);
    }

    @Override
    public String getLocSnapshotUrl(Context context, double lat, double lng, int width, int height) {
        // AMap's static map API expects longitude before latitude. For lat 30, lng 120 and 400x300
        // this yields location=120.0,30.0&zoom=17&size=400*300 with one marker labelled A at the
        // same spot. The key comes from a string resource.
        return "https://restapi.amap.com/v3/staticmap?" +
                "location=" + lng + "," + lat +
                "&zoom=17" +
                "&size=" + width + "*" + height +
                "&markers=mid,,A:" + lng + "," + lat +
                "&key=" + context.getString(com.cyvabex.jusc.R.string.amap_key);
    }

    @Override
    public LocationData getDataFromSearchView(Intent data) {
        // The extra keys must match the ones the search screen writes. If the latitude or
        // longitude extra is missing, it defaults to 0.
        String name = data.getStringExtra("name");
        String address = data.getStringExtra("address");
        double latitude = data.getDoubleExtra("latitude", 0);
        double longitude = data.getDoubleExtra("longitude", 0);
        return new LocationData(name, address, latitude, longitude);
    }
}
