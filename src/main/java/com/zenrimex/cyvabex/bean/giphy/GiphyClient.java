package com.zenrimex.cyvabex.bean.giphy;

import com.google.b.f;
import com.google.b.g;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.c;
import okhttp3.d;
import okhttp3.t;
import okhttp3.u;
import okhttp3.x;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GiphyClient {

    /**
     * 15 s, i.e. 15,000 ms, used for all three timeouts set in buildHttpClient.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(15);
    /**
     * 28 days = 2,419,200 seconds, the staleness allowed when offline.
     */
    private static final long CACHE_STALE_SECONDS = TimeUnit.DAYS.toSeconds(28);
    private static final u CACHE_INTERCEPTOR = chain -> rewriteResponse(chain);

    private GiphyApi api;

    // Adds the API key and rating to every request; serves from the cache while offline.
    private static ac rewriteResponse(u.a_2 chain) throws IOException {
        aa originalRequest = chain.a();
        if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
            originalRequest = originalRequest.e().a(d.b).a();
        }
        // Built from the possibly rebuilt request, so the offline copy also carries api_key and
        // rating.
        t httpUrl = originalRequest.a().o()
                .a("api_key", "YOUR_GIPHY_API_KEY")
                .a("rating", App.isKidsMode() ? "y" : "g")
                .c();
        ac ac = chain.a(originalRequest.e().a(httpUrl).a());
        if (NetworkUtils.isNetworkConnected(App.getInstance())) {
            return ac.i()
                    .b("Pragma")
                    .a("Cache-Control", "public, max-age=" + 0)
                    .a();
        } else {
            // Offline, a stored response may be reused up to 28 days after it goes stale.
            return ac.i()
                    .b("Pragma")
                    .a("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_SECONDS)
                    .a();
        }
    }

    private GiphyClient() {
        f gson = new g()
                .a("yyyy-MM-dd'T'HH:mm:ssZ")
                .a()
                .b();
        api = new Retrofit.Builder()
                .client(buildHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://api.giphy.com/v1/gifs/")
                .build()
                .create(GiphyApi.class);
    }

    private x buildHttpClient() {
        final File cache = new File(MediaUtils.getGifDir(App.getInstance()));
        x.a_2 builder = new x.a_2();
        builder.a(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.c(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.b(TIMEOUT, TimeUnit.MILLISECONDS);
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.a(new c(cache, 10 * 1024 * 1024));
        builder.a(CACHE_INTERCEPTOR);
        builder.a(true);
        return builder.b();
    }

    public GiphyApi getApi() {
        return api;
    }

    public static GiphyClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is built on the first getInstance call; class initialization runs that once,
     * even across threads.
     */
    private static class SingletonHolder {
        private static final GiphyClient INSTANCE = new GiphyClient();
    }
}
