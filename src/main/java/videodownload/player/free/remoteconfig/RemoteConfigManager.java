/*
 * Loads three lists from Firebase Remote Config, stores them as strings and tells one listener
 * when they are ready. fetch sets up the Remote Config instance with in-app defaults once, then
 * starts a fetch tied to the given Activity. When the fetch completes it reads the keyword,
 * picture and video values; the picture and video values fall back to built-in JSON arrays when
 * empty. The getters return the stored strings, which stay empty until the first fetch completes.
 * One instance is shared through a holder class that is loaded on first use.
 */
package videodownload.player.free.remoteconfig;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import videodownload.player.free.R;

public class RemoteConfigManager {
    /**
     * The holder class loads only on the first getInstance call, and Java class initialisation is
     * thread-safe, so exactly one instance is created without any locking.
     */
    private static class SingletonHolder {
        static RemoteConfigManager instance = new RemoteConfigManager();
    }
    public static RemoteConfigManager getInstance() {
        return SingletonHolder.instance;
    }
    private RemoteConfigManager(){}
    private boolean fetched = false;
    /**
     * Created once by initRemoteConfig and kept for the whole process, so settings and defaults
     * are applied only on the first fetch.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Only one listener is kept; setListener replaces any earlier one.
     */
    private RemoteConfigListener listener;
    /**
     * Remote Config keys that are read again after each completed fetch.
     */
    private final String wordListKey = "vd_hot_wordList";
    private final String videoListKey = "vd_hot_videoList";
    private final String picsListKey = "vd_hot_picsList";
    /**
     * These start empty and stay empty until a fetch completes; the getters return them as they
     * are.
     */
    private String keyWords = "";
    private String videoList = "";
    private String girlsList = "";

    private void initRemoteConfig(){
        if (remoteConfig == null){
            fetched = false;
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // With developer mode off, fetches are subject to the library's normal throttling and
            // cache expiry.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // The XML defaults answer getString for any key that has no fetched value.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
    }

    public void fetch(Activity act){
        initRemoteConfig();

        // Passing the Activity ties the callback to it: the Tasks API removes the callback when
        // that Activity stops, so a fetch that finishes later runs nothing here.
        remoteConfig.fetch().addOnCompleteListener(act, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Only a successful fetch is activated. After a failure, the reads below still
                // return values activated earlier or the XML defaults.
                if(task.isSuccessful()) {
                    Log.d("RemoteConfig","---Fetch success--- ");
                    fetched = true;
                    remoteConfig.activateFetched();
                }else{
                    Log.d("RemoteConfig","---Fetch Failed--- ");
                }

                // Keywords have no built-in fallback and are stored as returned, even if empty.
                keyWords = remoteConfig.getString(wordListKey);
                if(keyWords == null || "".equals(keyWords)){
                }
                Log.d("RemoteConfig","----keyWordsValue--- " + keyWords);

                girlsList = remoteConfig.getString(picsListKey);
                Log.d("RemoteConfig","----girlsListValue--- " + girlsList);
                // The fallback below is a JSON array string of 21 asset image URIs.
                if(girlsList == null || "".equals(girlsList)){
                    // 没有远程值时使用内置图片列表
                    girlsList = " [\"file:///android_asset/girls/1.webp\",\"file:///android_asset/girls/2.webp\",\n" +
                            "\"file:///android_asset/girls/3.webp\",\"file:///android_asset/girls/4.webp\",\n" +
                            "\"file:///android_asset/girls/5.webp\",\"file:///android_asset/girls/6.webp\",\n" +
                            "\"file:///android_asset/girls/7.webp\",\"file:///android_asset/girls/8.webp\",\n" +
                            "\"file:///android_asset/girls/9.webp\",\"file:///android_asset/girls/10.webp\",\n" +
                            "\"file:///android_asset/girls/11.webp\",\"file:///android_asset/girls/12.webp\",\n" +
                            "\"file:///android_asset/girls/13.webp\",\"file:///android_asset/girls/14.webp\",\n" +
                            "\"file:///android_asset/girls/15.webp\",\"file:///android_asset/girls/16.webp\",\n" +
                            "\"file:///android_asset/girls/17.webp\",\"file:///android_asset/girls/18.webp\",\n" +
                            "\"file:///android_asset/girls/19.webp\",\"file:///android_asset/girls/20.webp\",\n" +
                            "\"file:///android_asset/girls/21.webp\"]";
                }
                videoList = remoteConfig.getString(videoListKey);
                Log.d("RemoteConfig","----videoListValue--- " + videoList);
                // An empty value is replaced by a built-in JSON array of 11 objects, each with
                // url, img and title fields.
                if(videoList == null || "".equals(videoList)){
                    videoList = "[\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x15eoty\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/Chuts/x120-ODc.jpg\",\n" +
                            "\t\t\"title\":\"Dar Ghare Ozama Janna.....Sidra Noor Sexy Hot Dance.....Singer Salma Naz.....Pashto Song\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x17d5fu\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/EeUyG/x120-61P.jpg\",\n" +
                            "\t\t\"title\":\"Zulfe Me Pa Zulfo Ke...Naghma Jan.....Pashto New Film Love Story Pashto Song\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x153lx5\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/Ce0jy/x120-mC6.jpg\",\n" +
                            "\t\t\"title\":\"Pashto Funny Call Kasabgar Vrey Nice Calling Must Listing.\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x1ntmle\",\n" +
                            "\t\t\"img\":\"https://s1-ssl.dmcdn.net/EMgow/x120-xWS.jpg\",\n" +
                            "\t\t\"title\":\"Majboor a Hima.........Hot Sexy Dancer Muniba shah....Album Name Kamli Kamli\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x2hmp2q\",\n" +
                            "\t\t\"img\":\"https://s1-ssl.dmcdn.net/JE-zH/x120-Zal.jpg\",\n" +
                            "\t\t\"title\":\"Pashto New Action Film....Intizar...Pashto Songs And Action Part 5\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x13zu0d\",\n" +
                            "\t\t\"img\":\"https://s1-ssl.dmcdn.net/CUzG6/x120-enR.jpg\",\n" +
                            "\t\t\"title\":\"Sunny Leone Bollywood hot star\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x36qdil\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/ONyjY/x120-MJh.jpg\",\n" +
                            "\t\t\"title\":\"Khat HD Video Song Guru Randhawa | Latest New Punjabi Songs 2015\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x1k7p8h\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/EBjx7/x120-HEG.jpg\",\n" +
                            "\t\t\"title\":\"OMG! Sunny Leone's Husband Scared Of Her\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x3uvyg1\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/T3Kjt/x120-4Vi.jpg\",\n" +
                            "\t\t\"title\":\"SANAM RE Title Song FULL VIDEO | Pulkit Samrat, Yami Gautam, Urvashi Rautela | Divya Khosla Kumar\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/x3lc3ae\",\n" +
                            "\t\t\"img\":\"https://s2-ssl.dmcdn.net/RyiLp/x120-Q8W.jpg\",\n" +
                            "\t\t\"title\":\"New Punjabi Songs 2016 | India To England | Sonu Gulmohar Ft. Simran Goraya | Latest Punjabi Songs\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"url\":\"https://www.dailymotion.com/video/xqsdi0\",\n" +
                            "\t\t\"img\":\"https://www.dailymotion.com/video/x5luf40\",\n" +
                            "\t\t\"title\":\"Pakistani wedding Hot Mujra\"\n" +
                            "\t}\n" +
                            "]";
                }
                // Runs after all three fields are set, whether or not the fetch succeeded, so the
                // listener can read the getters at once.
                if(listener != null){
                    listener.onConfigReady();
                }
            }
        });
    }



    /**
     * It only has to be set before a fetch completes, because the callback reads this field at
     * completion time.
     */
    public void setListener(RemoteConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Empty until a fetch completes, and it can stay empty because keywords have no fallback.
     */
    public String getKeyWords() {
        return keyWords;
    }

    /**
     * Empty until a fetch completes; after that it holds the remote value or the built-in video
     * array.
     */
    public String getVideoList() {
        return videoList;
    }

    /**
     * Empty until a fetch completes; after that it holds the remote value or the built-in asset
     * list.
     */
    public String getGirlsList() {
        return girlsList;
    }

    /**
     * Called on the main thread, once per completed fetch that reaches the callback.
     */
    public interface RemoteConfigListener{
        public void onConfigReady();
    }
}
