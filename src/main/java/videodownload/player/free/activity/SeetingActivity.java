/*
 * Settings screen that wires each row to this activity in onCreate and routes every click through
 * one switch in onClick. Saved values live in three stores: PrefsUtil holds the Wi-Fi-only flag
 * and the selected language index, FileHelper holds the download directory, and the default
 * SharedPreferences hold the search engine code. Clearing cache, history or cookies each opens a
 * confirmation dialog whose agree button runs the action and shows a toast. Picking a download
 * folder starts FileDirActivity with request code 0x106, and the chosen path comes back in
 * onActivityResult, which must check that same code.
 */
package videodownload.player.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

import videodownload.player.free.R;
import videodownload.player.free.download.database.FileHelper;
import videodownload.player.free.service.HistoryService;
import videodownload.player.free.util.BrowserUtil;
import videodownload.player.free.util.DensityUtil;
import videodownload.player.free.util.LanguageUtil;
import videodownload.player.free.util.PrefsUtil;
import videodownload.player.free.util.toast.ToastUtil;
import videodownload.player.free.view.SwitchButton;

public class SeetingActivity extends BaseActivity implements View.OnClickListener {

    private TextView downloadPathView;
    /**
     * Current download directory: passed to FileDirActivity and replaced when that activity
     * returns a new path.
     */
    private String dwonloadPath;
    private SwitchButton onlywifiButton;
    /**
     * Cached copy of the onlywifi preference, updated by both the switch listener and the
     * wifi_mode row so a toggle from either one starts from the right value.
     */
    private boolean onlyWifi;
    /**
     * Kept in fields so the item listener, which is created before the dialog exists, can dismiss
     * it; create() assigns each field before show(), so it is set by the time the user taps.
     */
    AlertDialog mSearchEngineDialog = null;
    AlertDialog mLanguageDialog = null;

    @Override
    public void onCreate(Bundle saveInstancestate) {
        super.onCreate(saveInstancestate);
        setContentView(R.layout.activity_seeting);
        setStatusBarColor(R.color.colorPrimary);
        findViewById(R.id.back_arrow).setOnClickListener(this);
        findViewById(R.id.download_dir_layout).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
        findViewById(R.id.clear_cookies).setOnClickListener(this);
        findViewById(R.id.lang_choose).setOnClickListener(this);
        findViewById(R.id.search_engine).setOnClickListener(this);
        onlywifiButton = findViewById(R.id.wifi_switch);
        View shadowView = findViewById(R.id.shadow_view);
        // From API 21 the toolbar casts a real 3dp elevation shadow; older devices tint a separate
        // shadow view instead. DensityUtil.init must run before dpToPx.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DensityUtil.init(this);
            findViewById(R.id.toolbar).setElevation(DensityUtil.dpToPx(3.0F));
        } else {
            shadowView.setBackgroundResource(R.color.shadow);
        }

        // A missing preference defaults to false, so on first run Wi-Fi-only is off.
        onlyWifi = PrefsUtil.getBoolean("onlywifi", false);
        onlywifiButton.setChecked(onlyWifi);
        findViewById(R.id.wifi_mode).setOnClickListener(this);
        onlywifiButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                // The state is saved at once; the field update keeps the wifi_mode row's toggle
                // starting from the current state.
                PrefsUtil.put("onlywifi", ischecked);
                onlyWifi = ischecked;
            }
        });
        downloadPathView = findViewById(R.id.download_path);
        // The path shown at start comes from FileHelper, the same store that onActivityResult
        // writes to.
        dwonloadPath = FileHelper.getSavePath();
        downloadPathView.setText(dwonloadPath);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0x106 must match the request code used in onClick for download_dir_layout.
        if (requestCode == 0x106) {
            // A cancelled pick, a null Intent or an Intent without filedir leaves the path
            // unchanged.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("filedir")) {
                dwonloadPath = data.getStringExtra("filedir");
                // The path is saved before the label changes, so the next onCreate reads the new
                // value.
                FileHelper.setSavePath(dwonloadPath);
                downloadPathView.setText(dwonloadPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any view id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.back_arrow:
                finish();
                break;
            case R.id.clear_cache:
                clearCache();
                break;
            case R.id.clear_cookies:
                clearCookies();
                break;
            case R.id.clear_history:
                clearHistory();
                break;
            case R.id.download_dir_layout:
                // The current path goes out under the same filedir key that onActivityResult reads
                // the result from.
                Intent intent = new Intent(this, FileDirActivity.class);
                intent.putExtra("filedir", dwonloadPath);
                startActivityForResult(intent, 0x106);
                break;
            case R.id.lang_choose:
                chooseLanguage();
                break;
            case R.id.search_engine:
                chooseSearchEngine();
                break;
            // The cached flag is flipped rather than the switch being read; the new value is then
            // saved and the switch is moved to match.
            case R.id.wifi_mode:	onlyWifi = !onlyWifi;
                PrefsUtil.put("onlywifi", onlyWifi);
                onlywifiButton.setChecked(onlyWifi);
            default:
                break;

        }
    }

    /**
     * Uses the google_dialog layout with its title hidden; agree dismisses the dialog, clears the
     * cache through BrowserUtil and shows a success toast, while disagree only dismisses.
     */
    public void clearCache() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        final View vi = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);
        TextView txttitle = vi.findViewById(R.id.dialog_title);
        TextView txtcontent = vi.findViewById(R.id.dialog_content);
        TextView txtagree = vi.findViewById(R.id.dialog_agree);
        TextView txtdisagree = vi.findViewById(R.id.dialog_disagree);
        txttitle.setVisibility(View.GONE);
        txtcontent.setText(getResources().getString(R.string.sp_clear_cache_hint));
        final Dialog dialog = b.create();
        // show() must come first: the custom view goes into the window only after the AlertDialog
        // has set up its own content, so that content cannot replace it, and the full-width layout
        // is applied to the shown window.
        dialog.show();
        dialog.getWindow().setContentView(vi);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        txtagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                BrowserUtil.clearCache(SeetingActivity.this);
                ToastUtil.show(SeetingActivity.this, getResources().getString(R.string.sp_clear_cache_success));
            }
        });
        txtdisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Same confirmation flow as clearCache, using the history texts; agree removes all history
     * through HistoryService.
     */
    public void clearHistory() {

        final View vi = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);
        TextView txttitle = vi.findViewById(R.id.dialog_title);
        TextView txtcontent = vi.findViewById(R.id.dialog_content);
        TextView txtagree = vi.findViewById(R.id.dialog_agree);
        TextView txtdisagree = vi.findViewById(R.id.dialog_disagree);
        txttitle.setVisibility(View.GONE);
        txtcontent.setText(getResources().getString(R.string.sp_clear_history_hint));
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(vi);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        txtagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HistoryService.removeAllHistory(SeetingActivity.this);
                ToastUtil.show(SeetingActivity.this, getResources().getString(R.string.sp_clear_history_success));
            }
        });
        txtdisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same confirmation flow as clearCache, but agree clears cookies through BrowserUtil.
     */
    public void clearCookies() {
        final View vi = LayoutInflater.from(this).inflate(R.layout.google_dialog, null);
        TextView txttitle = vi.findViewById(R.id.dialog_title);
        TextView txtcontent = vi.findViewById(R.id.dialog_content);
        TextView txtagree = vi.findViewById(R.id.dialog_agree);
        TextView txtdisagree = vi.findViewById(R.id.dialog_disagree);
        txttitle.setVisibility(View.GONE);
        txtcontent.setText(getResources().getString(R.string.sp_clear_cookie_hint));
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(vi);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        txtagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BrowserUtil.clearCookies(SeetingActivity.this);
                ToastUtil.show(SeetingActivity.this, getResources().getString(R.string.sp_clear_cookie_success));
            }
        });
        txtdisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Saved values are string codes: 2 maps to row 0, 3 to row 1, and any other value, including
     * the default 5, to row 2. For example, a saved 3 sets checkItem to 1, and choosing row 0 then
     * saves 2.
     */
    public void chooseSearchEngine() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Integer.valueOf throws NumberFormatException if the saved string is not a number.
        int engine = Integer.valueOf(prefs.getString("search_engine", "5"));

        String[] engineName = new String[]{
                getResources().getString(R.string.setting_summary_search_engine_baidu),
                getResources().getString(R.string.setting_summary_search_engine_bing),
                getResources().getString(R.string.setting_summary_search_engine_google)
        };
        int checkItem = 2;
        if (engine == 2) {
            checkItem = 0;
        } else if (engine == 3) {
            checkItem = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.setting_title_search_engine));
        builder.setSingleChoiceItems(engineName, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // commit() writes synchronously on the UI thread before the dialog closes.
                    prefs.edit().putString("search_engine", "2").commit();
                } else if (which == 1) {
                    prefs.edit().putString("search_engine", "3").commit();
                } else if (which == 2) {
                    prefs.edit().putString("search_engine", "5").commit();
                }
                // mSearchEngineDialog is already set here, because create() runs before show()
                // makes the rows clickable.
                mSearchEngineDialog.dismiss();
            }
        });
        mSearchEngineDialog = builder.create();
        mSearchEngineDialog.show();
        // The full width is set after show() so that it applies to the window the dialog built.
        mSearchEngineDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The checked row is the saved selectlanguage index; if none is saved, it falls back to the
     * row for the system language, or to row 0 for any language not listed.
     */
    public void chooseLanguage() {
        // Java's Locale reports Indonesian with the legacy code in, which is why in selects row 3.
        String localLang = Locale.getDefault().getLanguage();
        int index = 0;
        if (localLang.equals("zh")) {
            index = 0;
        } else if (localLang.equals("en")) {
            index = 1;
        } else if (localLang.equals("hi")) {
            index = 2;
        } else if (localLang.equals("in")) {
            index = 3;
        } else if (localLang.equals("pt")) {
            index = 4;
        } else if (localLang.equals("ur")) {
            index = 5;
        }
        // Example: on a Portuguese system with no saved choice, index is 4 and row 4 is checked;
        // once a row is saved, that row wins.
        int selectItem = PrefsUtil.getInt("selectlanguage", index);

        String[] array = new String[]{
                getString(R.string.lan_chinese),
                getString(R.string.lan_en),
                getString(R.string.lan_hi_rIN),
                getString(R.string.lan_id),
                getString(R.string.lan_pt_rBR),
                getString(R.string.lan_ur)
        };
        // This array runs parallel to the labels above: position i in both is the same language,
        // so which indexes both arrays.
        final String[] languages = {
                "zh",
                "en",
                "hi-rIN",
                "in-rID",
                "pt-rBR",
                "ur"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_language));
        builder.setSingleChoiceItems(array, selectItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code is applied, then refreshLanguage runs, then the index is saved so the
                // next dialog checks this row.
                LanguageUtil.setLanguage(SeetingActivity.this, languages[which]);
                refreshLanguage();
                PrefsUtil.put("selectlanguage", which);
                if (mLanguageDialog != null) {
                    mLanguageDialog.dismiss();
                }
            }
        });
        mLanguageDialog = builder.create();
        mLanguageDialog.show();
        Window dialogWindow = mLanguageDialog.getWindow();
        // getWindow() can return null, hence the guard before resizing.
        if (dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}
