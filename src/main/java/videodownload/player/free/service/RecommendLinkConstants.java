/*
 * Pairs six drawable resource ids with six profile link URLs for recommend banners, matched only
 * by the number in their names. Nothing here binds thumb 1 to link 1, so adding or removing an
 * entry on one side needs the same change on the other to keep the numbers aligned.
 */
package videodownload.player.free.service;

import videodownload.player.free.R;

public class RecommendLinkConstants {

    public static final int BANNER_THUMB_1 = R.drawable.recom_banner_thumb1;
    public static final int BANNER_THUMB_2 = R.drawable.recom_banner_thumb2;
    public static final int BANNER_THUMB_3 = R.drawable.recom_banner_thumb3;
    public static final int BANNER_THUMB_4 = R.drawable.recom_banner_thumb4;
    public static final int BANNER_THUMB_5 = R.drawable.recom_banner_thumb5;
    public static final int BANNER_THUMB_6 = R.drawable.recom_banner_thumb6;

    /**
     * The six links differ only in the account path; the query string is the same in each.
     */
    public static final String BANNER_LINK_1 =
            "https://instagram.com/demo_account_a?utm_source=ig_profile_share&igshid=1uggz8eim6cgx";
    public static final String BANNER_LINK_2 =
            "https://instagram.com/demo_account_b?utm_source=ig_profile_share&igshid=1uggz8eim6cgx";
    public static final String BANNER_LINK_3 =
            "https://instagram.com/demo_account_c?utm_source=ig_profile_share&igshid=1uggz8eim6cgx";
    public static final String BANNER_LINK_4 =
            "https://instagram.com/demo_account_d?utm_source=ig_profile_share&igshid=1uggz8eim6cgx";
    public static final String BANNER_LINK_5 =
            "https://instagram.com/demo_account_e?utm_source=ig_profile_share&igshid=1uggz8eim6cgx";
    public static final String BANNER_LINK_6 =
            "https://instagram.com/demo_account_f?utm_source=ig_profile_share&igshid=1uggz8eim6cgx";
}
