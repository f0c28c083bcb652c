/*
 * Holds the SDK's runtime configuration as one map of string keys to string values, built in
 * layers when a Settings object is constructed. Hard-coded defaults load first, then key=value
 * pairs from the application's manifest meta-data, then values saved in SharedPreferences, and
 * later the server's JSON response through loadJSONValues. The first object built becomes the
 * shared static Instance, and the rest of the SDK reads flags, URLs and identifiers through its
 * getters. The class also builds the JSON bodies for the event calls and holds shared
 * collaborators such as the biller, channel SDK, reward system and main activity. Tasks queued
 * with addPostInitTask and billing points wait until the server JSON has been read.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrator.analytics.RewardSystem;
import com.talrator.billing.AbstractBiller;
import com.talrator.billing.BillingResult;
import com.talrator.billing.IAPGiftData;
import com.talrator.channels.AbstractChannel;
import com.talrator.common.cp.CrossPromotion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * All settings are stored as strings, so boolean getters compare against the literal "true" and
 * numeric getters parse with a fallback; a value written as "TRUE" or " true" therefore reads as
 * false in most getters.
 */
public class Settings
{
    /**
     * Set by the first constructor call only; later Settings objects still load their own values
     * but never replace this reference.
     */
    public static Settings Instance;
    /**
     * Baseline for every key, copied into values before anything else, and also the reference
     * checkManifestData compares against to detect required keys the manifest left unset.
     */
    private static final HashMap<String, String> defaultSettingsValues;
    /**
     * Each constant's string matches a literal key used in the values map; the methods in this
     * class use the literals directly, so changing a constant here does not change which key they
     * read or write.
     */
    private static final String JSON_KEY_IS_ACTIVATED = "is_activated";
    private static final String JSON_KEY_OPERATOR = "operator";
    private static final String JSON_KEY_PREV_UPDATE_CHECK = "previous_update_check";
    private static final String JSON_KEY_UPDATE_INTERVAL = "update_interval";
    private static final String JSON_KEY_SPLASH_TIMEOUT = "splash_timeout";
    private static final String JSON_KEY_INSTALLATION_ID = "installation_long";
    private static final String JSON_KEY_CHECK_UPDATES = "check_update";
    private static final String JSON_KEY_NEW_VERSION_AVAILABLE = "new_version_available";
    private static final String JSON_KEY_NEW_VERSION_URL = "new_version_url";
    private static final String JSON_KEY_NEW_VERSION_IMAGE = "new_version_image";
    private static final String JSON_KEY_NEW_VERSION_SIZE = "new_version_size";
    private static final String JSON_KEY_EVENTS_UPDATE_URL = "update_url";
    private static final String JSON_KEY_EVENTS_ERROR_URL = "error_url";
    private static final String JSON_KEY_EVENTS_CHECK_URL = "check_url";
    private static final String JSON_KEY_EVENTS_BUTTONPRESS_URL = "buttonpress_url";
    private static final String JSON_KEY_EVENTS_BILLINGRESULT_URL = "billingresult_url";
    private static final String JSON_KEY_EVENTS_PROMOCODE_URL = "promocode_url";
    private static final String JSON_KEY_EVENTS_DAILY_REWARD_URL = "daily_reward_url";
    private static final String JSON_KEY_EVENTS_IAPGIFT_URL = "iapgift_url";
    private static final String JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL = "apk_download_result_url";
    private static final String JSON_KEY_EVENTS_APK_INSTALL_LOG_URL = "apk_install_log_url";
    private static final String JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL = "apk_launch_log_url";
    private static final String JSON_KEY_JSON_READ_FLAG = "json_is_read";
    private static final String JSON_KEY_SEND_EXCEPTIONS = "send_exceptions";
    public static final String JSON_KEY_SHOW_LOGS = "show_logs";
    public static final String JSON_KEY_SCREENS = "screens";
    public static final String JSON_KEY_APP_VERSION = "current_version";
    public static final String JSON_KEY_CHANNEL_ID = "channel_id";
    public static final String JSON_KEY_VENDOR_ID = "cp_id";
    public static final String JSON_KEY_TARGET_LOCATION = "target_location";
    public static final String JSON_KEY_APP_ID = "game_id";
    public static final String JSON_KEY_GAME_ACTIVITY = "game_activity";
    public static final String JSON_KEY_FORCE_OPERATOR = "force_operator";
    public static final String JSON_KEY_SUPPORT_MULTIUSER = "support_multiuser";
    private static final String JSON_KEY_FORCE_UPDATE = "force_update";
    private static final String JSON_KEY_ANDROID_ID = "android_id";
    private static final String JSON_KEY_UNICOM_PACKAGED_TYPE = "unicom_packaged_type";
    private static final String JSON_KEY_GAME_VERSION_CODE = "game_version_code";
    private static final String JSON_KEY_GAME_VERSION_NAME = "game_version_name";
    private static final String JSON_KEY_IS_EVALUATION_VERSION = "is_evaluation_version";
    private static final String JSON_KEY_EVALUATION_EXPIRED = "evaluation_expired";
    private static final String JSON_KEY_SHOW_CROSSPROMOTION = "show_crosspromotion";
    private static final String JSON_KEY_CROSSPROMOTION_OBJECT = "crosspromotion";
    private static final String JSON_KEY_INIT_CHANNEL_ADS = "init_channel_ads";
    private static final String JSON_KEY_INIT_CHANNEL_SDK = "init_channel_sdk";
    private static final String JSON_KEY_CMCC_TESTING_PASSED = "cmcc_passed";
    private static final String JSON_KEY_THIRDPRESENCE_VIDEO_ADS_ACTIVATED = "thirdpresence_video_ads_activated";
    private static final String JSON_KEY_LEADERBOARD_ACTIVATED = "leaderboard_activated";
    private static final String JSON_KEY_SOCIAL_LEADERBOARD_SESSION_URL = "leaderboard_session_url";
    private static final String JSON_KEY_SOCIAL_LEADERBOARD_FETCH_URL = "leaderboard_fetch_url";
    private static final String JSON_KEY_SOCIAL_LEADERBOARD_SCORE_URL = "leaderboard_score_url";
    private static final String JSON_KEY_WORDS_API_CHECK_WORD_URL = "words_api_check_word_url";
    private static final String JSON_KEY_WORDS_API_GET_WORDS_URL = "words_api_get_words_url";
    public static final String JSON_KEY_SHOW_LOGOUT_BUTTON = "show_logout_button";
    public static final String JSON_KEY_SHOW_MORE_GAMES_BUTTON = "show_more_games_button";
    public static final String JSON_KEY_SHOW_TELECOM_DISCLAIMER = "show_telecom_disclaimer";
    public static final String JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG = "show_talrator_update_dialog";
    public static final String JSON_KEY_GAME_IS_LANDSCAPE = "game_is_landscape";
    /**
     * Keys written to SharedPreferences by saveToPhone, in addition to every entry of newUrls; any
     * key not listed here is rebuilt from defaults, manifest or server JSON on each start.
     */
    private ArrayList<String> saveToPhone = new ArrayList<String>() {
        {
            this.add("is_activated");
            this.add("installation_long");
            this.add("splash_timeout");
            this.add("screens");
            this.add("update_interval");
            this.add("previous_update_check");
            this.add("send_exceptions");
            this.add("cmcc_passed");
            this.add("leaderboard_activated");
            this.add("init_channel_ads");
        }
    };
    /**
     * checkManifestData flags any of these whose value still equals its default, so a manifest
     * must set all of them, and to something other than the default, for phone values to be
     * loaded.
     */
    private ArrayList<String> requiredManifestKeys = new ArrayList<String>() {
        {
            this.add("game_id");
            this.add("cp_id");
            this.add("current_version");
            this.add("game_activity");
        }
    };
    /**
     * Single store for all settings; later layers overwrite earlier ones key by key, so the last
     * writer among defaults, manifest, phone and server JSON wins.
     */
    private HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Filled by readManifestValues in the constructor and emptied into values by
     * loadManifestValues, which then sets it to null, so the manifest is merged only once per
     * object.
     */
    private HashMap<String, String> preloadedManifestValues = new HashMap<String, String>();
    /**
     * Event URLs sent by the server; they are only persisted by saveToPhone and do not change
     * values directly, so they take effect when a later Settings object reads them back in
     * loadPhoneValues.
     */
    private HashMap<String, String> newUrls = new HashMap<String, String>();
    private Consts.Operators operator;
    /**
     * Target locations keyed by name; loadManifestValues guarantees target_location names one of
     * these, which makes the unchecked lookups elsewhere in the class succeed.
     */
    private static final HashMap<String, TargetLocation> locations;
    /**
     * Callbacks waiting for the server JSON; loadJSONValues runs them once in insertion order and
     * then clears the list.
     */
    private ArrayList<IPostInitTask> postInitTasks = new ArrayList<IPostInitTask>();
    /**
     * Parsed server response, kept after loadJSONValues so that setBiller can still push billing
     * points to a biller registered later.
     */
    private SettingsData settingsData;
    /**
     * Cross-promotion block from the server JSON, or null when the server sent none;
     * getButtonClickJSON dereferences it.
     */
    private SettingsData.Crosspromotion crosspromo;
    private AbstractChannel channelSdk;
    private AbstractBiller biller;
    private RewardSystem rewarder;
    private Activity gameMainActivity;
    private ThirdpresenceInterstitial videoListener;
    /**
     * Starts as an empty map and is replaced wholesale by setIAPGiftDatas rather than merged.
     */
    private HashMap<String, IAPGiftData> IAPGiftDatas;
    /**
     * Static, shared by all instances; both fields get their starting values in the static
     * initializer at the end of the class.
     */
    public static String mProvinceName;
    public static int mProvinceIdx;

    /**
     * Reads the manifest before anything else so that its show_logs entry can switch Log.LOG on or
     * off before loadSettings starts logging; later overrides of show_logs in values do not change
     * Log.LOG.
     */
    public Settings(final Context currentContext) {
        this.crosspromo = null;
        this.channelSdk = null;
        this.biller = null;
        this.IAPGiftDatas = new HashMap<String, IAPGiftData>();
        if (Settings.Instance == null) {
            Settings.Instance = this;
        }
        this.readManifestValues(currentContext);
        Log.LOG = "true".equals(this.preloadedManifestValues.get("show_logs"));
        this.loadSettings(currentContext);
    }

    /**
     * Builds values in order: defaults, then manifest, then phone storage only if the required
     * manifest keys are valid; afterwards it ensures an installation ID, resolves the operator and
     * records the game's version from the PackageManager. Each step depends on the previous one,
     * for example the SharedPreferences file name uses game_id from the manifest.
     */
    private void loadSettings(final Context currentContext) {
        this.loadDefaultValues();
        Log.i("MySDK Common Java", "Loaded default settings: {\"settings\":" + this.toJSON() + "}");
        this.loadManifestValues();
        Log.i("MySDK Common Java", "Loaded settings from manifest: {\"settings\":" + this.toJSON() + "}");
        // With bad manifest data the saved phone values are skipped entirely, so activation state,
        // the installation ID and the update timing all fall back to defaults for this run.
        if (this.checkManifestData()) {
            this.loadPhoneValues(currentContext);
            Log.i("MySDK Common Java", "Loaded settings from phone: {\"settings\":" + this.toJSON() + "}");
        }
        else {
            Log.w("MySDK Common Java", "Bad data in AndroidManifest.xml meta-data. This WILL lead to problems in future. Please fix. Key values reported in earlier log message (error).");
        }
        // The default installation ID is empty, so this branch runs on the first start or whenever
        // no saved ID was loaded; the new ID is saved at once and the cross-promotion launch log
        // is sent only on that occasion.
        if (this.values.get("installation_long") == null || this.values.get("installation_long").isEmpty() || this.values.get("installation_long").equals("")) {
            Log.i("MySDK Common Java", "Going to create installationID - this is done once per installation");
            this.createInstallationID();
            this.saveToPhone(currentContext);
            this.sendCrossPromoLaunchLog(currentContext);
        }
        // The location object decides the operator from the context; the lookup cannot miss
        // because loadManifestValues replaced any unknown target_location with "test".
        this.operator = Settings.locations.get(this.values.get("target_location")).solveOperator(currentContext);
                
        Log.i("MySDK Common Java", "Operator is  " + this.operator.toString());
        // force_operator defaults to "", so this only runs when the manifest sets it; the name
        // must equal an operator's toString exactly, and an unmatched name leaves the solved
        // operator in place.
        if (!"".equals(this.values.get("force_operator"))) {
            for (final Consts.Operators op : Consts.Operators.values()) {
                if (op.toString().equals(this.values.get("force_operator"))) {
                    this.operator = op;
                    Log.i("MySDK Common Java", "Operator is forced to " + this.operator.toString());
                    break;
                }
            }
        }
        // Written after the phone values so the installed package's version always wins; if the
        // package lookup fails both keys keep their empty defaults.
        final PackageManager packageManager = currentContext.getPackageManager();
        final String packageName = currentContext.getPackageName();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            this.values.put("game_version_code", String.valueOf(packageInfo.versionCode));
            this.values.put("game_version_name", packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.w("MySDK Common Java", "Failed to load game version info.");
            ExceptionHandler.HandleException(Settings.class.getName(), "loadSettings", ex, true);
        }
    }

    /**
     * Every operator falls through to the default branch and returns without changing any setting.
     */
    private void setOperatorBasedSettings() {
        // No operator currently needs specific settings.
        switch (this.operator) {
            default:
                return;
        }
    }

    /**
     * Copies the server's response into values as strings, queues new event URLs for saving,
     * records the cross-promotion block, stamps the update check, and then runs the work that
     * waited for this data: post-init tasks, cross-promotion display and billing point updates.
     * Any exception stops the remaining steps, so a failure before json_is_read is set leaves
     * isJsonRead false and the queued tasks unrun.
     */
    public void loadJSONValues(final JsonObject json) {
        try {
            // Gson maps the JSON onto SettingsData by field name; fields missing from the response
            // keep Java defaults, so booleans become false and strings null.
            this.settingsData = new Gson().fromJson(json, SettingsData.class);


            // Only an available update copies the URL, image and size; otherwise just the flag is
            // reset and the earlier URL, image and size values remain in the map.
            if (this.settingsData.getSettings().isNew_version_available()) {
                this.values.put("new_version_available", String.valueOf(this.settingsData.getSettings().isNew_version_available()));
                this.values.put("new_version_url", this.settingsData.getSettings().getNew_version_url());
                this.values.put("new_version_image", this.settingsData.getSettings().getNew_version_image());
                this.values.put("new_version_size", this.settingsData.getSettings().getNew_version_size());
            }
            else {
                this.values.put("new_version_available", "false");
            }
            this.values.put("update_interval", String.valueOf(this.settingsData.getSettings().getUpdate_interval()));
            // Appending a boolean yields "true" or "false", the same text String.valueOf gives in
            // the lines below.
            this.values.put("is_activated", new StringBuilder().append(this.settingsData.getSettings().isIs_activated()).toString());




            this.values.put("evaluation_expired", new StringBuilder().append(this.settingsData.getSettings().isEvaluation_expired()).toString());
            this.values.put("init_channel_sdk", String.valueOf(this.settingsData.getSettings().isInit_channel_sdk()));
            this.values.put("init_channel_ads", String.valueOf(this.settingsData.getSettings().isInit_channel_ads()));
            this.values.put("cmcc_passed", String.valueOf(this.settingsData.getSettings().isCmcc_passed()));
            this.values.put("leaderboard_activated", String.valueOf(this.settingsData.getSettings().isLeaderboard_activated()));
            this.values.put("thirdpresence_video_ads_activated", String.valueOf(this.settingsData.getSettings().isThirdpresence_video_ads_activated()));
            
            // Each URL is queued only when the server sent one, so absent URLs keep whatever was
            // saved before when saveToPhone writes newUrls.
            if (this.settingsData.getSettings().getEvents_update_url() != null) {
                this.newUrls.put("update_url", this.settingsData.getSettings().getEvents_update_url());
            }
            if (this.settingsData.getSettings().getEvents_error_url() != null) {
                this.newUrls.put("error_url", this.settingsData.getSettings().getEvents_error_url());
            }
            if (this.settingsData.getSettings().getEvents_check_url() != null) {
                this.newUrls.put("check_url", this.settingsData.getSettings().getEvents_check_url());
            }
            if (this.settingsData.getSettings().getEvents_billingresult_url() != null) {
                this.newUrls.put("billingresult_url", this.settingsData.getSettings().getEvents_billingresult_url());
            }
            if (this.settingsData.getSettings().getEvents_buttonpress_url() != null) {
                this.newUrls.put("buttonpress_url", this.settingsData.getSettings().getEvents_buttonpress_url());
            }
            // show_crosspromotion simply mirrors whether the server included a cross-promotion
            // object.
            this.crosspromo = this.settingsData.getSettings().getCrosspromotion();
            if (this.crosspromo != null) {
                this.values.put("show_crosspromotion", "true");
            }
            else {
                this.values.put("show_crosspromotion", "false");
            }
            // check_update was set by loadPhoneValues when the interval had elapsed; the timestamp
            // recorded here is only kept across restarts if saveToPhone is called afterwards.
            if (this.checkUpdates()) {
                this.values.put("previous_update_check", String.valueOf(System.currentTimeMillis()));
            }
            this.values.put("json_is_read", "true");
            Log.i("MySDK Common Java", "Settings loaded from JSON");
            // Tasks run on the calling thread before the list is cleared; a task added after this
            // point waits for the next loadJSONValues call.
            if (this.postInitTasks.size() > 0) {
                Log.i("MySDK Common Java", "Executing post init tasks");
                for (final IPostInitTask task : this.postInitTasks) {
                    task.run();
                }
                this.postInitTasks.clear();
                Log.i("MySDK Common Java", "Done executing post init tasks");
            }
            // The cross-promotion screen is started only if setGameMainActivity was called before
            // the JSON arrived.
            if (this.gameMainActivity != null) {
                new CrossPromotion(this.gameMainActivity);
            }

            // Reads the biller of the shared Instance, which is this object only when it was the
            // first one constructed; if no biller is set yet, setBiller delivers the points later
            // from settingsData.
            final AbstractBiller biller = Settings.Instance.getBiller();
            if (biller != null) {
                for (final SettingsData.BillingPoint bp : this.settingsData.getSettings().getBilling_points()) {
                    if (bp != null) {
                        Settings.Instance.getBiller().UpdateBillingPoint(bp);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("MySDK Common Java", "Unable to load json from server. See Stack Trace below.");
            ExceptionHandler.HandleException(Settings.class.getName(), "loadJSONValues", ex, true);
        }
    }

    /**
     * Shows the video only when a listener is registered and reports ready; otherwise it only
     * logs.
     */
    public void showThirdpresenceInterstitial () {
        if (this.videoListener != null && this.videoListener.isReady()) {
            Log.e("MySDK Common Java", "Thirdpresence is ready!");
            this.videoListener.show();
        } else {
            Log.e("MySDK Common Java", "Thirdpresence is not ready yet!");
        }
    }

    /**
     * Writes the persisted keys and every server-supplied URL into the SharedPreferences file
     * named "com.talrator." plus game_id, the same file loadPhoneValues reads. commit is
     * synchronous, so the values are on disk when this returns true; any exception is reported and
     * yields false.
     */
    public boolean saveToPhone(final Context currentContext)  {
        boolean success;
        try {
            final SharedPreferences prefs = currentContext.getSharedPreferences("com.talrator." + this.values.get("game_id"), Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            for (final String key : this.saveToPhone) {
                // A key whose value is null is passed as null, which the SharedPreferences editor
                // treats as removing that key.
                editor.putString(key, this.values.get(key));
            }
            for (final Map.Entry<String, String> newUrl : this.newUrls.entrySet()) {
                editor.putString(newUrl.getKey(), newUrl.getValue());
            }
            editor.commit();
            Log.i("MySDK Common Java", "Saved settings to device.");
            Log.i("MySDK Common Java", "Settings: " + this.toJSON());
            success = true;
        }
        catch (Exception ex) {
            Log.e("MySDK Common Java", "Error while saving Settings to phone. See StackTrace below.");
            ExceptionHandler.HandleException(Settings.class.getName(), "saveToPhone", ex, true);
            success = false;
        }
        return success;
    }

    /**
     * Overlays saved values onto the current ones, each read using the current value as its
     * fallback so keys never saved keep their manifest or default value. It also decides whether
     * an update check is due.
     */
    private void loadPhoneValues(final Context currentContext) {
        if (currentContext == null) {
            Log.e("MySDK Common Java", "Settings: Given Context is null.");
        }
        else {
            try {
                final SharedPreferences prefs = currentContext.getSharedPreferences("com.talrator." + this.values.get("game_id"), Context.MODE_PRIVATE);
                this.values.put("is_activated", prefs.getString("is_activated", this.values.get("is_activated")));
                // Falls back to the older preferences file when the new one holds nothing usable
                // or "0".
                if (this.values.get("is_activated") == null || this.values.get("is_activated").isEmpty() || "0".equals(this.values.get("is_activated"))) {
                    final SharedPreferences oldPrefs = currentContext.getSharedPreferences("TalraTor", 0);
                    // getInt returns 0 when the legacy key is absent, so a device with neither
                    // store ends with "0", which isActivated treats as not activated.
                    this.values.put("is_activated", new StringBuilder().append(oldPrefs.getInt("Activated", 0)).toString());
                }
                this.values.put("installation_long", prefs.getString("installation_long", this.values.get("installation_long")));
                this.values.put("splash_timeout", prefs.getString("splash_timeout", this.values.get("splash_timeout")));
                this.values.put("update_interval", prefs.getString("update_interval", this.values.get("update_interval")));
                this.values.put("previous_update_check", prefs.getString("previous_update_check", this.values.get("previous_update_check")));
                this.values.put("screens", prefs.getString("screens", this.values.get("screens")));
                // These five URL keys match the ones saveToPhone persists from newUrls, so
                // server-sent URLs saved earlier replace the manifest-derived URLs here.
                this.values.put("update_url", prefs.getString("update_url", this.values.get("update_url")));
                this.values.put("error_url", prefs.getString("error_url", this.values.get("error_url")));
                this.values.put("check_url", prefs.getString("check_url", this.values.get("check_url")));
                this.values.put("billingresult_url", prefs.getString("billingresult_url", this.values.get("billingresult_url")));
                this.values.put("buttonpress_url", prefs.getString("buttonpress_url", this.values.get("buttonpress_url")));
                this.values.put("daily_reward_url", prefs.getString("daily_reward_url", this.values.get("daily_reward_url")));
                this.values.put("cmcc_passed", prefs.getString("cmcc_passed", this.values.get("cmcc_passed")));
                this.values.put("leaderboard_activated", prefs.getString("leaderboard_activated", this.values.get("leaderboard_activated")));
                // Both start at 0, so if parsing fails the check below compares against zero; if
                // the first parse fails the second never runs.
                long prevCheck = 0L;
                long updateInterval = 0L;
                try {
                    prevCheck = Long.parseLong(this.values.get("previous_update_check"));
                    updateInterval = Long.parseLong(this.values.get("update_interval"));
                }
                catch (Exception ex) {
                    Log.e("MySDK Common Java", "Unable to parse previous update. See Stack Trace below.");
                    ExceptionHandler.HandleException(Settings.class.getName(), "loadPhoneValues", ex, true);
                }
                // Interval is in days. Example: saved check at 1,000,000,000 ms with interval 7
                // gives 7 × 86,400,000 = 604,800,000, so a check is due once the clock passes
                // 1,604,800,000. With the default previous check of 0 the difference is the
                // current time itself, so the first run always sets check_update.
                if (System.currentTimeMillis() - prevCheck > DateUtils.DAY_IN_MILLIS * updateInterval) {
                    Log.i("MySDK Common Java", System.currentTimeMillis() + " - " + prevCheck + " > 1000 * 60 * 60 * 24 * " + updateInterval);
                    this.values.put("check_update", "true");
                }
            }
            catch (Exception ex) {
                Log.e("MySDK Common Java", "Error while saving Settings to phone. See StackTrace below.");
                ExceptionHandler.HandleException(Settings.class.getName(), "loadPhoneValues", ex, true);
            }
        }
    }

    /**
     * Copies every default so that later layers only need to overwrite keys, and every key in the
     * defaults table is present in values afterwards.
     */
    private void loadDefaultValues() {
        for (final String key : Settings.defaultSettingsValues.keySet()) {
            this.values.put(key, Settings.defaultSettingsValues.get(key));
        }
    }

    /**
     * Parses the manifest meta-data string named by Consts.ANDROIDMANIFEST_SETTINGS as entries
     * separated by ";" with key and value split on "=". An entry is kept only if it splits into
     * exactly two parts, so "a=b=c" is dropped, and "a=" is dropped too because split discards the
     * trailing empty part; a later duplicate key overwrites an earlier one. A missing meta-data
     * bundle or string ends in the generic catch and returns false, which the constructor does not
     * check.
     */
    private boolean readManifestValues(final Context currentContext) {
        boolean success;
        try {
            final PackageManager pm = currentContext.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(currentContext.getPackageName(), PackageManager.GET_META_DATA);
            for (final String s : packageInfo.applicationInfo.metaData.getString(Consts.ANDROIDMANIFEST_SETTINGS).split(";")) {
                final String[] keyVal = s.split("=");
                if (keyVal.length == 2) {
                    this.preloadedManifestValues.put(keyVal[0], keyVal[1]);
                    Log.i("MySDK Common Java", "AndroidManifest.xml gives key '" + keyVal[0] + "' with value '" + keyVal[1] + "'");
                }
            }
            success = true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.w("MySDK Common Java", "Could not load manifest meta-data. See stack trace below.");
            ExceptionHandler.HandleException(Settings.class.getName(), "readManifestValues", ex, true);
            success = false;
        }
        catch (Exception ex) {
            Log.w("MySDK Common Java", "Could not load manifest meta-data. See stack trace below.");
            ExceptionHandler.HandleException(Settings.class.getName(), "readManifestValues", ex, true);
            success = false;
        }
        return success;
    }

    /**
     * Merges the preloaded manifest pairs and then derives all event, leaderboard and words URLs
     * from the chosen location, overwriting any URL the manifest or defaults gave. For location
     * "test" the settings URL becomes that location's base URL followed by event/settings. The
     * method can run only once per object because it nulls the preloaded map.
     */
    private void loadManifestValues() {
        for (final String key : this.preloadedManifestValues.keySet()) {
            this.values.put(key, this.preloadedManifestValues.get(key));
        }
        // A missing or unknown target_location is replaced by "test", so the location lookups
        // below and in loadSettings always find an entry.
        if (!Settings.locations.keySet().contains(this.values.get("target_location"))) {
            this.values.put("target_location", "test");
        }
        this.values.put("update_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/settings");
        this.values.put("error_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/sdkerror");
        this.values.put("check_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/check");
        this.values.put("buttonpress_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/campaign/buttonpress");
        this.values.put("promocode_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/promocode");
        this.values.put("billingresult_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/billingresult");
        this.values.put("apk_download_result_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/apkdownloadresult");
        this.values.put("apk_install_log_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/apkinstalllog");
        this.values.put("apk_launch_log_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/apklaunchlog");
        this.values.put("daily_reward_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/dailyreward");
        this.values.put("iapgift_url", Settings.locations.get(this.values.get("target_location")).getBaseUrl() + "event/iapgift");
        this.values.put("leaderboard_fetch_url", Settings.locations.get(this.values.get("target_location")).getSocialUrl() + "v1/getleaderboards");
        this.values.put("leaderboard_session_url", Settings.locations.get(this.values.get("target_location")).getSocialUrl() + "v1");
        this.values.put("leaderboard_score_url", Settings.locations.get(this.values.get("target_location")).getSocialUrl() + "v1/score");
        this.values.put("words_api_check_word_url", Settings.locations.get(this.values.get("target_location")).getWordsUrl() + "v1/checkword");
        this.values.put("words_api_get_words_url", Settings.locations.get(this.values.get("target_location")).getWordsUrl() + "v1/getallwords");
        // Released after merging; a second call would fail on the null map.
        this.preloadedManifestValues = null;
        // show_logs in values follows the location alone, overriding any manifest value, though
        // Log.LOG was already set from the manifest in the constructor.
        if ("test".equals(this.values.get("target_location"))) {
            this.values.put("show_logs", "true");
        }
        else {
            this.values.put("show_logs", "false");
        }
    }

    /**
     * Looks in external storage under mysdk/install for a file named after this package with a
     * .log extension. If present, its lines are joined without separators, parsed as a flat JSON
     * object of strings, tagged with this installation ID, sent to the APK launch log URL through
     * LogMessageSender, and deleted. An empty file is deleted and reported through the catch
     * block; every failure is logged and nothing is thrown to the caller.
     */
    private void sendCrossPromoLaunchLog(final Context context) {
        try {
            final String fileName = context.getPackageName();
            Log.i("MySDK Common Java", "Checking for installation notification file " + fileName + ".log");
            final File talratorFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "mysdk" + File.separator + "install");
            final File file = new File(talratorFolder, fileName + ".log");
            if (file.exists()) {
                final BufferedReader buf = new BufferedReader(new FileReader(file));
                String content = "";
                String tmp;
                while ((tmp = buf.readLine()) != null) {
                    content += tmp;
                }
                buf.close();
                if (content.length() == 0) {
                    file.delete();
                    throw new Exception("File contents are empty.");
                }
                // The content must be a JSON object whose values are strings; any other shape
                // makes Gson throw and ends in the catch below, leaving the file in place.
                final HashMap<String, String> log = new Gson().fromJson(content, new TypeToken<HashMap<String, String>>() {}.getType());
                log.put("installed_installation_long", this.getInstallationID());
                final String json = new Gson().toJson(log);
                new LogMessageSender("Cross Promo Launch log").execute(json, this.getApkLaunchLogURL());
                // The file is deleted after the send is started, not after it completes, so a
                // failed send is not retried from this file.
                if (!file.delete()) {
                    Log.e("MySDK Common Java", "Failed to delete cross promo installation notification file!");
                }
            }
        }
        catch (Exception ex) {
            Log.e("MySDK Common Java", "Failed to send Cross Promo launch log");
            ExceptionHandler.HandleException(Settings.class.getName(), "sendCrossPromoLaunchLog", ex, true);
        }
    }

    /**
     * A required key is invalid when its value still equals the default, for example game_id left
     * as "" or game_activity left as the placeholder activity name. Every missing key is logged
     * before the result is returned, not just the first.
     */
    private boolean checkManifestData() {
        boolean isValid = true;
        for (final String key : this.requiredManifestKeys) {
            // Every required key has a default entry, so this lookup is never null and the
            // comparison also catches a key the manifest never provided.
            if (Settings.defaultSettingsValues.get(key).equals(this.values.get(key))) {
                isValid = false;
                Log.e("MySDK Common Java", key + " is not set in AndroidManifest.xml meta-data 'com_talrator_mysdk_settings' or is set to invalid value.");
            }
        }
        return isValid;
    }

    /**
     * A random UUID in its 36-character text form; only loadSettings calls it, when no ID was
     * found.
     */
    private void createInstallationID() {
        this.values.put("installation_long", UUID.randomUUID().toString());
    }

    /**
     * Both this and showExitScreen return true only when the screens value is exactly
     * OpenAndExit's string value.
     */
    public boolean showOpeningScreen() {
        return Consts.OperatorScreens.OpenAndExit.getStringVal().equals(this.values.get("screens"));
    }

    public boolean showExitScreen() {
        return Consts.OperatorScreens.OpenAndExit.getStringVal().equals(this.values.get("screens"));
    }

    /**
     * Anything other than "0" counts as activated, including "false" or "true" written from server
     * JSON.
     */
    public boolean isActivated() {
        return !this.values.get("is_activated").equals("0");
    }

    /**
     * Falls back to 2000 ms when the stored value is not a valid integer; Integer.parseInt also
     * throws NumberFormatException for null.
     */
    public int getSplashTimeOut() {
        int splash = 2000;
        try {
            splash = Integer.parseInt(this.values.get("splash_timeout"));
        }
        catch (NumberFormatException ex) {
            Log.e("MySDK Common Java", "Unable to convert splash timeout to integer.");
            ExceptionHandler.HandleException(Settings.class.getName(), "getSplashTimeOut", ex, true);
        }
        return splash;
    }

    public String getInstallationID() {
        return this.values.get("installation_long");
    }

    public String getAppID() {
        return this.values.get("game_id");
    }

    public String getVendorID() {
        return this.values.get("cp_id");
    }

    public boolean isTestEnvironment() {
        return "test".equals(this.values.get("target_location"));
    }

    /**
     * Maps the stored string back to its enum by string value; an unrecognised value gives Default
     * rather than null.
     */
    public Consts.OperatorScreens getScreens() {
        for (final Consts.OperatorScreens screens : Consts.OperatorScreens.values()) {
            if (screens.getStringVal().equals(this.values.get("screens"))) {
                return screens;
            }
        }
        return Consts.OperatorScreens.Default;
    }

    public String getChannelID() {
        return this.values.get("channel_id");
    }

    public String getAppVersion() {
        return this.values.get("current_version");
    }

    public String getGameVersionCode() {
        return this.values.get("game_version_code");
    }

    public String getGameVersionName() {
        return this.values.get("game_version_name");
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case and returns false for null or
     * anything else.
     */
    public boolean checkUpdates() {
        return Boolean.parseBoolean(this.values.get("check_update"));
    }

    /**
     * Stores the device's secure Android ID in memory only; it is not in the saveToPhone list, so
     * it must be set again after each start.
     */
    public void setAndroidID(final Activity activity) {
        final String androidid = android.provider.Settings.Secure.getString(activity.getContentResolver(), "android_id");
        this.values.put("android_id", androidid);
    }

    public String getAndroidID() {
        return this.values.get("android_id");
    }

    /**
     * Serialises the whole values map; Gson's default settings skip keys whose value is null.
     */
    public String toJSON() {
        return new GsonBuilder().create().toJson(this.values, Map.class);
    }

    /**
     * Builds the activation request body with four groups: common identifiers and versions, update
     * state, activation state with the vendor ID, and an empty settings object. is_activated is
     * sent as "false" only for "0" and as "true" for anything else, so the request yields
     * {"activation":{...},"settings":{},"common":{...},"update":{...}} in HashMap key order.
     */
    public String toActivationJSON() {
        final HashMap<String, String> common = new HashMap<String, String>();
        common.put("game_id", this.values.get("game_id"));
        common.put("channel_id", this.values.get("channel_id"));

        common.put("installation_long", this.values.get("installation_long"));
        common.put("game_version_code", this.values.get("game_version_code"));
        common.put("game_version_name", this.values.get("game_version_name"));
        final HashMap<String, String> update = new HashMap<String, String>();
        update.put("check_update", this.values.get("check_update"));
        update.put("current_version", this.values.get("current_version"));
        final HashMap<String, String> activation = new HashMap<String, String>();
        activation.put("is_activated", new StringBuilder().append("").append("0".equals(this.values.get("is_activated")) ? "false" : "true").toString());
        activation.put("cp_id", this.values.get("cp_id"));
        final HashMap<String, String> settings = new HashMap<String, String>();
        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("activation", activation);
        topLevel.put("settings", settings);
        topLevel.put("common", common);
        topLevel.put("update", update);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    /**
     * The data group carries evaluation_expired as an empty string next to the game and channel
     * IDs under info.
     */
    public String getEvaluationCheckJSON() {
        final HashMap<String, String> common = new HashMap<String, String>();
        common.put("game_id", this.values.get("game_id"));
        common.put("channel_id", this.values.get("channel_id"));
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("evaluation_expired", "");
        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("info", common);
        topLevel.put("data", data);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    /**
     * Requires a cross-promotion block from loadJSONValues; with none received, crosspromo is null
     * and the first getId call throws NullPointerException.
     */
    public String getButtonClickJSON(final SettingsData.Button btn)  {
        final HashMap<String, String> press = new HashMap<String, String>();
        press.put("app_id", this.values.get("game_id"));
        press.put("cp_id", this.values.get("cp_id"));
        press.put("app_version", this.values.get("current_version"));
        press.put("installation_long", this.values.get("installation_long"));
        press.put("channel_id", this.values.get("channel_id"));

        press.put("crosspromo_id", String.valueOf(this.crosspromo.getId()));
        press.put("crosspromo_type", String.valueOf(this.crosspromo.getType()));
        press.put("button_location", String.valueOf(btn.getLocation()));
        press.put("button_type", String.valueOf(btn.getType()));
        press.put("url", btn.getUrl());

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("press", press);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    /**
     * Like the other event builders, wraps one flat string map under a single top-level key, here
     * "result", and serialises it with Gson.
     */
    public String getBillingResultJSON(final BillingResult result)  {
        final HashMap<String, String> res = new HashMap<String, String>();
        res.put("result_code", String.valueOf(result.getResultCode()));
        res.put("billing_index", result.getBillingIndex());
        res.put("app_id", this.values.get("game_id"));
        res.put("cp_id", this.values.get("cp_id"));
        res.put("channel_id", this.values.get("channel_id"));
        res.put("installation_long", this.values.get("installation_long"));

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("result", res);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    public String getIAPGiftJSON() {
        final HashMap<String, String> iap = new HashMap<String, String>();
        iap.put("app_id", this.values.get("game_id"));
        iap.put("cp_id", this.values.get("cp_id"));
        iap.put("channel_id", this.values.get("channel_id"));

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("iap", iap);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    /**
     * activationConfirm is sent as the text "true" or "false" alongside the promo code and app
     * identifiers under the "code" key.
     */
    public String getPromoCodeJSON(final String promoCode, final boolean activationConfirm)  {
        final HashMap<String, String> code = new HashMap<String, String>();
        code.put("app_id", this.values.get("game_id"));
        code.put("cp_id", this.values.get("cp_id"));
        code.put("channel_id", this.values.get("channel_id"));
        code.put("promo_code", promoCode);
        code.put("activation_confirm", Boolean.toString(activationConfirm));

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("code", code);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    /**
     * The caller supplies the cross-promotion ID; the rest comes from values, wrapped under the
     * "log" key.
     */
    public String getInstallLogJSON(final String crossPromoID)  {
        final HashMap<String, String> log = new HashMap<String, String>();
        log.put("cross_promo_id", crossPromoID);
        log.put("app_id", this.values.get("game_id"));
        log.put("cp_id", this.values.get("cp_id"));
        log.put("channel_id", this.values.get("channel_id"));
        log.put("installation_long", this.values.get("installation_long"));

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("log", log);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    public String getGameActivityName() {
        return this.values.get("game_activity");
    }

    /**
     * Returns the settings event URL, which is the manifest-derived one unless a server-sent URL
     * was saved and reloaded on an earlier start.
     */
    public String getActivationURL() {
        return this.values.get("update_url");
    }

    public String getErrorURL() {
        return this.values.get("error_url");
    }

    public String getCheckURL() {
        return this.values.get("check_url");
    }

    public String getButtonPressURL() {
        return this.values.get("buttonpress_url");
    }

    public String getBillingResultURL() {
        return this.values.get("billingresult_url");
    }

    public String getIAPGiftUrl() {
        return this.values.get("iapgift_url");
    }

    /**
     * True only after loadJSONValues reached its end without an exception.
     */
    public boolean isJsonRead() {
        return "true".equals(this.values.get("json_is_read"));
    }

    public Consts.Operators getOperator() {
        return this.operator;
    }

    public String getTargetLocation() {
        return this.values.get("target_location");
    }

    /**
     * Texts come from the TargetLocation selected by target_location, which always exists after
     * loadManifestValues.
     */
    public HashMap<String, String> getLocalisedTexts() {
        return Settings.locations.get(this.values.get("target_location")).getTexts();
    }

    public boolean isUpdateAvailable() {
        return "true".equals(this.values.get("new_version_available"));
    }

    public String getNewVersionSize() {
        return this.values.get("new_version_size");
    }

    public String getNewVersionImageUrl() {
        return this.values.get("new_version_image");
    }

    public String getNewVersionUrl() {
        return this.values.get("new_version_url");
    }

    /**
     * Overrides the server's flag for the current run only; new_version_available is not among the
     * persisted keys.
     */
    public void setUpdatesAvailable(final boolean isAvailable) {
        this.values.put("new_version_available", String.valueOf(isAvailable));
    }

    public boolean sendExceptions() {
        return "true".equals(this.values.get("send_exceptions"));
    }

    /**
     * Falls back to 0, which is also the default, when the stored value is not an integer.
     */
    public int getUnicomPackagedType() {
        int type = 0;
        try {
            type = Integer.parseInt(this.values.get("unicom_packaged_type"));
        }
        catch (NumberFormatException ex) {
            Log.e("MySDK Common Java", "Unable to convert UnicomPackagedType to integer.");
            ExceptionHandler.HandleException(Settings.class.getName(), "getUnicomPackagedType", ex, true);
        }
        return type;
    }

    public boolean isEvaluationVersion() {
        return "true".equals(this.values.get("is_evaluation_version"));
    }

    public boolean isEvaluationExpired() {
        return "true".equals(this.values.get("evaluation_expired"));
    }

    public boolean isInitChannelSdk() {
        return "true".equals(this.values.get("init_channel_sdk"));
    }

    public boolean isInitChannelAds() {
        return "true".equals(this.values.get("init_channel_ads"));
    }

    public boolean isCMCCTestingPassed() {
        return "true".equals(this.values.get("cmcc_passed"));
    }

    public boolean isLeaderboardActivated() {
        return "true".equals(this.values.get("leaderboard_activated"));
    }

    public boolean isForceUpdate() {
        return "true".equals(this.values.get("force_update"));
    }

    public AbstractChannel getChannelSdk() {
        return this.channelSdk;
    }

    public AbstractBiller getBiller() {
        return this.biller;
    }

    public void setChannelSdk(final AbstractChannel channel) {
        this.channelSdk = channel;
    }

    /**
     * Stores the biller and, if server JSON was already parsed, pushes each non-null billing point
     * to it; together with loadJSONValues this delivers the points whichever of the two happens
     * first.
     */
    public void setBiller(final AbstractBiller biller) {
        this.biller = biller;
        if (this.settingsData != null && this.settingsData.getSettings() != null && this.settingsData.getSettings().getBilling_points() != null) {
            for (final SettingsData.BillingPoint bp : this.settingsData.getSettings().getBilling_points()) {
                if (bp != null) {
                    this.biller.UpdateBillingPoint(bp);
                }
            }
        }
    }

    public SettingsData.Crosspromotion getCrosspromo() {
        return this.crosspromo;
    }

    public void setRewardSystem(final RewardSystem rewardSystem) {
        this.rewarder = rewardSystem;
    }

    public RewardSystem getRewardSystem() {
        return this.rewarder;
    }

    /**
     * Tasks are only run by a later loadJSONValues call; adding one after the JSON was read leaves
     * it waiting.
     */
    public void addPostInitTask(final IPostInitTask task) {
        this.postInitTasks.add(task);
    }

    public Activity getGameMainActivity() {
        return this.gameMainActivity;
    }

    /**
     * Must be set before loadJSONValues for the cross-promotion screen to be started there.
     */
    public void setGameMainActivity(final Activity gameMainActivity) {
        this.gameMainActivity = gameMainActivity;
    }

    /**
     * Reports an APK download outcome with the caller's URL, result code and cross-promotion ID
     * under the "result" key; unlike getBillingResultJSON it includes no channel ID.
     */
    public String getApkDownloadSuccessResultJSON(final String downloadUrl, final String resultCode, final String crossPromoID)  {
        final HashMap<String, String> res = new HashMap<String, String>();
        res.put("result_code", resultCode);
        res.put("download_url", downloadUrl);
        res.put("cross_promo_id", crossPromoID);
        res.put("app_id", this.values.get("game_id"));
        res.put("cp_id", this.values.get("cp_id"));
        res.put("installation_long", this.values.get("installation_long"));

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("result", res);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    public String getDownloadResultURL() {
        return this.values.get("apk_download_result_url");
    }

    public String getApkInstallLogURL() {
        return this.values.get("apk_install_log_url");
    }

    public String getApkLaunchLogURL() {
        return this.values.get("apk_launch_log_url");
    }

    /**
     * Replaces the map reference itself, so the caller's map is used directly afterwards.
     */
    public void setIAPGiftDatas(final HashMap<String, IAPGiftData> iapGiftDatas) {
        this.IAPGiftDatas = iapGiftDatas;
    }

    public HashMap<String, IAPGiftData> getIAPGiftDatas() {
        return this.IAPGiftDatas;
    }

    public String getPromoCodeURL() {
        return this.values.get("promocode_url");
    }

    public String getDailyRewardURL() {
        return this.values.get("daily_reward_url");
    }

    /**
     * Only app and channel IDs are sent, under the "data" key.
     */
    public String getDailyRewardJSON() {
        final HashMap<String, String> dr = new HashMap<String, String>();
        dr.put("app_id", this.values.get("game_id"));
        dr.put("channel_id", this.values.get("channel_id"));

        final HashMap<String, HashMap<String, String>> topLevel = new HashMap<String, HashMap<String, String>>();
        topLevel.put("data", dr);
        return new GsonBuilder().create().toJson(topLevel, Map.class);
    }

    public String getLeaderboardSessionURL() {
        return this.values.get("leaderboard_session_url");
    }

    public String getLeaderboardFetchURL() {
        return this.values.get("leaderboard_fetch_url");
    }

    public String getLeaderboardScoreURL() {
        return this.values.get("leaderboard_score_url");
    }

    public String getWordsApiCheckWordURL() {
        return this.values.get("words_api_check_word_url");
    }

    public String getWordsApiGetWordsURL() {
        return this.values.get("words_api_get_words_url");
    }

    /**
     * Reads support_multiuser, which defaults to "false" and can only be changed by the manifest.
     */
    public boolean getMultiUserSuppoprt() {
        return "true".equals(this.values.get("support_multiuser"));
    }

    public boolean showLogoutButton() {
        return "true".equals(this.values.get("show_logout_button"));
    }

    public boolean isMoreGamesButtonVisible() {
        return "true".equals(this.values.get("show_more_games_button"));
    }

    public boolean isTelecomDisclaimerVisible() {
        return "true".equals(this.values.get("show_telecom_disclaimer"));
    }

    public boolean isGameLandscape() {
        return "true".equals(this.values.get("game_is_landscape"));
    }

    public boolean showTalraTorUpdateDialog() {
        return "true".equals(this.values.get("show_talrator_update_dialog"));
    }

    public boolean isThirdpresenceVideoAdsActivated() {
        return "true".equals(this.values.get("thirdpresence_video_ads_activated"));
    }

    public void setVideoListener(final ThirdpresenceInterstitial videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Constant result; no setting affects it.
     */
    public boolean isQuitOnUpdateFail() {
        return true;
    }

    static {
        (defaultSettingsValues = new HashMap<String, String>()).put("is_activated", "0");
        // Defaults for every key the class reads before server data arrives; URL entries here are
        // overwritten by loadManifestValues, while keys such as channel_id and game_id stay empty
        // unless the manifest sets them.
        Settings.defaultSettingsValues.put("new_version_available", "false");
        Settings.defaultSettingsValues.put("new_version_url", "");
        Settings.defaultSettingsValues.put("new_version_size", "Unknown");
        Settings.defaultSettingsValues.put("new_version_image", "");
        Settings.defaultSettingsValues.put("splash_timeout", "2000");
        Settings.defaultSettingsValues.put("installation_long", "");
        Settings.defaultSettingsValues.put("game_version_code", "");
        Settings.defaultSettingsValues.put("game_version_name", "");
        Settings.defaultSettingsValues.put("check_update", "false");
        // Together with an interval of 7 days, a previous check of 0 makes loadPhoneValues request
        // an update check on the first start.
        Settings.defaultSettingsValues.put("previous_update_check", "0");
        Settings.defaultSettingsValues.put("update_interval", "7");
        Settings.defaultSettingsValues.put("update_url", "https://svc-main.example/event/settings");
        Settings.defaultSettingsValues.put("error_url", "https://svc-main.example/event/sdkerror");
        Settings.defaultSettingsValues.put("check_url", "https://svc-main.example/event/check");
        Settings.defaultSettingsValues.put("buttonpress_url", "https://svc-main.example/event/campaign/buttonpress");
        Settings.defaultSettingsValues.put("billingresult_url", "https://svc-main.example/event/billingresult");
        Settings.defaultSettingsValues.put("iapgift_url", "https://svc-main.example/event/iapgift");
        Settings.defaultSettingsValues.put("apk_download_result_url", "https://svc-main.example/event/apkdownloadresult");
        Settings.defaultSettingsValues.put("promocode_url", "https://svc-main.example/event/promocode");
        Settings.defaultSettingsValues.put("daily_reward_url", "https://svc-main.example/event/dailyreward");
        Settings.defaultSettingsValues.put("apk_install_log_url", "https://svc-main.example/event/apkinstalllog");
        Settings.defaultSettingsValues.put("apk_launch_log_url", "https://svc-main.example/event/apklaunchlog");
        Settings.defaultSettingsValues.put("json_is_read", "false");
        Settings.defaultSettingsValues.put("operator", Consts.DEFAULT_OPERATOR);
        Settings.defaultSettingsValues.put("send_exceptions", "true");
        Settings.defaultSettingsValues.put("unicom_packaged_type", "0");
        Settings.defaultSettingsValues.put("is_evaluation_version", "false");
        // Starts expired, so isEvaluationExpired is true until server JSON says otherwise.
        Settings.defaultSettingsValues.put("evaluation_expired", "true");
        Settings.defaultSettingsValues.put("show_crosspromotion", "false");
        Settings.defaultSettingsValues.put("init_channel_sdk", "true");
        Settings.defaultSettingsValues.put("init_channel_ads", "false");
        Settings.defaultSettingsValues.put("cmcc_passed", "false");
        Settings.defaultSettingsValues.put("leaderboard_activated", "false");
        Settings.defaultSettingsValues.put("force_update", "false");
        Settings.defaultSettingsValues.put("game_id", "");
        Settings.defaultSettingsValues.put("cp_id", "");
        Settings.defaultSettingsValues.put("channel_id", "");
        Settings.defaultSettingsValues.put("current_version", "");
        // "test" is also the fallback loadManifestValues uses for an unknown location.
        Settings.defaultSettingsValues.put("target_location", "test");
        Settings.defaultSettingsValues.put("screens", Consts.DEFAULT_SCREENS);
        Settings.defaultSettingsValues.put("game_activity", "com.talrator.common.MyGameMainActivityNotSetActivity");
        Settings.defaultSettingsValues.put("force_operator", "");
        Settings.defaultSettingsValues.put("support_multiuser", "false");
        Settings.defaultSettingsValues.put("thirdpresence_video_ads_activated", "false");
        Settings.defaultSettingsValues.put("show_talrator_update_dialog", "true");
        Settings.defaultSettingsValues.put("leaderboard_session_url", "https://social.svc-main.example/v1");
        Settings.defaultSettingsValues.put("leaderboard_fetch_url", "https://social.svc-main.example/v1/getleaderboards");
        Settings.defaultSettingsValues.put("leaderboard_score_url", "https://social.svc-main.example/v1/score");
        Settings.defaultSettingsValues.put("words_api_check_word_url", "https://words.svc-main.example/v1/checkword");
        Settings.defaultSettingsValues.put("words_api_get_words_url", "https://words.svc-main.example/v1/getallwords");
        // Five locations with base, social and words URLs, the provided HNI list, default
        // operators and texts; dev1 reuses the test operators and texts, and unicom_smart_tv
        // passes null for its HNI list and texts.
        locations = new HashMap<String, TargetLocation>();
        Settings.locations.put("china_main", new TargetLocation("china_main", "https://svc-main.example/", "https://social.svc-main.example/", "https://words.svc-main.example/", Consts.DEFAULT_HNIS_CHINA, Consts.DEFAULT_OPERATORS.get("china_main"), Consts.TEXTS_CHINA));
        Settings.locations.put("taiwan", new TargetLocation("taiwan", "https://svc-main.example/", "https://social.svc-main.example/", "https://words.svc-main.example/", Consts.DEFAULT_HNIS_TAIWAN, Consts.DEFAULT_OPERATORS.get("taiwan"), Consts.TEXTS_TAIWAN));
        Settings.locations.put("test", new TargetLocation("test", "https://events.svc-test.example/", "https://social.svc-test.example:8002/", "https://words.svc-test.example:8000/", Consts.DEFAULT_HNIS_TEST, Consts.DEFAULT_OPERATORS.get("test"), Consts.TEXTS_ENGLISH));
        Settings.locations.put("unicom_smart_tv", new TargetLocation("unicom_smart_tv", "https://svc-main.example/", "https://social.svc-main.example/", "https://words.svc-main.example/", null, Consts.DEFAULT_OPERATORS.get("unicom_smart_tv"), null));
        Settings.locations.put("dev1", new TargetLocation("dev1", "http://dev1.events.svc-test.example/", "https://social.svc-test.example:8002/", "https://words.svc-test.example:8000/", Consts.DEFAULT_HNIS_TEST, Consts.DEFAULT_OPERATORS.get("test"), Consts.TEXTS_ENGLISH));

        // Static province values start here and are not changed elsewhere in this class.
        Settings.mProvinceName = "不详";
        Settings.mProvinceIdx = 0;
    }
}
