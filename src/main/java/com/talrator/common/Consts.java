/*
 * Holds the shared constants for this package: log tags, key prefixes, default settings stored as
 * strings, target-location names with their service base URLs and path fragments, lookup tables
 * built in static blocks, three localized dialog text maps, and small enums. The tables are filled
 * once during class initialization, in textual order, so a later block can read maps an earlier
 * block filled, as the test HNI table does with the region tables. Fields without a modifier are
 * package-private and only readable from classes in this package. The public fields and maps are
 * open to any caller, and the maps stay mutable after initialization.
 */
package com.talrator.common;

import java.util.HashMap;

/**
 * Every member is static, so fields are read as Consts.NAME without creating an instance.
 */
public class Consts {

    /**
     * The three key prefixes end in an underscore so a caller can append an identifier directly.
     * For example, CROSS_PROMOTION_ID_PREFIX + "3" gives "crosspromotion_id_3".
     */
    public static final String CROSS_PROMOTION_ID_PREFIX = "crosspromotion_id_";
    public static final String CROSS_PROMOTION_IMAGE_PREFIX = "crosspromotion_image_";
    public static final String LEADERBOARD_FETCHDATE_PREFIX = "leaderboard_data_fetched_";
    /**
     * Ends in a dot so a simple name can be appended to form a dotted, package-style name.
     */
    public static final String TALRATOR_PREFIX = "com.talrator.";

    /**
     * Log tags, one per area, passed as plain strings so log output can be filtered by component.
     */
    public static final String LOG_TAG_MY_COMMONS = "MySDK Common Java";
    public static final String LOG_TAG_MY_UNITY = "MySDK Unity Java";
    public static final String LOG_TAG_MY_CHANNEL = "MySDK Channel";
    public static final String LOG_TAG_MY_SERVICES = "MySDK Services Java";
    public static final String LOG_TAG_MY_REWARD_SYSTEM = "MySDK Reward System";
    public static final String LOG_TAG_MY_CROSS_PROMOTION = "MySDK Cross-Promotion";
    public static final String LOG_TAG_MY_LEADERBOARD = "MySDK Leaderboard";
    public static final String LOG_TAG_MY_ANALYTICS = "MySDK Analytics";
    public static final String LOG_TAG_MY_WORDSAPI = "MySDK WordsAPI";
    public static final String MY_BILLING_LOG_TAG = "MySDK Billing Java";

    /**
     * A long rather than a string like most defaults here, so it can be used in arithmetic without
     * parsing.
     */
    public static final long WAIT_TIME_FOR_OLD_UPDATER = 5000;

    /**
     * A three-state music setting: 0 and 1 are the two states the names give, and 2 means the
     * setting is ignored. Code that treats the value like a boolean 0/1 must handle 2 separately.
     */
    public static final int MUSIC_ENABLE = 1;
    public static final int MUSIC_DISABLE = 0;
    public static final int MUSIC_IGNORE = 2;

    /**
     * No access modifier, so this and the other unmarked defaults are visible only inside this
     * package.
     */
    static final String ANDROIDMANIFEST_SETTINGS = "com_talrator_mysdk_settings";
    
    /**
     * The scalar DEFAULT_ settings are all strings, even booleans and numbers such as "false", "0"
     * and "7", so whoever reads them must parse them first.
     */
    static final String DEFAULT_NEW_VERSION_URL = "";

    static final String DEFAULT_NEW_VERSION_IMAGE = "";
    static final String DEFAULT_FORCE_UPDATE = "false";

    static final String DEFAULT_IS_NEW_VERSION_AVAILABLE = "false";
    static final String DEFAULT_CHECK_FOR_UPDATES = "false";
    static final String DEFAULT_PREV_UPDATE_CHECK = "0";
    /**
     * Unlike the numeric-looking defaults nearby, this is text, so Integer.parseInt on it throws
     * NumberFormatException.
     */
    static final String DEFAULT_NEW_VERSION_SIZE = "Unknown";
    static final String DEFAULT_UPDATE_CHECK_INTERVAL = "7";

    /**
     * Evaluates OperatorScreens.Default.getStringVal(), which returns "0". None also carries "0",
     * so this string can tell Default apart from OpenAndExit ("1") but not from None. Reading the
     * nested enum here initializes it during this class's own static setup.
     */
    static final String DEFAULT_SCREENS = OperatorScreens.Default.getStringVal();
    /**
     * Operators does not override toString, so this yields the constant's name, "None", not its
     * opening-screen string. Operators.valueOf can turn it back into the constant only while that
     * name stays unchanged.
     */
    static final String DEFAULT_OPERATOR = Operators.None.toString();

    /**
     * Equal to TARGET_LOCATION_TEST, so the default location selects the test entries. For
     * example, DEFAULT_OPERATORS.get(DEFAULT_TARGET_LOCATION) looks up the "test" key.
     */
    static final String DEFAULT_TARGET_LOCATION = "test";
    /**
     * Public, unlike the package-private defaults around it, so code outside this package can read
     * it.
     */
    public static final String DEFAULT_FORCE_OPERATOR = "";

    static final String DEFAULT_SEND_EXCEPTIONS = "true";

    static final String DEFAULT_GAME_VERSION_NAME = "";
    static final String DEFAULT_GAME_VERSION_CODE = "";

    static final String DEFAULT_IS_EVALUATION_VERSION = "false";

    /**
     * A numeric string "0", while the neighbouring flags use "true"/"false", so it needs a
     * different parse from them.
     */
    static final String DEFAULT_IS_ACTIVATED = "0";

    static final String DEFAULT_EVALUATION_EXPIRED = "true";
    static final String DEFAULT_VENDOR_ID = "";

    static final String DEFAULT_APP_ID = "";

    static final String DEFAULT_CHANNEL_ID = "";

    /**
     * Another numeric flag in string form, read the same way as DEFAULT_IS_ACTIVATED.
     */
    static final String DEFAULT_UNICOM_PACKAGED_TYPE = "0";
    static final String DEFAULT_CMCC_TESTING_PASSED = "false";

    static final String DEFAULT_APP_VERSION = "";

    static final String DEFAULT_JSON_READ_FLAG = "false";

    /**
     * Login result codes. Each failure code repeats the digit of its success code (1 becomes 11, 2
     * becomes 22), and 0 is the unknown state. All five must stay distinct so equality tests or a
     * switch can tell them apart.
     */
    public static final int LOGIN_UNKOWN = 0;
    public static final int LOGIN_SUCCESS_IMPLICIT = 1;
    public static final int LOGIN_FAILED_IMPLICIT = 11;
    public static final int LOGIN_SUCCESS_EXPLICIT = 2;
    public static final int LOGIN_FAILED_EXPLICIT = 22;

    static final String DEFAULT_INIT_CHANNEL_SDK = "true";
    static final String DEFAULT_INIT_CHANNEL_ADS = "false";

    static final String DEFAULT_SUPPORT_MULTIUSER = "false";

    static final String DEFAULT_INSTALLATION_ID = "";

    /**
     * Fully qualified class names in this package, held as strings rather than class literals, so
     * this class has no compile-time reference to those classes.
     */
    static final String DEFAULT_EVALUATION_VERSION_ACTIVITY = "com.talrator.common.EvaluateVersionActivity";

    static final String DEFAULT_SHOW_THIRDPRESENCE_VIDEO_ADS = "false";
    static final String DEFAULT_GAME_ACTIVITY = "com.talrator.common.MyGameMainActivityNotSetActivity";
    static final String DEFAULT_SHOW_OPERATOR_CLOSE_SCREEN = "true";
    static final String DEFAULT_SHOW_TALRATOR_UPDATE_DIALOG = "true";
    public static final float SPLASH_IMAGE_MARGIN_DP = 0; //In Density Independent Pixels!

    public static final String THIRDPRESENCE_PLACEMENT_ID = "YOUR_THIRDPRESENCE_PLACEMENT_ID";
    public static final String THIRDPRESENCE_ACCOUNT = "sdk-demo";

    /**
     * Base URLs end in a slash and the path fragments below start without one, so base + path
     * gives exactly one slash between them, e.g. a base ending in "/" followed by "v1/score". Both
     * production bases hold the same string. The test base adds an explicit port.
     */
    static final String SOCIAL_BASE_URL_PRODUCTION_TAIWAN = "https://social.game-services.example/";
    static final String SOCIAL_BASE_URL_TEST =  "https://social.sdk-test.example:8002/";
    static final String SOCIAL_BASE_URL_PRODUCTION_CHINA = "https://social.game-services.example/";

    /**
     * Relative leaderboard paths appended to a social base. The session path is only the version
     * segment.
     */
    static final String SOCIAL_URL_LEADERBOARD_SESSION = "v1";
    static final String SOCIAL_URL_LEADERBOARD_SCORE = "v1/score";
    static final String SOCIAL_URL_LEADERBOARD_FETCH = "v1/getleaderboards";

    /**
     * Same layout as the social bases: two identical production strings and a test base with its
     * own port, each ending in a slash.
     */
    static final String WORDS_API_BASE_URL_PRODUCTION_TAIWAN = "https://words.game-services.example/";
    static final String WORDS_API_BASE_URL_PRODUCTION_CHINA = "https://words.game-services.example/";
    static final String WORDS_API_BASE_URL_TEST = "https://words.sdk-test.example:8000/";

    /**
     * Relative word-service paths, with no leading slash, appended to a words base.
     */
    static final String WORDS_API_URL_CHECKWORD = "v1/checkword";
    static final String WORDS_API_URL_GETWORDS = "v1/getallwords";

    /**
     * Event service bases. Across the social, words and events groups, the last location constant
     * below, TARGET_LOCATION_UNICOM_SMART_TV, has no base URL of its own in this class.
     */
    static final String EVENTS_BASE_URL_PRODUCTION_TAIWAN = "https://game-services.example/";
    static final String EVENTS_BASE_URL_JOOSE = "http://alt.events.sdk-test.example/";
    static final String EVENTS_BASE_URL_TEST = "https://events.sdk-test.example/";
    static final String EVENTS_BASE_URL_PRODUCTION_CHINA = "https://game-services.example/";

    /**
     * Location strings that serve as keys in DEFAULT_OPERATORS. The test value is the same string
     * as DEFAULT_TARGET_LOCATION.
     */
    public static final String TARGET_LOCATION_CHINA = "china_main";
    public static final String TARGET_LOCATION_TAIWAN = "taiwan";
    public static final String TARGET_LOCATION_TEST = "test";
    public static final String TARGET_LOCATION_JOOSE = "joose";
    public static final String TARGET_LOCATION_UNICOM_SMART_TV = "unicom_smart_tv";

    /**
     * Event endpoint paths, relative like the other fragments and appended to an events base URL.
     */
    static final String EVENTS_URL_CHECK = "event/check";
    static final String EVENTS_URL_PROMOCODE = "event/promocode";
    static final String EVENTS_URL_BUTTONPRESS = "event/campaign/buttonpress";
    static final String EVENTS_URL_BILLINGRESULT = "event/billingresult";
    static final String EVENTS_URL_IAPGIFT = "event/iapgift";
    static final String EVENTS_URL_DAILY_REWARD = "event/dailyreward";
    static final String EVENTS_URL_ERROR = "event/sdkerror";
    static final String EVENTS_URL_ACTIVATE = "event/settings";
    static final String EVENTS_URL_APK_DOWNLOAD_RESULT = "event/apkdownloadresult";
    static final String EVENTS_URL_APK_INSTALL_LOG = "event/apkinstalllog";
    static final String EVENTS_URL_APK_LAUNCH_LOG = "event/apklaunchlog";

    static final String DEFAULT_LEADERBOARD_ACTIVATED = "false";

    /**
     * A numeric default kept as a string. It has to be parsed before it can be used as a time
     * value.
     */
    static final String DEFAULT_SPLASH_TIME_OUT = "2000";
    static final String DEFAULT_SHOW_CROSSPROMOTION = "false";

    /**
     * Maps HNI strings to operators. Each operator is registered under both a four-character and a
     * five-character key, so a lookup matches either length, and several keys share one operator.
     * Unlike the other maps, this field is not final, so the reference itself can be replaced at
     * run time.
     */
    public static HashMap<String,Operators> DEFAULT_HNIS_CHINA = new HashMap<>();
    static
    {
        DEFAULT_HNIS_CHINA.put("4607",Operators.ChinaMobile);
        DEFAULT_HNIS_CHINA.put("46007",Operators.ChinaMobile);

        DEFAULT_HNIS_CHINA.put("4602",Operators.ChinaMobile);
        DEFAULT_HNIS_CHINA.put("46002",Operators.ChinaMobile);

        DEFAULT_HNIS_CHINA.put("4600",Operators.ChinaMobile);
        DEFAULT_HNIS_CHINA.put("46000",Operators.ChinaMobile);

        DEFAULT_HNIS_CHINA.put("4604",Operators.ChinaSpace);
        DEFAULT_HNIS_CHINA.put("46004",Operators.ChinaSpace);

        DEFAULT_HNIS_CHINA.put("4605",Operators.ChinaTelecom);
        DEFAULT_HNIS_CHINA.put("46005",Operators.ChinaTelecom);

        DEFAULT_HNIS_CHINA.put("4603",Operators.ChinaTelecom);
        DEFAULT_HNIS_CHINA.put("46003",Operators.ChinaTelecom);

        DEFAULT_HNIS_CHINA.put("4606",Operators.ChinaUnicom);
        DEFAULT_HNIS_CHINA.put("46006",Operators.ChinaUnicom);

        DEFAULT_HNIS_CHINA.put("4601",Operators.ChinaUnicom);
        DEFAULT_HNIS_CHINA.put("46001",Operators.ChinaUnicom);
    }

    /**
     * Declared null rather than empty, so any reader must check it before calling get or putAll,
     * as the block below does.
     */
    public static final HashMap<String,Operators> DEFAULT_HNIS_TAIWAN = null;

    /**
     * Union of the region tables, copied once during class initialization. putAll copies the
     * entries, so later changes to DEFAULT_HNIS_CHINA do not reach this map. If both tables held
     * the same key, the later putAll would win.
     */
    public static final HashMap<String,Operators> DEFAULT_HNIS_TEST = new HashMap<>();
    static
    {
        // Static blocks run in textual order, so DEFAULT_HNIS_CHINA is already filled here. The
        // null guards let either source be null, as DEFAULT_HNIS_TAIWAN is, without a
        // NullPointerException.
        if(DEFAULT_HNIS_CHINA != null)
            DEFAULT_HNIS_TEST.putAll(DEFAULT_HNIS_CHINA);
        if(DEFAULT_HNIS_TAIWAN != null)
            DEFAULT_HNIS_TEST.putAll(DEFAULT_HNIS_TAIWAN);
    }

    /**
     * Default operator for each target-location string. Only four of the five location constants
     * are keys. get with TARGET_LOCATION_JOOSE, or any unlisted string, returns null, so callers
     * need their own fallback.
     */
    public static final HashMap<String, Operators> DEFAULT_OPERATORS = new HashMap<>();
    static
    {
        DEFAULT_OPERATORS.put(TARGET_LOCATION_CHINA, Operators.ChinaMobile);
        DEFAULT_OPERATORS.put(TARGET_LOCATION_TAIWAN, Operators.None);
        DEFAULT_OPERATORS.put(TARGET_LOCATION_TEST, Operators.ChinaMobile);
        DEFAULT_OPERATORS.put(TARGET_LOCATION_UNICOM_SMART_TV, Operators.None);
    }

    //Date format: yyyy-MM-dd
    public static final String HNI_CHECK_DATE = "2014-10-01";

    /**
     * Keys into the three text maps below. Each map holds an entry for all 34 keys, so any key
     * constant finds text in any map. A new key must be added to all three maps, or lookups in the
     * map that lacks it return null.
     */
    public static final String TEXT_KEY_UPDATE_DIALOG_TITLE = "update_dialog_title";
    public static final String TEXT_KEY_UPDATE_DIALOG_TEXT = "update_dialog_text";
    public static final String TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE = "update_error_dialog_title";
    public static final String TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT = "update_error_dialog_text";
    public static final String TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE = "download_error_dialog_title";
    public static final String TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT = "download_error_dialog_text";
    public static final String TEXT_KEY_EXIT_DIALOG_TITLE = "exit_dialog_title";
    public static final String TEXT_KEY_EXIT_DIALOG_TEXT = "exit_dialog_text";
    public static final String TEXT_KEY_DIALOG_YES = "dialog_yes";
    public static final String TEXT_KEY_DIALOG_NO = "dialog_no";
    public static final String TEXT_KEY_DIALOG_OK = "dialog_ok";
    public static final String TEXT_KEY_DIALOG_LOGOUT = "dialog_logout";
    public static final String TEXT_KEY_DIALOG_CANCEL = "dialog_cancel";

    public static final String TEXT_KEY_PROMOCODE_DIALOG_TITLE = "promocode_dialog_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE = "promocode_dialog_success_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT = "promocode_dialog_success_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT = "promocode_dialog_cancel_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE = "promocode_dialog_activating_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE = "promocode_dialog_error_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT = "promocode_dialog_error_used_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT = "promocode_dialog_error_invalid_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT = "promocode_dialog_error_empty_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT = "promocode_dialog_error_checkfail_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT = "promocode_dialog_error_promoover_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT = "promocode_dialog_error_maxreached_text";

    public static final String TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE = "cp_apk_install_success_dialog_title";
    public static final String TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT = "cp_apk_install_success_dialog_text";
    public static final String TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT = "cp_apk_launch_dialog_text";

    public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE = "force_update_dialog_title";
    public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT = "force_update_dialog_text";
    public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_YES = "force_update_dialog_yes";
    public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_NO = "force_update_dialog_no";
    public static final String TEXT_KEY_ON_UPDATE_ERROR_QUIT_MESSAGE = "on_update_error_quit_message";
    /**
     * The string value "on_update_error_title" differs from the constant's name, so look it up
     * through the constant, not through a string built from the name.
     */
    public static final String TEXT_KEY_ON_FORCED_UPDATE_ERROR_TITLE = "on_update_error_title";

    /**
     * Text for each key in this region. The update dialog text ends with a size label, so callers
     * append the size after it, as the English entry shows.
     */
    public static final HashMap<String, String> TEXTS_CHINA = new HashMap<>();
    static
    {
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_DIALOG_TITLE, "更新下载");
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_DIALOG_TEXT, "本游戏已有新版本，是否下载？文件大小：");
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE, "游戏更新出错");
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT, "更新失败，稍后游戏会请您再更新一次。");
        TEXTS_CHINA.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE, "游戏下载失败");
        TEXTS_CHINA.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT, "下载新游戏失败，请稍后再试。");
        TEXTS_CHINA.put(TEXT_KEY_EXIT_DIALOG_TITLE, "退出游戏");
        TEXTS_CHINA.put(TEXT_KEY_EXIT_DIALOG_TEXT, "确定要退出游戏？");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_YES, "是");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_NO, "否");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_LOGOUT, "登出");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_OK, "确定");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_CANCEL, "取消");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_TITLE, "激活兑换码");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE, "激活成功！");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT, "兑换码激活成功。请领取您的金币奖励！");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT, "取消激活兑换码。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE, "兑换码激活中……");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE, "激活失败");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT, "您输入的兑换码已被使用。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT, "您输入的兑换码无效。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT, "兑换码未输入！");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT, "兑换码验证失败");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT, "此兑换码已过期。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT, "兑换码已达到兑换上限。");

        TEXTS_CHINA.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE, "安装成功");
        TEXTS_CHINA.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT, "游戏已安装成功。是否现在启动游戏？ ");
        TEXTS_CHINA.put(TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT, "您有一个新游戏已安装成功，是否现在启动游戏？ ");

        //These are always latin only:
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE, "Update required.");
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT, "Old versions of this game are not supported anymore. Please update to continue.");
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_YES, "Yes");
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_NO, "Quit");
        TEXTS_CHINA.put(TEXT_KEY_ON_UPDATE_ERROR_QUIT_MESSAGE, "请更新游戏版本，游戏即将关闭。");
        TEXTS_CHINA.put(TEXT_KEY_ON_FORCED_UPDATE_ERROR_TITLE, "更新提示");
    }

    /**
     * Same 34 keys as TEXTS_CHINA. The force-update prompt and its two buttons reuse the English
     * strings word for word.
     */
    public static final HashMap<String, String> TEXTS_TAIWAN = new HashMap<>();
    static
    {
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_DIALOG_TITLE, "下載新版本");
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_DIALOG_TEXT, "本遊戲已有新版本，是否下載？大小:");
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE, "軟體更新錯誤");
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT, "目前無法更新軟體，稍後遊戲會請您再更新一次");
        TEXTS_TAIWAN.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE, "遊戲下載失敗");
        TEXTS_TAIWAN.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT, "下載新遊戲失敗，請稍後再試。");
        TEXTS_TAIWAN.put(TEXT_KEY_EXIT_DIALOG_TITLE, "退出遊戲");
        TEXTS_TAIWAN.put(TEXT_KEY_EXIT_DIALOG_TEXT, "確定要退出遊戲嗎？");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_YES, "是");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_NO, "否");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_OK, "確定");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_LOGOUT, "登出");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_CANCEL, "取消");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_TITLE, "輸入兌換碼");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE, "啟動成功!");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT, "兌換碼啟動成功。請領取您的金幣獎勵!");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT, "取消啟動兌換碼。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE, "兌換碼啟動中……");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE, "啟動失敗");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT, "您輸入的兌換碼已被使用。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT, "您輸入的兌換碼無效。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT, "兌換碼未輸入!");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT, "兌換碼驗證失敗");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT, "此兌換碼已過期。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT, "兌換碼已達到兌換上限。");

        TEXTS_TAIWAN.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE, "安裝成功");
        TEXTS_TAIWAN.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT, "遊戲已安裝成功。是否現在啟動遊戲？ ");
        TEXTS_TAIWAN.put(TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT, "您有一個新遊戲已安裝成功，是否現在啟動遊戲？ ");

        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE, "Update required.");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT, "Old versions of this game are not supported anymore. Please update to continue.");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_YES, "Yes");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_NO, "Quit");
        TEXTS_TAIWAN.put(TEXT_KEY_ON_UPDATE_ERROR_QUIT_MESSAGE, "请更新游戏版本，游戏即将关闭。");
        TEXTS_TAIWAN.put(TEXT_KEY_ON_FORCED_UPDATE_ERROR_TITLE, "更新提示");
    }

    /**
     * English strings with the same keys. UPDATE_DIALOG_TEXT ends in "Download size: " with its
     * trailing space, so a size appended directly reads correctly.
     */
    public static final HashMap<String, String> TEXTS_ENGLISH = new HashMap<>();
    static
    {
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_DIALOG_TITLE, "New Update Available");
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_DIALOG_TEXT, "Would you like to update game？Download size: ");
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE, "Error While Updating");
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT, "Update failed. Game will ask you to update later.");
        TEXTS_ENGLISH.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE, "Download Failed");
        TEXTS_ENGLISH.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT, "Downloading the new game failed. Please try again later.");
        TEXTS_ENGLISH.put(TEXT_KEY_EXIT_DIALOG_TITLE, "Quit Game");
        TEXTS_ENGLISH.put(TEXT_KEY_EXIT_DIALOG_TEXT, "Are you sure you want to quit game?");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_YES, "Yes");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_NO, "No");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_OK, "OK");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_LOGOUT, "Logout");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_CANCEL, "Cancel");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_TITLE, "Activate promo code");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE, "Activation success!");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT, "Code was activated successfully. Enjoy your new items!");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT, "Activating promo code was cancelled.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE, "Activating promo code...");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE, "Activation failed");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT, "The code you entered has already been used.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT, "The code you entered was invalid.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT, "No code was entered!");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT, "Checking the code failed.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT, "This code has already expired.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT, "The usage limit for this code has been reached.");

        TEXTS_ENGLISH.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE, "Install Successful");
        TEXTS_ENGLISH.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT, "The game was installed successfully. Would you like to launch it now?");
        TEXTS_ENGLISH.put(TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT, "You have a new game waiting for you. Would you like to launch it now?");

        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE, "Update required.");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT, "Old versions of this game are not supported anymore. Please update to continue.");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_YES, "Yes");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_NO, "Quit");
        TEXTS_ENGLISH.put(TEXT_KEY_ON_UPDATE_ERROR_QUIT_MESSAGE, "Update required, the game will now close.");
        TEXTS_ENGLISH.put(TEXT_KEY_ON_FORCED_UPDATE_ERROR_TITLE, "Error while updating");
    }

    /**
     * String codes for operator screen modes. Default and None share "0", so converting a code
     * back to a constant cannot recover which of the two produced it.
     */
    public enum OperatorScreens {
        Default("0"),
        None("0"),
        OpenAndExit("1");

        /**
         * Assigned only by the constructor and read only through getStringVal.
         */
        private String otherValue;
        OperatorScreens(String val) {
            otherValue = val;
        }
        public String getStringVal()  {
            return otherValue;
        }
    }

    /**
     * Each operator carries the class name of its opening screen as a string. Three constants
     * share the same splash-screen name, so the screen name alone does not identify the operator.
     */
    public enum Operators {
       None("com.talrator.common.MySplashScreen"),
       ChinaMobile("cn.cmgame.billing.api.GameOpenActivity"),
       ChinaUnicom("com.unicom.dcLoader.welcomeview"),
       ChinaTelecom("cn.egame.terminal.paysdk.EgameLaunchActivity"),
       ChinaSpace("ChinaSpaceOpeningScreen"),
       Evaluation("com.talrator.common.MySplashScreen"),
       Development("com.talrator.common.TalraTorSelectMusic"),
       Midas("com.talrator.common.MySplashScreen");

        /**
         * Set once in the constructor; getOpeningScreen returns it unchanged.
         */
        private String openingScreen;
        Operators (String screen) {
            openingScreen = screen;
        }
        public String getOpeningScreen() {
            return openingScreen;
        }
    }

    /**
     * Store identifiers that, unlike Operators, carry no data, only their names and ordinals.
     */
    public enum GameStore {
	   CMCC,
	   Unicom,
	   Telecom,
	   TalraTor
    }
}
