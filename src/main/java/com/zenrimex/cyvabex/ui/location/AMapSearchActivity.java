/*
 * Searches for places by text and returns the chosen one to the caller as an activity result. Each
 * change to the query is posted as a SearchQueryEvent on the RxBus. The subscription set up in
 * onCreate waits for 500 ms of quiet, geocodes the latest text and shows the results on the main
 * thread. switchMap drops a running search when newer text arrives, so only results for the latest
 * query reach showResults. Tapping a row sets RESULT_OK with the name, address and coordinates,
 * then finishes the activity.
 */
package com.zenrimex.cyvabex.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.lib.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AMapSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        BaseQuickAdapter.OnItemClickListener {

    RecyclerView recyclerView;

    private LocationDataAdapter adapter;

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_amap_search;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Typing three letters within 500 ms, for example, produces a single search for the full
        // text; addDisposable ties the subscription to the activity.
        addDisposable(RxBus.getInstance().observeType(SearchQueryEvent.class)
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(SearchQueryEvent::getQuery)
                .switchMap(v -> searchLocations(v))
                .map(SearchResultEvent::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> showResults(r), e -> logError(e)));
    }

    private ObservableSource<SearchResult> searchLocations(String v) throws Exception {
        // An empty query gives an empty result without calling geocode, and showResults
        // then clears the list.
        if (TextUtils.isEmpty(v)) {
            return Observable.just(SearchResult.newInstance());
        }
        // The geocode results are collected into one list and the call is retried up to three
        // times; a final failure is logged and replaced by an empty stream, so zip emits nothing
        // and the list keeps its previous contents.
        return Observable.zip(Observable.just(v),
                App.getInstanceFrom(this).getAppComponent().geocode(v).toList().toObservable()
                        .retry(3).doOnError(this::logError)
                        .onErrorResumeNext(Observable.<List<LocationData>>empty()),
                AMapSearchActivity::buildResult);
    }

    /**
     * Pairs the query text with its locations, so that showResults can tell a cleared query from a
     * real one.
     */
    private static SearchResult buildResult(String v, List<LocationData> locations)
            throws Exception {
        SearchResult result = SearchResult.newInstance();
        result.setQuery(v);
        result.setLocations(locations);
        return result;
    }

    private void logError(Throwable t) throws Exception {
        Logger.errorWithException(getLogTag(), "", t);
    }

    private void showResults(SearchResultEvent result) {
        // Turning the empty view off keeps a cleared query from showing the no-results layout;
        // before the first real search there is no adapter, so nothing changes.
        if (TextUtils.isEmpty(result.getQuery())) {
            if (adapter != null) {
                adapter.isUseEmpty(false);
                adapter.setNewData(result.getLocations());
            }
            return;
        }
        // The adapter, layout manager and animator are built on the first non-empty result, with
        // change animations off. Later results swap the data, turn the empty view back on and
        // scroll to the top.
        if (adapter == null) {
            adapter = new LocationDataAdapter(result.getLocations());
            adapter.setOnItemClickListener(this);
            adapter.setEmptyView(createEmptyView());
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.isUseEmpty(true);
            adapter.setNewData(result.getLocations());
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    private View createEmptyView() {
        return View.inflate(this, R.layout.item_no_results, null);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Only posts the text; debouncing and searching happen in the subscription made in
        // onCreate, and returning false leaves the SearchView's default handling in place.
        RxBus.getInstance().post(new SearchQueryEvent(text));
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_search, menu);
        setupSearchView(menu.findItem(R.id.search), this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item is ignored; the caller reads the extras "name", "address", "latitude" and
        // "longitude".
        LocationData data = (LocationData) adapter.getItem(position);
        if (data != null) {
            double latitude = data.getLatitude();
            double longitude = data.getLongitude();
            Intent intent = new Intent();
            intent.putExtra("name", data.getName())
                    .putExtra("address", data.getAddress())
                    .putExtra("latitude", latitude)
                    .putExtra("longitude", longitude);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String getLogTag() {
        return "AMapSearchActivity";
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Submitting does nothing extra, because searches run on text changes alone.
        return false;
    }
}
