/*
 * Fetches trending or search results from the GIPHY API client and turns each response into a list
 * of GifData. Both loaders ask for pages of 20 at offset page * 20, flatMap the response through
 * parseGifs, then apply RxDisposables.defaultSchedulerToMain(). parseGifs picks the smallest
 * preview rendition and a downscaled full rendition for each result and drops results that lack
 * either.
 */
package com.zenrimex.cyvabex.im.gif;

import com.zenrimex.cyvabex.base.GifDataSource;
import com.zenrimex.cyvabex.bean.giphy.GiphyBean;
import com.zenrimex.cyvabex.bean.giphy.GiphyClient;
import com.zenrimex.cyvabex.rx.RxDisposables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public class GiphyGifSource extends GifDataSource {

    @Override
    public Observable<List<GifData>> loadGifs(int page) {
        // Page size is fixed at 20 and pages count from zero: page 0 asks for offset 0, and page 2
        // for offset 40.
        return GiphyClient.getInstance().getApi().getTrendingGifObserver(20, page * 20)
                .flatMap(this::trendingResultToObservable)
                .compose(RxDisposables.defaultSchedulerToMain());
    }

    /**
     * Wraps the parsed list in a one-item Observable so that each API response emits exactly one
     * list downstream.
     */
    private ObservableSource<List<GifData>> trendingResultToObservable(GiphyBean bean) throws Exception {
        return Observable.just(parseGifs(bean));
    }

    @Override
    public Observable<List<GifData>> searchGifs(String text, int page) {
        return GiphyClient.getInstance().getApi().getSearchGifObserver(text, 20, page * 20)
                .flatMap(this::searchResultToObservable)
                .compose(RxDisposables.defaultSchedulerToMain());
    }

    private ObservableSource<List<GifData>> searchResultToObservable(GiphyBean bean) throws Exception {
        return Observable.just(parseGifs(bean));
    }

    /**
     * Never returns null. A null bean, or null or empty data, gives an empty list. Results are
     * skipped when they have no images, no preview candidate or no full-size candidate, so a page
     * can hold fewer than 20 entries.
     */
    private List<GifData> parseGifs(GiphyBean bean) {
        List<GifData> list = com.google.common.collect.Lists.newArrayList();
        if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
            for (GiphyBean.DataBean dataBean : bean.getData()) {
                if (dataBean.getImages() != null) {
                    GiphyBean.DataBean.GifBean.ImageObjectBean preview = dataBean.getImages().getPreviewGifBean();
                    GiphyBean.DataBean.GifBean.ImageObjectBean fixedWidthSmallBean = dataBean.getImages().getFixedWidthSmallBean();
                    GiphyBean.DataBean.GifBean.ImageObjectBean fixedHeightSmallBean = dataBean.getImages().getFixedHeightSmallBean();
                    GiphyBean.DataBean.GifBean.ImageObjectBean origin = dataBean.getImages().getOrigin();
                    GiphyBean.DataBean.GifBean.ImageObjectBean fixedWidthSmallDownBean = dataBean.getImages().getFixedWidthBean();
                    GiphyBean.DataBean.GifBean.ImageObjectBean fixedHeightSmallDownBean = dataBean.getImages().getFixedHeightBean();

                    // Keep the smallest available rendition as the preview
                    if (fixedWidthSmallBean != null) {
                        if (fixedHeightSmallBean == null || fixedWidthSmallBean.getSize() < fixedHeightSmallBean.getSize()) {
                            fixedHeightSmallBean = fixedWidthSmallBean;
                        }
                    }
                    if (preview != null) {
                        if (fixedHeightSmallBean == null || preview.getSize() < fixedHeightSmallBean.getSize()) {
                            fixedHeightSmallBean = preview;
                        }
                    }

                    // Prefer the fixed-height, then the fixed-width rendition over the original
                    if (fixedHeightSmallDownBean != null) {
                        origin = fixedHeightSmallDownBean;
                    } else if (fixedWidthSmallDownBean != null) {
                        origin = fixedWidthSmallDownBean;
                    }

                    // The entry is tagged with the source label "GIPHY", and the result's title is
                    // passed through unchanged.
                    if (fixedHeightSmallBean != null && origin != null) {
                        list.add(new GifData(fixedHeightSmallBean.getUrl(),
                                fixedHeightSmallBean.getWidth(),
                                fixedHeightSmallBean.getHeight(),
                                origin.getUrl(),
                                origin.getWidth(),
                                origin.getHeight(), dataBean.getTitle(), "GIPHY"));
                    }
                }
            }
        }
        return list;
    }
}
