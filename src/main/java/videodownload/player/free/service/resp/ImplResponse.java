/*
 * Groups the recommend host's Gson response types as static nested classes. Each keeps the raw
 * code and exposes a success check plus its data.
 */
package videodownload.player.free.service.resp;

import java.util.List;

import videodownload.player.free.service.presenter.RecommendBean;

/**
 * Responses of the recommend host, read by Gson. Each has the shape
 * {"code": 200, "data": ...}; a code other than 200 means the server did not answer the request.
 */
public class ImplResponse {

    /**
     * The answer of getVdLink: the recommend list under "data".
     */
    public static class RecommendWorkListResponse {
        private int code;
        private List<RecommendBean> data;

        /**
         * A body without "code" parses it as 0 and counts as failed. data can still be null when
         * this is true.
         */
        public boolean isConnectSuccessful() {
            return code == 200;
        }

        public List<RecommendBean> getData() {
            return data;
        }
    }
}
