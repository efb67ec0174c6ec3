/*
 * Sets up process-wide services when the application starts and offers a few shared helpers.
 * `attachBaseContext` installs multidex before anything else runs. `onCreate` then stores the
 * static instance and starts the download service, using a foreground start on Android O and
 * later. It registers the network receiver, configures screen units, initialises the optional
 * event collector and sets up the ad SDK. Only in the process whose name equals the package name
 * does it subscribe to the event bus and start the keep-alive manager after a 10-second delay.
 * Other code reads the instance for screen size, network state and a language-change flag.
 */
package videodownload.player.free;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.plugin.alive.AliveManager;
import com.cydelor.ad.AdSdk;
import com.cydelor.common.eventcollector.EventCollector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import videodownload.player.free.ad.AdDebugHelper;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.service.VideoDownloadService;
import videodownload.player.free.util.PrefsUtil;

public class MyApp extends Application {

	/**
	 * Kept after `onCreate` so other code can reach the same intent through `getDownloadService`.
	 */
	private Intent downloadService;

	/**
	 * Assigned at the start of `onCreate`, so `getInstance` returns null before the application
	 * object is created.
	 */
	private static MyApp instance;


	private boolean languageChange;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here rather than in `onCreate` so classes in secondary dex files can load
		// before `onCreate` runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		PrefsUtil.init(this);

		downloadService = new Intent(getApplicationContext(), DownLoadService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 a service started this way must call `startForeground` soon after it
			// starts.
			startForegroundService(downloadService);
		} else {
			startService(downloadService);
		}
		init();
		configUnits();
		try {
			// A `RuntimeException` here is swallowed so the rest of startup still runs.
			EventCollector.init(getApplicationContext());
		} catch (RuntimeException e) {
			// the event collector is optional
		}
		initAdSdk();
		VideoDownloadService.setUseBetaHost(false);
	}


	/**
	 * Reads the first line of `/proc/<pid>/cmdline`. `trim` also strips the trailing NUL
	 * characters of that file, since they are below the space character. Returns null if reading
	 * fails for any reason.
	 */
	private static String getProcessName(int pID) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pID + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}

	private void configUnits() {
		AutoSizeConfig.getInstance()
				.setCustomFragment(true)
				.getUnitsManager()
				.setSupportDP(true)
				.setSupportSP(true)
				.setSupportSubunits(Subunits.PT);
	}

	private void init() {
		NetworkReceiver.register(this);
		// Other processes declared for this app carry a suffix, for example
		// `videodownload.player.free:remote`, so they fail this check and skip the event bus and
		// keep-alive start.
		if (getPackageName().equals(getProcessName(android.os.Process.myPid()))) {
			EventBus.getDefault().register(this);
			// 启动时，10s之后再执行
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AliveManager.getInstance(getApplicationContext()).start();
				}
			},10000);
		}
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		NetworkReceiver.unregister(this);
		super.onTerminate();
	}



	public Intent getDownloadService() {
		return downloadService;
	}

	public static MyApp getInstance() {
		return instance;
	}


	public boolean isLanguageChange() {
		return languageChange;
	}

	public void setLanguageChange(final boolean languageChange) {
		this.languageChange = languageChange;
	}

	public float getScreenHeight() {
		return this.getBaseContext().getResources().getDisplayMetrics().heightPixels;
	}

	public float getScreenWidth() {
		return this.getBaseContext().getResources().getDisplayMetrics().widthPixels;
	}

	public boolean isNetworkAvailable() {
		// Returns true if any network reports `CONNECTED`, not only the active one. A missing
		// manager or a null array yields false.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		} else {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; ++i) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
			return false;
		}
	}

	public boolean isOnWifi() {
		return getNetworkType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns -1 when there is no active network, so `isOnWifi` is then false.
	 */
	private int getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) MyApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return -1;
		} else {
			return info.getType();
		}
	}

	/**
	 * Delivered on the main thread. Only these two string events are acted on, and any other
	 * string is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String event) {
		if ("event_bus_send_active_h".equals(event)) {
			// 在主线程执行
			AliveManager.getInstance(this).sendActive();
		} else if ("user_present_event_bus".equals(event)) {
			AdManager.getInstance().requestDefaultAd("user_present_channel");
		}
	}

	private void initAdSdk() {
		AdDebugHelper.setDebugMode(false);
		// Both app ids are set before `init` is called.
		AdSdk.getInstance().setAppId(9, "YOUR_ADMOB_APP_ID");
		AdSdk.getInstance().setAppId(2,"YOUR_FACEBOOK_APP_ID");
		AdSdk.getInstance().init(this);
	}
}
