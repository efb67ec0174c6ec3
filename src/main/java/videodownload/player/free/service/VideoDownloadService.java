/*
 * Singleton that owns one Retrofit client for the recommend API and keeps the saved home recommend
 * list in shared preferences. The base URL is fixed when getInstance first builds the instance:
 * the HOST_PROPERTY system property wins if set, otherwise mHost, so setUseBetaHost affects the
 * client only if called before that first call. getRecommendCardList enqueues the request, and the
 * caller's callback receives the result. saveHomeRecommendList and getSavedHomeRecommendList
 * round-trip the list as JSON under one preferences key.
 */
package videodownload.player.free.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.JsonUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import videodownload.player.free.service.presenter.RecommendBean;
import videodownload.player.free.service.resp.ImplResponse;

public class VideoDownloadService {

    private static VideoDownloadService mInstance = null;

    private static final String TAG = "VideoDownloadService";

    private static final String HOST = "https://api.service.example/";
    private static final String BETA = "http://203.0.113.10:9090/";
    /**
     * Java system property that, when set, replaces the chosen host, e.g. a server on this machine
     * for runs: -Dvideodownload.recommend.host=http://127.0.0.1:8080/ (must end in '/'). Read
     * with mHost, when the first getInstance() builds the client.
     */
    public static final String HOST_PROPERTY = "videodownload.recommend.host";
    /**
     * Read only in the constructor, so later changes leave an existing instance on its old host.
     */
    private static String mHost = HOST;
    private Retrofit mRetrofitInstance = null;
    private IPService mIService = null;

    private VideoDownloadService() {
        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        mRetrofitInstance = new Retrofit.Builder()
                .baseUrl(System.getProperty(HOST_PROPERTY, mHost))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS).build())
                .build();
        mIService = mRetrofitInstance.create(IPService.class);
    }

    public static VideoDownloadService getInstance() {
        // Built on the first call; every later call returns the same instance and therefore the
        // same host.
        if (mInstance == null) {
            mInstance = new VideoDownloadService();
        }
        return mInstance;
    }

    /**
     * switch to the beta server, or back to the release host
     */
    public static void setUseBetaHost(boolean useBeta) {
        mHost = useBeta ? BETA : HOST;
    }

    interface IPService {
        @GET("videodl/ncrnau/video/getVdLink")
        Call<ImplResponse.RecommendWorkListResponse> getVdLink();
    }

    public void getRecommendCardList(final Callback<ImplResponse.RecommendWorkListResponse> callback) {
        Call<ImplResponse.RecommendWorkListResponse> call = mIService.getVdLink();
        // enqueue returns at once, and the result arrives only through the callback.
        call.enqueue(callback);
    }

    /**
     * save home recommendBeanList
     */
    public void saveHomeRecommendList(Context context, List<RecommendBean> list) {
        SharedPreferences sp = context.getSharedPreferences
                ("sp_vd_recommend_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The whole list replaces any earlier saved value, and apply writes it to disk in the
        // background.
        String listJson = JsonUtil.listToJson(list);
        Log.e(TAG, "listJson:" + listJson);
        editor.putString("sp_key_home_recommend_list", listJson);
        editor.apply();
    }

    /**
     * get saved home recommendBeanList, or null if none was saved
     */
    public List<RecommendBean> getSavedHomeRecommendList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_vd_recommend_user", Context.MODE_PRIVATE);
        String json = sp.getString("sp_key_home_recommend_list", "");
        Log.e(TAG, "json:" + json);
        // An empty string is the default passed to getString, so it means nothing was saved, and
        // the caller gets null rather than an empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.jsonToList(json, RecommendBean.class);
    }
}
