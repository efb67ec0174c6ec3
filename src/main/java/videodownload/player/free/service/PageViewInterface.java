/*
 * Declares the callback that a recommend list fetch reports to, with a list or null.
 */
package videodownload.player.free.service;

import java.util.List;

import videodownload.player.free.service.presenter.RecommendBean;

public class PageViewInterface {
    public interface IRecommendCardList {
        void onRecommendList(List<RecommendBean> recommendBeans);
    }
}
