/*
 * Loads pictures for the app through Glide and OkHttp, and sizes them for chat thumbnails and
 * full-screen previews. One lazily created singleton owns an OkHttp client backed by a 1 GiB disk
 * cache in the image directory and a Glide bitmap pool. The static helpers use that singleton to
 * check or evict cached URLs and to borrow or return pooled bitmaps. The load helpers pick a
 * source in order of preference: a local file with content, a thumbnail URL, or a remote file URL.
 * They then build Glide requests through ImageLoader.with, with sizes taken from the screen, from
 * the caller or from the size calculators. getBitmap and getResizedBitmap block until the image is
 * decoded, so they belong on background threads such as the one fetchImageAsync uses.
 */
package com.zenrimex.cyvabex.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.MultiTransformation;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.fix.FixBitmapPoolAdapter;
import com.zenrimex.cyvabex.fix.FixLruBitmapPool;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.view.MultipleImageTarget;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

public class ImageLoader2 {

    /**
     * Disk cache shared by httpClient; removeCacheEntry walks its stored URLs directly.
     */
    private okhttp3.Cache cache;
    /**
     * Client that isUrlCached queries with FORCE_CACHE, so the answer reflects the entries in
     * cache.
     */
    private OkHttpClient httpClient;

    /**
     * Pool handed out by getPooledBitmap and filled by putPooledBitmap; it is chosen once in the
     * constructor and never replaced.
     */
    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    /**
     * Written only inside the synchronized getInstance; volatile makes the finished object visible
     * to every thread that reads it.
     */
    private static volatile ImageLoader2 sInstance;

    /**
     * Runs once per process, from getInstance, which always passes the application context.
     */
    private ImageLoader2(Context context) {
        // 1024 * 1024 * 1024 bytes is a 1 GiB limit; OkHttp evicts the least recently used entries
        // past it.
        cache = new okhttp3.Cache(MediaUtils.getImageDir(context), 1024 * 1024 * 1024);
        httpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor((okhttp3.Interceptor) chain -> applyCacheControl(chain))
                .build();
        // bitmap pool
        int bitmapPoolSize = new MemorySizeCalculator.Builder(context).build().getBitmapPoolSize();
        // Glide's calculator sizes the pool from the device's memory class and screen, and it can
        // return 0; only a positive size gets an LRU pool, otherwise the adapter type is used.
        if (bitmapPoolSize > 0) {
            bitmapPool = new FixLruBitmapPool(bitmapPoolSize);
        } else {
            bitmapPool = new FixBitmapPoolAdapter();
        }
    }

    /**
     * Wraps every call made by httpClient, including isUrlCached's, and replaces the response's
     * Cache-Control so it reads max-age=31536000 seconds, that is 365 days, whatever the server
     * sent.
     */
    private static Response applyCacheControl(okhttp3.Interceptor.Chain chain) throws IOException {
        Response original = chain.proceed(chain.request());
        return original.newBuilder()
                .header("Cache-Control", "max-age=31536000")  // 1 year
                .build();
    }

    /**
     * The whole method is synchronized, so two threads calling it first cannot build two
     * instances. The Context passed by later callers is ignored.
     */
    public static synchronized ImageLoader2 getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding a short-lived Activity
            // alive.
            sInstance = new ImageLoader2(context.getApplicationContext());
        }
        return sInstance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    /**
     * Any exception, including one from a malformed URL, counts as not cached. Try-with-resources
     * closes the response.
     */
    public boolean isUrlCached(String url) {
        try (Response response = getHttpClient()
                .newCall(new Request.Builder()
                        .cacheControl(okhttp3.CacheControl.FORCE_CACHE)
                        .url(url)
                        .build())
                .execute()) {
            // With FORCE_CACHE, OkHttp answers a request it cannot serve from cache with a 504 and
            // never goes to the network, so success means a usable cached entry. The call blocks
            // the calling thread for the disk lookup.
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes the first stored entry whose URL equals url exactly; a null url or one with no entry
     * changes nothing.
     */
    public void removeCacheEntry(String url) {
        try {
            Iterator<String> urls = cache.urls();
            while (urls.hasNext()) {
                String next = urls.next();
                if (TextUtils.equals(next, url)) {
                    // The cache's URL iterator supports remove, which evicts that entry from disk;
                    // the loop stops after one match.
                    urls.remove();
                    break;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows a chat thumbnail at width x height, center-cropped. The source is chosen in this
     * order: thumbnailUrl when MessageManager accepts it; fileUrl only if the HTTP cache already
     * holds it, so a full download is never started; otherwise the local file. When none applies,
     * the view is cleared.
     */
    public static void loadThumbnail(String localFilePath, int width, int height, String thumbnailUrl,
                                     String fileUrl, ImageView imageView) {
        RequestBuilder<Drawable> newVersionRequest = null;
        // isReadableFileOrUrl decides whether thumbnailUrl is used at all; an empty or rejected
        // value falls through to fileUrl.
        if (MessageManager.isReadableFileOrUrl(thumbnailUrl)) {
            newVersionRequest = ImageLoader.with(imageView)
                    .load(thumbnailUrl);
        }
        // isUrlCached runs synchronously on the caller's thread before any Glide request is built.
        if (newVersionRequest == null && !TextUtils.isEmpty(fileUrl) && getInstance(imageView.getContext())
                .isUrlCached(fileUrl)) {
            newVersionRequest = ImageLoader.with(imageView)
                    .load(fileUrl);
        }
        File localFile = null;
        if (!TextUtils.isEmpty(localFilePath)) {
            localFile = new File(localFilePath);
            // File.length() returns 0 both for an empty file and for a missing one, so either case
            // leaves no local file.
            if (localFile.length() == 0) {
                localFile = null;
            }
        }
        // With a remote source and a local file, the local file becomes a cache-only thumbnail: it
        // shows only if Glide already has it in memory or disk cache, and it never triggers a
        // decode from disk.
        if (newVersionRequest != null && localFile != null) {
            newVersionRequest = newVersionRequest.thumbnail(ImageLoader.with(imageView)
                    .load(Uri.fromFile(localFile))
                    .override(width, height)
                    .centerCrop()
                    .onlyRetrieveFromCache(true));
        }
        // Reached with a remote request, a local file, or both; the local file becomes the main
        // request only when no remote source was chosen.
        if (newVersionRequest != null || localFile != null) {
            if (newVersionRequest == null) {
                newVersionRequest = ImageLoader.with(imageView)
                        .load(Uri.fromFile(localFile));
            }
            // A resource id of 0 leaves no error drawable, so only messages with a local path show
            // the failed icon.
            newVersionRequest
                    .override(width, height)
                    .centerCrop()
                    .error(!TextUtils.isEmpty(localFilePath) ? R.drawable.ic_im_thumbnail_failed : 0)
                    .addListener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target,
                                         boolean isFirstResource) {
                            Logger.errorWithException("ImageLoader", "load IM thumbnail fail", e);
                            // Returning false lets Glide go on to show the error drawable after
                            // the failure is logged.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target,
                                         com.bumptech.glide.load.DataSource dataSource, boolean
                                                 isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            // Clearing cancels any earlier request on this view and removes its image, so a reused
            // view does not keep a stale picture.
            ImageLoader.with(imageView).clear(imageView);
        }
    }

    /**
     * Builds the full-screen version: the main image is fitted to the screen size, and a
     * cache-only copy at width x height serves as the thumbnail. Sources are tried in order:
     * thumbnailUrl, fileUrl if already cached, then fileUrl uncached. listener receives Glide's
     * callbacks for the main request.
     */
    public static void loadThumbnailWithListener(String localFilePath, int width, int height, String thumbnailUrl,
                                                 String fileUrl, ImageView imageView,
                                                 RequestListener listener) {
        RequestBuilder<Drawable> newVersionRequest = null;
        // The thumbnail here is the same URL at the smaller size, so a copy already cached for the
        // chat list appears at once while the larger decode runs.
        if (MessageManager.isReadableFileOrUrl(thumbnailUrl)) {
            newVersionRequest = ImageLoader.with(imageView)
                    .load(thumbnailUrl)
                    .thumbnail(
                            ImageLoader.with(imageView)
                                    .load(thumbnailUrl)
                                    .override(width, height)
                                    .centerCrop()
                                    .onlyRetrieveFromCache(true)
                    );
        }
        if (newVersionRequest == null && !TextUtils.isEmpty(fileUrl) && getInstance(imageView.getContext())
                .isUrlCached(fileUrl)) {
            newVersionRequest = ImageLoader.with(imageView)
                    .load(fileUrl)
                    .thumbnail(
                            ImageLoader.with(imageView)
                                    .load(fileUrl)
                                    .override(width, height)
                                    .centerCrop()
                                    .onlyRetrieveFromCache(true));
        }
        // The final fallback loads fileUrl even if it is not cached, so it may download; the local
        // path, when given, serves only as a cache-only thumbnail.
        if (newVersionRequest == null) {
            newVersionRequest = ImageLoader.with(imageView)
                    .load(fileUrl);
            // The file is not length-checked here; a missing file just fails its cache-only lookup
            // and no thumbnail shows.
            if (!TextUtils.isEmpty(localFilePath)) {
                newVersionRequest = newVersionRequest
                        .thumbnail(ImageLoader.with(imageView)
                                .load(Uri.fromFile(new File(localFilePath)))
                                .override(width, height)
                                .centerCrop()
                                .onlyRetrieveFromCache(true));
            }
        }
        // Screen pixel size bounds the main request; fitCenter keeps the whole picture visible
        // within it.
        int widthPx = UiUtils.getScreenWidth(imageView.getContext());
        int heightPx = UiUtils.getScreenHeight(imageView.getContext());
        newVersionRequest.override(widthPx, heightPx)
                .fitCenter()
                .addListener(listener)
                .into(imageView);
    }

    /**
     * Loads a picture for the full-screen preview as loadThumbnailWithListener does, and tells
     * callback how the load ended.
     */
    public static void loadPreview(String thumbnailPath, int width, int height, String localPath,
                                   String url, ImageView imageView, final ImageLoadCallback callback) {
        // The arguments go in by position: thumbnailPath fills localFilePath, localPath fills
        // thumbnailUrl, and url fills fileUrl.
        loadThumbnailWithListener(thumbnailPath, width, height, localPath, url, imageView,
                new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                com.bumptech.glide.request.target.Target<Drawable> target,
                                                boolean isFirstResource) {
                        callback.onLoadFailed(e);
                        // Returning false in both callbacks leaves Glide to set the drawable or
                        // error itself after callback is told.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   com.bumptech.glide.request.target.Target<Drawable> target,
                                                   com.bumptech.glide.load.DataSource dataSource,
                                                   boolean isFirstResource) {
                        callback.onResourceReady(dataSource);
                        return false;
                    }
                });
    }

    /**
     * Loads a long picture into view: the local file when it has content, else url, at width
     * pixels wide. The thumbnail is not shown, since the view shows one picture. listener hears
     * onReady and onImageLoaded once the picture is shown, or onImageLoadError.
     */
    public static void loadLongPreview(String thumbnailPath, int width, int height, String localPath,
                                       String url,
                                       final com.zenrimex.cyvabex.view.subscaleview.SubsamplingScaleImageView view,
                                       final com.zenrimex.cyvabex.view.subscaleview.SubsamplingScaleImageView.OnImageLoadListener listener) {
        // url is the fallback source, and it is used as is, even when null or empty.
        Object source = url;
        if (!TextUtils.isEmpty(localPath)) {
            File file = localPath.startsWith("file://") ? new File(Uri.parse(localPath).getPath()) : new File(localPath);
            if (file.length() > 0) {
                source = Uri.fromFile(file);
            }
        }
        // The request asks for width pixels and leaves the height at SIZE_ORIGINAL, so the height
        // is not capped by the screen. The result is a Bitmap because the view takes a bitmap
        // rather than a drawable.
        ImageLoader.with(view.getContext()).asBitmap().load(source)
                .override(width, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                .into(new com.bumptech.glide.request.target.CustomViewTarget<
                        com.zenrimex.cyvabex.view.subscaleview.SubsamplingScaleImageView, Bitmap>(view) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // The view gets the decoded bitmap directly, and the listener is told only
                        // after the view holds it.
                        view.setImage(resource);
                        listener.onReady();
                        listener.onImageLoaded();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        listener.onImageLoadError(new IOException("long picture load failed"));
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        // Glide may reuse or recycle the bitmap once the target is cleared, so the
                        // view must drop its reference here.
                        view.setImage(null);
                    }
                });
    }

    /**
     * A non-empty localFilePath always wins and is read as a file path; otherwise url is parsed as
     * a URI. A small fitCenter thumbnail of the same URI is followed by a screen-sized load.
     */
    public static void loadFileOrUrl(String localFilePath, String url, int w, int h, ImageView imageView) {
        String path = localFilePath;
        if (TextUtils.isEmpty(path)) {
            path = url;
        }
        Uri uri = TextUtils.isEmpty(localFilePath) ? Uri.parse(path) : Uri.fromFile(new File(path));
        // Disk caching is off and the memory cache is skipped, so every call decodes from the
        // source again and leaves nothing in Glide's caches. This suits a file that may change
        // under the same path.
        ImageLoader.with(imageView)
                .load(uri)
                .thumbnail(ImageLoader.with(imageView)
                        .load(uri)
                        .override(w, h)
                        .fitCenter())
                .override(UiUtils.getScreenWidth(imageView.getContext()), UiUtils.getScreenHeight(imageView.getContext()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Same as loadFileOrUrl for an already built Uri: a w x h fitCenter thumbnail, a screen-sized
     * main image, and no Glide caching.
     */
    public static void loadUri(Uri uri, int w, int h, ImageView imageView) {
        ImageLoader.with(imageView)
                .load(uri)
                .thumbnail(ImageLoader.with(imageView)
                        .load(uri)
                        .override(w, h)
                        .fitCenter())
                .override(UiUtils.getScreenWidth(imageView.getContext()), UiUtils.getScreenHeight(imageView.getContext()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Produces a local JPEG for imageUrl and hands its path to loadCallback. An imagePath that
     * already has content is returned at once on the caller's thread, and onStart is not called.
     */
    public static void fetchImageAsync(String imageUrl, String imagePath, final LoadCallback loadCallback) {
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).length() > 0) {
            loadCallback.onResult(imagePath);
            return;
        }
        // AsyncTask runs onPreExecute on the calling thread and onPostExecute on the main thread;
        // the download and encode run on the pool passed to executeOnExecutor.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return cacheImage(params);
            }

            protected String cacheImage(String... params) {
                String url = params[0];
                // The target path comes from the URL, and the decoded bitmap is written there at
                // quality 100.
                String path = MediaUtils.createImageFilePath(url);
                try {
                    RequestBuilder newVersionRequest = ImageLoader.with(App.getInstance())
                            .asBitmap()
                            .load(url);
                    // getBitmap blocks until Glide finishes, which is allowed here because this
                    // runs on the background thread.
                    Bitmap bitmap = getBitmap(newVersionRequest);
                    BitmapUtil.saveJpeg(bitmap, path, 100);
                } catch (Exception e) {
                    // Any failure in download, decode or save gives a null result, so onResult
                    // receives either a written path or null.
                    path = null;
                }
                return path;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onStart fires before the background work, only on the path that actually
                // fetches.
                loadCallback.onStart();
            }

            @Override
            protected void onPostExecute(String s) {
                deliverResult(s);
            }

            protected void deliverResult(String s) {
                super.onPostExecute(s);
                loadCallback.onResult(s);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), imageUrl);
    }

    /**
     * onStart is called only when a fetch is started; onResult receives a file path, or null on
     * failure.
     */
    public interface LoadCallback {
        void onStart();

        void onResult(String s);
    }

    /**
     * Center-crops uri into w x h and shows placeholder while it loads or if the load fails.
     */
    public static void loadUriWithPlaceholder(Uri uri, Drawable placeholder, ImageView imageView, int w, int h) {
        ImageLoader.with(imageView)
                .load(uri)
                .placeholder(placeholder)
                .override(w, h)
                .centerCrop()
                .into(imageView);
    }

    /**
     * A null imageView turns the call into a preload, filling Glide's caches at original size with
     * nothing displayed.
     */
    public static void loadUrl(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            ImageLoader.with(context)
                    .load(url)
                    .preload();
            return;
        }
        ImageLoader.with(context)
                .load(url)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Loads a round picture of requestWidth x requestHeight into imageTarget. A local file with
     * content wins, filePath before thumbnailPath. Without one, fileUrl is loaded with
     * thumbnailUrl as its thumbnail. Every request uses the same placeholder and the circle crop
     * from applySize.
     */
    public static void loadWithPlaceholders(Context context, int requestWidth, int requestHeight,
                                            String thumbnailUrl, String thumbnailPath,
                                            String fileUrl, String filePath,
                                            Drawable placeholder, MultipleImageTarget imageTarget) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            File test = new File(filePath);
            if (test.length() > 0) {
                file = test;
            }
        }
        // thumbnailPath is used only when filePath is empty or has no content.
        if (file == null && !TextUtils.isEmpty(thumbnailPath)) {
            File test = new File(thumbnailPath);
            if (test.length() > 0) {
                file = test;
            }
        }
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            applySize(ImageLoader.with(context)
                            .load(uri)
                            .placeholder(placeholder),
                    requestWidth, requestHeight)
                    .into(imageTarget);
        } else {
            // onlyRetrieveFromCache is set on the fileUrl request after the thumbnail is attached,
            // so only that request is limited to cache. The thumbnailUrl request keeps its own
            // options and may fetch normally.
            applySize(ImageLoader.with(context)
                            .load(fileUrl)
                            .placeholder(placeholder),
                    requestWidth, requestHeight)
                    .thumbnail(applySize(ImageLoader.with(context)
                                    .load(thumbnailUrl)
                                    .placeholder(placeholder),
                            requestWidth, requestHeight))
                    .onlyRetrieveFromCache(true)
                    .into(imageTarget);
        }
    }

    /**
     * resId serves as both the image and its placeholder, drawn as a circle with the toolbar
     * height as its side.
     */
    public static void loadResourceId(Context context, int resId, MultipleImageTarget imageTarget) {
        applyDefaultSize(ImageLoader.with(context)
                .load(resId)
                .placeholder(resId))
                .into(imageTarget);
    }

    /**
     * The file wins when it has content, otherwise fileUrl is loaded. Either way a circle-cropped
     * thumbnailUrl at width x height goes first, and the main image is circle-cropped at screen
     * size.
     */
    public static void loadFileOrUrlWithListener(Context context, int width, int height, String fileUrl, File file,
                                                 String thumbnailUrl, ImageView imageView,
                                                 RequestListener listener) {
        RequestBuilder request;
        if (file != null && file.length() > 0) {
            request = ImageLoader.with(context)
                    .load(Uri.fromFile(file))
                    .thumbnail(applySize(
                            ImageLoader.with(context)
                                    .load(thumbnailUrl),
                            width, height)
                    );
        } else {
            request = ImageLoader.with(context)
                    .load(fileUrl)
                    .thumbnail(applySize(
                            ImageLoader.with(context)
                                    .load(thumbnailUrl),
                            width, height)
                    );
        }
        applyScreenSize(context, request)
                .addListener(listener)
                .into(imageView);
    }

    /**
     * submit() with no size asks for the original size, and get() blocks until the load ends.
     * Glide rejects a blocking get on the main thread, and that exception, like any other failure,
     * is printed and turned into null.
     */
    public static Bitmap getBitmap(RequestBuilder request) {
        com.bumptech.glide.request.FutureTarget<Bitmap> target = request.submit();
        try {
            return target.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getBitmap, but the request is first sized to the toolbar-height square with the
     * circle crop, so the bitmap comes back small and round.
     */
    public static Bitmap getResizedBitmap(RequestBuilder request) {
        request = applyDefaultSize(request);
        com.bumptech.glide.request.FutureTarget<Bitmap> target = request.submit();
        try {
            return target.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the size, then CenterCrop followed by CircleCrop, at IMMEDIATE priority. CircleCrop
     * yields a square with the shorter side, so an override of 200 x 120 gives a 120 x 120 round
     * image.
     */
    private static <T> RequestBuilder<T> applySize(RequestBuilder<T> request, int requestWidth, int requestHeight) {
        return request
                .override(requestWidth, requestHeight)
                .transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .priority(com.bumptech.glide.Priority.IMMEDIATE);
    }

    /**
     * The side is read from App.toolbarHeightPx on each call, so it follows whatever value that
     * field holds at that moment.
     */
    public static RequestBuilder applyDefaultSize(RequestBuilder request) {
        int toolbarHeight = App.toolbarHeightPx;
        return applySize(request, toolbarHeight, toolbarHeight);
    }

    private static RequestBuilder applyScreenSize(Context context, RequestBuilder request) {
        return applySize(request, UiUtils.getScreenWidth(context), UiUtils.getScreenHeight(context));
    }

    /**
     * Sizes a chat thumbnail from the picture's own size, keeping its aspect ratio. A zero side
     * falls back to 104 x 140 dp. The picture is then scaled up until both sides reach 81 dp, and
     * down until neither side passes 180 dp.
     */
    public static int[] computeThumbnailSize(Context context, int actualWidth, int actualHeight) {
        int width;
        int height;
        if (actualWidth != 0 && actualHeight != 0) {
            width = actualWidth;
            height = actualHeight;
        } else {
            width = DensityUtils.dpToPx(context, 104);
            height = DensityUtils.dpToPx(context, 140);
        }

        // 限制显示尺寸在 81 到 180 dp 之间
        final int maxDimension = DensityUtils.dpToPx(context, 180);
        final int minDimension = DensityUtils.dpToPx(context, 81);

        // Scaling up uses the larger factor, so the shorter side lands on the minimum. Taking one
        // dp as one pixel, 40 x 60 gives factor max(2.025, 1.35) = 2.025, so the size becomes 81 x
        // 121.
        if (width < minDimension || height < minDimension) {
            float minFactor = 1.0f * minDimension / width;
            float maxFactor = 1.0f * minDimension / height;
            float factor = Math.max(minFactor, maxFactor);
            // The compound assignment casts back to int, which truncates: 60 * 2.025 = 121.5
            // becomes 121.
            width *= factor;
            height *= factor;
        }

        // Scaling down uses the smaller factor, so the longer side lands on the maximum. For
        // example, 400 x 300 gives min(0.45, 0.6) = 0.45, so the size becomes 180 x 135. This step
        // runs last, so a very narrow picture can end up with a short side under the minimum.
        if (width > maxDimension || height > maxDimension) {
            float minFactor = 1.0f * maxDimension / width;
            float maxFactor = 1.0f * maxDimension / height;
            float factor = Math.min(minFactor, maxFactor);
            width *= factor;
            height *= factor;
        }

        return new int[]{width, height};
    }

    /**
     * The size a picture of actualWidth x actualHeight takes in the full-screen preview: scaled,
     * up or down, to the largest size that fits the screen with its aspect ratio kept. A zero side
     * gives the screen size.
     */
    public static int[] getPreviewSize(Context context, int actualWidth, int actualHeight) {
        int screenWidth = UiUtils.getScreenWidth(context);
        int screenHeight = UiUtils.getScreenHeight(context);
        if (actualWidth <= 0 || actualHeight <= 0) {
            return new int[]{screenWidth, screenHeight};
        }
        // The smaller ratio keeps both sides within the screen. For example, with a 1080 x 1920
        // screen and a 540 x 1200 picture, min(2.0, 1.6) = 1.6, giving 864 x 1920.
        float factor = Math.min(1.0f * screenWidth / actualWidth, 1.0f * screenHeight / actualHeight);
        return new int[]{(int) (actualWidth * factor), (int) (actualHeight * factor)};
    }

    /**
     * The size of a long picture in the preview: the screen width, and the height that keeps the
     * aspect ratio, which may run past the screen. A zero side gives the screen size.
     */
    public static int[] getLongPreviewSize(Context context, int actualWidth, int actualHeight) {
        int screenWidth = UiUtils.getScreenWidth(context);
        if (actualWidth <= 0 || actualHeight <= 0) {
            return new int[]{screenWidth, UiUtils.getScreenHeight(context)};
        }
        // The product is taken in float, so large sizes do not overflow int. For example, a screen
        // width of 1080 and a 600 x 3000 picture give 3000 * 1080 / 600 = 5400.
        return new int[]{screenWidth, (int) (1.0f * actualHeight * screenWidth / actualWidth)};
    }

    /**
     * Like computeThumbnailSize without the 81 dp floor: a GIF is only shrunk, using the smaller
     * factor, until neither side passes 180 dp. A zero side is logged and falls back to 104 x 140
     * dp.
     */
    public static int[] computeGifSize(Context context, int actualWidth, int actualHeight) {
        int width;
        int height;
        if (actualWidth != 0 && actualHeight != 0) {
            width = actualWidth;
            height = actualHeight;
        } else {
            Logger.error("ImageLoader", "invalid gif size, width:" + actualWidth + ", height:" + actualHeight);
            width = DensityUtils.dpToPx(context, 104);
            height = DensityUtils.dpToPx(context, 140);
        }

        final int maxDimension = DensityUtils.dpToPx(context, 180);
        if (width > maxDimension || height > maxDimension) {
            float minFactor = 1.0f * maxDimension / width;
            float maxFactor = 1.0f * maxDimension / height;
            float factor = Math.min(minFactor, maxFactor);
            width *= factor;
            height *= factor;
        }

        return new int[]{width, height};
    }

    public static String normalizeUrl(String url) {
        // Null, empty or the literal text null in any case all become the empty string.
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            return "";
        }
        if (url.toLowerCase().startsWith("android.resource:")) {
            return url;
        }
        // android.resource URIs and network URLs, as URLUtil.isNetworkUrl judges them, come back
        // unchanged.
        if (URLUtil.isNetworkUrl(url)) {
            return url;
        }
        // Anything else, including file paths, is handed to URLUtil.guessUrl to be turned into a
        // URL.
        return URLUtil.guessUrl(url);
    }

    /**
     * Asks the pool for a bitmap of exactly width x height and config. Any Throwable, such as
     * running out of memory while allocating, is logged and gives null.
     */
    public static Bitmap getPooledBitmap(Context context, int width, int height, Bitmap.Config config) {
        try {
            return getInstance(context).getBitmapPool().get(width, height, config);
        } catch (Throwable e) {
            Logger.errorWithException("ImageLoader", "getBitmapFromGlideBitmapPool(" + width + "x" + height + ") fail",
                    e);
            return null;
        }
    }

    /**
     * Hands bitmap to the pool, which may reuse it for a later get or recycle it, so the caller
     * must stop using it afterwards. Nothing is caught here.
     */
    public static void putPooledBitmap(Context context, Bitmap bitmap) {
        getInstance(context).getBitmapPool().put(bitmap);
    }
}
