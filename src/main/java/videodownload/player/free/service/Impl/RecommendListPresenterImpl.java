/*
 * Fetches the recommend card list asynchronously and reports it to the one listener given at
 * construction. getRecommendCardList hands a Retrofit callback to the VideoDownloadService
 * singleton. Whichever of onResponse or onFailure runs, the listener gets either a non-empty list
 * or null, so it needs only a null check.
 */
package videodownload.player.free.service.Impl;

import android.util.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import videodownload.player.free.service.PageViewInterface;
import videodownload.player.free.service.VideoDownloadService;
import videodownload.player.free.service.presenter.RecommendBean;
import videodownload.player.free.service.resp.ImplResponse;

public class RecommendListPresenterImpl {
    private PageViewInterface.IRecommendCardList mWork;

    public RecommendListPresenterImpl(PageViewInterface.IRecommendCardList work) {
        this.mWork = work;
    }

    public void getRecommendCardList() {
        Callback<ImplResponse.RecommendWorkListResponse> callback = new Callback<ImplResponse.RecommendWorkListResponse>() {

            @Override
            public void onResponse(Call<ImplResponse.RecommendWorkListResponse> call, Response<ImplResponse.RecommendWorkListResponse> response) {

                // A missing response or body counts as no data, and the early return keeps the
                // later body() calls from dereferencing null.
                if (response == null || response.body() == null) {
                    if (mWork != null) {
                        mWork.onRecommendList(null);
                    }
                    return;
                }

                Log.e("VideoDownloadService", "responseCode:" + response.code());
                // A list is forwarded only when the body reports a successful connection and
                // carries at least one bean; an empty list falls through to the null below.
                if (response.body().isConnectSuccessful()) {
                    List<RecommendBean> data = response.body().getData();
                    if (data != null && data.size() > 0) {
                        if (mWork != null) {
                            mWork.onRecommendList(data);
                        }
                        return;
                    }
                }

                if (mWork != null) {
                    mWork.onRecommendList(null);
                }

            }

            @Override
            public void onFailure(Call<ImplResponse.RecommendWorkListResponse> call, Throwable throwable) {
                // Network or conversion failures are reported the same way as an empty result, as
                // null.
                if (mWork != null) {
                    mWork.onRecommendList(null);
                }
            }
        };

        VideoDownloadService.getInstance().getRecommendCardList(callback);
    }
}
