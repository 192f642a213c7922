/*
 * Holds the SDK's process-wide state in static fields and drives its startup. initSdk reads a
 * bundled properties asset and manifest meta-data, builds the country list, then fetches a remote
 * URL table, the game config and the user's agreement before reporting readiness. Each network
 * step starts the next from its SdkUtil callback, so the order is fixed: URL table, then game
 * config, then the agreement check on the UI thread, then markDataReady. Success goes to the
 * stored M2InitCallback only once both markDataReady and markThirdPartyReady have run, in either
 * order. The other methods read the same fields to build service URLs, answer switch queries and
 * forward charge, network-error and event logs to that callback.
 */
package com.m2.motusdk.core.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.region.CountryInfo;
import com.m2.motusdk.core.ui.WebDialog;
import com.m2.motusdk.order.PurchaseInfo;
import com.m2.motusdk.utils.DeviceInfoUtil;
import com.m2.motusdk.utils.ExternalDataUtils;
import com.m2.motusdk.utils.NotchUtils;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the constructor does nothing, so all callers share one copy of this
 * state.
 */
public class M2SdkCore {

    public static String appName = "";
    public static String feedbackUserId = "0";
    public static int gameId = 1;
    public static String gameCode = "m2frame_";
    public static String biKey = "motu_m2frame";
    public static int companyId = 1;
    // 由个开放登陆方式开启关闭状态
    public static boolean openWxLogin = false;
    public static boolean openQqLogin = false;
    public static boolean reservedSwitch = false;
    /**
     * Becomes true only when a successful game config reply contains a loginlist; while it is
     * false, loadFallbackSwitches restores the login switches saved from the last such reply.
     */
    public static boolean configLoaded = false;
    // 自动游客登陆开启状态
    public static boolean autoGuest = false;
    // 手机短信开放状态
    public static boolean openPhone = false;
    // 游客登陆开放状态
    public static boolean openGuest = false;
    // 账号登录开放状态
    public static boolean openM2Account = false;
    // Facebook登陆开发状态
    public static boolean openFbLogin = false;
    // Google play登陆开发状态
    public static boolean openGpLogin = false;
    // Huawei id登陆开发状态
    public static boolean openHwLogin = false;
    // taptap登陆开发状态
    public static boolean openTapLogin = false;
    // 邮箱登录开发状态
    public static boolean openEmail = false;
    // 绑定手机开放状态
    public static boolean openBindPhone = false;
    // 手机号一键登录开放状态
    public static boolean openPhoneOneKey = false;
    // 实名制校验开放状态
    public static boolean eighteenCheck = false;
    // 服务协议弹出框开放状态
    public static boolean userAgreement = false;
    // 登出功能开放状态
    public static boolean logoutEnabled = false;
    /**
     * Sent to the server as "review" when fetching the game config and changed only through
     * applyConfigJson; it also gates logoutMode 2 in isLogoutAllowed.
     */
    private static boolean isReview = false;
    public static int platformId = 2;
    // 渠道号
    public static int channelId = 0;
    // 当前国别
    public static CountryInfo currentCountry = new CountryInfo();
    // simulator mode
    public static boolean simulator = false;
    //实名制模式
    public static int realNameLevel = 0;
    //注销模式
    public static int logoutMode = 0;
    // 获取游戏配置时服务器返回的时间
    public static long serverTimeOffset = 0;
    // 保存获取游戏配置时的本地时间
    public static int serverTimeBase = 0;
    // H5支付
    public static boolean payH5 = false;
    //微信支付开关
    public static boolean wechatPayEnabled = true;
    /**
     * Like wechatPayEnabled, this starts true but is cleared by any game config reply that carries
     * gameconfig, and comes back only if "alipay" is in paylist.
     */
    public static boolean alipayPayEnabled = true;
    // game api parameter encrypt status
    public static boolean encryptEnabled = true;

    /**
     * The share switches are cleared and then set again from the game config's sharelist;
     * hasShareTarget reports whether any of them is on.
     */
    public static boolean shareSave = false;
    public static boolean shareFacebook = false;
    public static boolean shareTwitter = false;
    public static boolean shareInstagram = false;
    public static boolean shareQq = false;
    public static boolean shareWechat = false;
    public static boolean shareMoments = false;

    public static boolean hideSdkVersion = false;

    public static String accId = "";
    public static String userToken = "";
    public static String nickName = "";
    public static String accountId = "";
    public static int accountType = 0;
    public static int loginWay = 0;
    public static boolean hasLimit = false;
    public static String playerInfo = "";
    /**
     * The limit fields are filled by applyLimitJson and returned to their starting values by
     * resetLimit; limitTime is the local time in seconds when the limit data arrived, the rest
     * come straight from the server's limit object.
     */
    public static int limitTime = 0;
    public static int limitCurTime = 0;
    public static int limitStartTime = 0;
    public static int limitEndTime = 0;
    /**
     * -1 means no limit data is held; a limit object without an age key yields 0 instead, through
     * optInt.
     */
    public static int playerAge = -1;
    public static int oneTimeLimit = 0;
    public static int monthLimit = 0;
    public static int monthMoneyLimit = 0;

    public static String accountName = "";
    // The login screen was opened to switch accounts
    public static boolean isSwitchLogin = false;
    // A failed Facebook login may replay the cached one (set by the login screen, cleared for binding)
    public static boolean allowCachedLogin = false;

    public static boolean reservedState = false;
    /**
     * Held weakly so the SDK does not keep the activity alive; getActivity throws before
     * setActivity runs or once the activity has been collected.
     */
    private static WeakReference<Activity> activityRef;
    private static M2InitCallback initCallback;
    /**
     * Entries are appended by loadCountryCodes and the list is never cleared here, so running
     * initialisation again adds the countries a second time.
     */
    private static ArrayList<CountryInfo> countryList = new ArrayList<>();
    /**
     * Recorded by loadCountryCodes and compared in onDeviceIdChanged, which therefore needs
     * initSdk to have run first.
     */
    private static String deviceId;
    private static JSONObject countryCodeJson;
    /**
     * dataReady and thirdPartyReady are the two halves of init readiness; checkInitComplete
     * reports success only when both are true, and nothing here resets them.
     */
    private static boolean dataReady = false;
    private static boolean thirdPartyReady = false;
    /**
     * Set as soon as a game config request is issued, before its reply; applyConfigJson only
     * refetches after a review change when this is true.
     */
    private static boolean gameConfigRequested = false;
    /**
     * Flipped by toggleUseBackUrls; when on, buildM2Url and buildChargeUrl prefer the secondary
     * URLs if those are non-empty.
     */
    private static boolean useBackUrls = false;
    // URLs
    private static String sdkJsonUrl = "https://geo.sdkhost.example/m2sdk.json";
    private static String backSdkJsonUrl = "";
    private static String biUrl = "https://bicn.sdkhost.example";
    private static String m2Url = "https://logsdkcn.sdkhost.example/account";
    private static String m2BackUrl = "";
    private static String wxTicketUrl = "http://msg.sdkhost.example:8080/getwxticket";
    private static String chargeUrl = "https://logsdkcn.sdkhost.example/charge";
    private static String chargeBackUrl = "";
    private static String faqUrl = "https://faqview.sdkhost.example/webapp/dist/#/";
    private static String faqHttpUrl = "https://faqback.sdkhost.example/";
    private static String behaviorUrl = "https://logsdkcn.sdkhost.example/behavior";
    /**
     * Only read here, by needsRealNameCheck.
     */
    public static boolean agreeChecked = false;
    public static boolean reservedOption = false;

    public M2SdkCore() {
    }

    /**
     * Every boolean switch is overwritten: a missing key or any value other than a
     * case-insensitive "true" sets it to false. URL keys replace their defaults only when present,
     * so an absent key keeps the built-in URL. Any failure, including a missing asset or a
     * malformed file, is rethrown as a RuntimeException carrying the original cause, which stops
     * initSdk.
     */
    public static void loadConfigFile(Context context) {
        try (InputStream inputStream = context.getResources().getAssets().open("m2_config.properties")) {
            Properties properties = new Properties();
            properties.load(inputStream);
            openGuest = (properties.getProperty("open_guest") != null) && Boolean.parseBoolean(properties.getProperty("open_guest"));
            autoGuest = (properties.getProperty("auto_guest") != null) && Boolean.parseBoolean(properties.getProperty("auto_guest"));
            openFbLogin = (properties.getProperty("open_fb_login") != null) && Boolean.parseBoolean(properties.getProperty("open_fb_login"));
            openGpLogin = (properties.getProperty("open_gp_login") != null) && Boolean.parseBoolean(properties.getProperty("open_gp_login"));
            openHwLogin = (properties.getProperty("open_hw_login") != null) && Boolean.parseBoolean(properties.getProperty("open_hw_login"));
            openM2Account = (properties.getProperty("open_m2_account") != null) && Boolean.parseBoolean(properties.getProperty("open_m2_account"));
            openPhone = (properties.getProperty("open_phone") != null) && Boolean.parseBoolean(properties.getProperty("open_phone"));
            openBindPhone = (properties.getProperty("open_bind_phone") != null) && Boolean.parseBoolean(properties.getProperty("open_bind_phone"));
            openPhoneOneKey = (properties.getProperty("open_phone_one_key") != null) && Boolean.parseBoolean(properties.getProperty("open_phone_one_key"));
            openEmail = (properties.getProperty("open_email") != null) && Boolean.parseBoolean(properties.getProperty("open_email"));
            openQqLogin = (properties.getProperty("open_qq_login") != null) && Boolean.parseBoolean(properties.getProperty("open_qq_login"));
            openWxLogin = (properties.getProperty("open_wx_login") != null) && Boolean.parseBoolean(properties.getProperty("open_wx_login"));
            openTapLogin = (properties.getProperty("open_tap_login") != null) && Boolean.parseBoolean(properties.getProperty("open_tap_login"));
            hideSdkVersion = (properties.getProperty("hide_sdk_version") != null) && Boolean.parseBoolean(properties.getProperty("hide_sdk_version"));
            if (properties.getProperty("sdk_json") != null) {
                sdkJsonUrl = properties.getProperty("sdk_json");
            }
            if (properties.getProperty("back_sdk_json") != null) {
                backSdkJsonUrl = properties.getProperty("back_sdk_json");
            }
            if (properties.getProperty("m2_url") != null) {
                m2Url = properties.getProperty("m2_url");
            }
            if (properties.getProperty("m2_back_url") != null) {
                m2BackUrl = properties.getProperty("m2_back_url");
            }
            if (properties.getProperty("charge_url") != null) {
                chargeUrl = properties.getProperty("charge_url");
            }
            if (properties.getProperty("charge_back_url") != null) {
                chargeBackUrl = properties.getProperty("charge_back_url");
            }
            if (properties.getProperty("behavior_url") != null) {
                behaviorUrl = properties.getProperty("behavior_url");
            }
            if (properties.getProperty("faq_url") != null) {
                faqUrl = properties.getProperty("faq_url");
            }
            if (properties.getProperty("bi_url") != null) {
                biUrl = properties.getProperty("bi_url");
            }
        } catch (Exception e) {
            RuntimeException runtimeException = new RuntimeException("m2_config.properties配置存在问题");
            runtimeException.initCause(e);
            throw runtimeException;
        }
    }

    /**
     * Applies a JSON string of overrides: channelId and isPayH5 when present, and isReview. A
     * change of isReview triggers a new game config fetch only if one was already requested;
     * otherwise the first fetch simply sends the new value. A JSONException is printed, and fields
     * set before it stay set.
     */
    public static void applyConfigJson(String configStr) {
        try {
            JSONObject configJson = new JSONObject(configStr);
            channelId = configJson.has("channelId") ? configJson.getInt("channelId") : channelId;
            if (configJson.has("isReview")) {
                boolean isTest = configJson.getBoolean("isReview");
                if (isTest != isReview) {
                    isReview = isTest;
                    if (gameConfigRequested) {
                        Log.i("M2Data", "refresh game config.");
                        fetchGameConfig(new M2CommonCallback() {
                            @Override
                            public void onResult(String result) {
                                Log.i("M2Data", "refresh game config complete!");
                            }
                        });
                    }
                }
            }
            if (configJson.has("isPayH5")) {
                payH5 = configJson.getBoolean("isPayH5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws instead of returning null, so any path that needs the activity fails early when
     * setActivity was not called or the activity was collected.
     */
    public static Activity getActivity() {
        if (activityRef == null || activityRef.get() == null) {
            throw new RuntimeException("initSDK()引用的activity可能为空");
        }
        return activityRef.get();
    }

    /**
     * Same fail-fast rule for the init callback, which carries both init success and every log
     * sent by this class.
     */
    public static M2InitCallback getInitCallback() {
        if (initCallback == null) {
            throw new RuntimeException("调用initSDK()时M2InitCallback不应为空");
        }
        return initCallback;
    }

    public static void setInitCallback(M2InitCallback callback) {
        initCallback = callback;
    }

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Needs setActivity and setInitCallback first. The config asset, meta-data and country list
     * load synchronously on the calling thread; fetchSdkUrls returns at once and the rest of the
     * chain continues in its callbacks.
     */
    public static void initSdk() {
        loadConfigFile(getActivity());
        loadGameMetaData();
        ExternalDataUtils.setCurrentFile(getActivity().getPackageName());
        loadCountryCodes();
        fetchSdkUrls();
    }

    /**
     * M2SDK_GAME_ID, PLATFORM_ID and CHANNEL_ID must be present integer meta-data values, since
     * the empty-string default makes Integer.parseInt throw NumberFormatException. This also
     * overwrites any channelId applied before initSdk.
     */
    private static void loadGameMetaData() {
        String metaGameId = SdkUtil.getMetaDataValue("M2SDK_GAME_ID", "");
        gameId = Integer.parseInt(metaGameId);
        biKey = SdkUtil.getMetaDataValue("M2SDK_BI_KEY", "");
        gameCode = SdkUtil.getMetaDataValue("M2SDK_GAME_CODE", "");
        String platformIdStr = SdkUtil.getMetaDataValue("PLATFORM_ID", "");
        platformId = Integer.parseInt(platformIdStr);
        String channelIdStr = SdkUtil.getMetaDataValue("CHANNEL_ID", "");
        channelId = Integer.parseInt(channelIdStr);
        appName = getAppName(getActivity());
        loadCompanyId();
    }

    /**
     * Unlike the other ids, an empty or absent M2SDK_COMPANY_ID keeps the current companyId (1 by
     * default); a non-numeric value still throws.
     */
    public static void loadCompanyId() {
        String companyIdStr = SdkUtil.getMetaDataValue("M2SDK_COMPANY_ID", "");
        companyId = !companyIdStr.equals("") ? Integer.parseInt(companyIdStr) : companyId;
    }

    /**
     * An empty asset read falls back to a built-in three-country map. Each key becomes a
     * CountryInfo appended to countryList, enabled only when it matches the code currentCountry
     * holds right now; initAgreementFlow replaces currentCountry later, so the flags reflect this
     * moment. A malformed asset is printed and adds nothing.
     */
    private static void loadCountryCodes() {
        deviceId = DeviceInfoUtil.getDeviceId(getActivity());
        String countryData = SdkUtil.readAssetFile(getActivity(), "mt_country_code.json");
        boolean useDefault = "".equals(countryData);
        try {
            JSONObject countryJson = new JSONObject(useDefault ? "{\"CN\": \"86\",\"HK\": \"852\",\"TW\": \"886\"}" : countryData);
            countryCodeJson = countryJson;
            Iterator<String> keyIterator = countryJson.keys();
            while (keyIterator.hasNext()) {
                String code = keyIterator.next();
                CountryInfo countryInfo = CountryInfo.forCode(getActivity(), code);
                countryInfo.enabled = code.equals(getCountryCode());
                countryList.add(countryInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the display names of currentCountry and of each listed country from the current
     * activity.
     */
    private static void reloadCountryNames() {
        Activity activity = getActivity();
        currentCountry.loadDisplayName(activity);
        for (CountryInfo countryInfo : countryList) {
            countryInfo.loadDisplayName(activity);
        }
    }

    /**
     * An empty reply counts as failure. With no secondary table URL configured, init goes straight
     * on to initAgreementFlow with the URLs already set; otherwise the secondary table is tried
     * once, and its failure also continues with the current URLs. Every branch reaches
     * initAgreementFlow exactly once.
     */
    private static void fetchSdkUrls() {
        SdkUtil.getAsync(sdkJsonUrl, new M2CommonCallback() {

            @Override
            public void onResult(String result) {
                if (result.equals("")) {
                    Log.e("M2Data", "get sdk URL fail");
                    if ("".equals(backSdkJsonUrl)) {
                        initAgreementFlow();
                        return;
                    } else {
                        SdkUtil.getAsync(backSdkJsonUrl, new M2CommonCallback() {
                            @Override
                            public void onResult(String result) {
                                if (result.equals("")) {
                                    Log.e("M2Data", "get sdk back URL fail");
                                    initAgreementFlow();
                                    return;
                                }
                                applySdkUrls(result);
                            }
                        });
                        // Without this return the empty result would also reach applySdkUrls and
                        // start the agreement flow a second time.
                        return;
                    }
                }
                applySdkUrls(result);
            }
        });
    }

    /**
     * Only keys that are present replace URLs; the _2nd keys set the secondary URLs used while
     * useBackUrls is on. A JSON error is printed and keeps the URLs already applied, and the flow
     * still continues to initAgreementFlow, so init does not stall here.
     */
    private static void applySdkUrls(String urlJson) {
        try {
            JSONObject jsonObject = new JSONObject(urlJson);
            if (jsonObject.has("bi_url")) {
                biUrl = jsonObject.getString("bi_url");
            }
            if (jsonObject.has("m2_url")) {
                m2Url = jsonObject.getString("m2_url");
            }
            if (jsonObject.has("charge_url")) {
                chargeUrl = jsonObject.getString("charge_url");
            }
            if (jsonObject.has("wxticket_url")) {
                wxTicketUrl = jsonObject.getString("wxticket_url");
            }
            if (jsonObject.has("faq_url")) {
                faqUrl = jsonObject.getString("faq_url");
            }
            if (jsonObject.has("faq_http")) {
                faqHttpUrl = jsonObject.getString("faq_http");
            }
            if (jsonObject.has("m2_url_2nd")) {
                m2BackUrl = jsonObject.getString("m2_url_2nd");
            }
            if (jsonObject.has("charge_url_2nd")) {
                chargeBackUrl = jsonObject.getString("charge_url_2nd");
            }
            if (jsonObject.has("behavior_url")) {
                behaviorUrl = jsonObject.getString("behavior_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("M2Data", "get sdk URL success");
        initAgreementFlow();
    }

    /**
     * Posts the game id, package name, review state and a 0/1 emulator flag to the account
     * service's getgameconfig path. The callback always receives an empty string, whether the
     * request failed, the server returned a non-zero code, the reply was malformed or the config
     * was applied. Callers therefore learn only that the fetch finished, not its outcome. Fields
     * set before a parse error stay set.
     */
    public static void fetchGameConfig(final M2CommonCallback callback) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("gameid", gameId);
            postData.put("packagename", getActivity().getPackageName());
            postData.put("review", isReview);
            postData.put("simulator", NotchUtils.isEmulator() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtil.postAsync(buildM2Url("/getgameconfig"), postData.toString(), new M2CommonCallback() {

            @Override
            public void onResult(String result) {
                Log.d("M2Data", result);
                if (result.equals("")) {
                    Log.e("M2Data", "get game config fail");
                    callback.onResult("");
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    // A non-zero code leaves every switch as it was.
                    if (code != 0) {
                        Log.e("M2Data", "get game config return code:" + code);
                        Log.d("M2Data", "get game config success");
                        callback.onResult("");
                        return;
                    }
                    // The nine login switches are cleared before the reply is read, so a success
                    // reply without gameconfig or loginlist leaves all of them off. openEmail,
                    // openBindPhone, openPhoneOneKey and autoGuest are not cleared and keep their
                    // earlier values unless their own keys are present.
                    M2SdkCore.openGuest = false;
                    M2SdkCore.openFbLogin = false;
                    M2SdkCore.openGpLogin = false;
                    M2SdkCore.openHwLogin = false;
                    M2SdkCore.openM2Account = false;
                    M2SdkCore.openPhone = false;
                    M2SdkCore.openQqLogin = false;
                    M2SdkCore.openWxLogin = false;
                    M2SdkCore.openTapLogin = false;
                    if (resultJson.has("gameconfig")) {
                        String gameconfig = resultJson.getString("gameconfig");
                        JSONObject configJson = new JSONObject(gameconfig);
                        // Each listed login type turns on one switch; duplicates are harmless and
                        // unlisted values are ignored. For example, a loginlist holding only
                        // ACCOUNT_TYPE.GUEST leaves openGuest on and the other eight off.
                        if (configJson.has("loginlist")) {
                            JSONArray loginJsonArray = configJson.getJSONArray("loginlist");
                            for (int index = 0; index < loginJsonArray.length(); index++) {
                                int loginType = loginJsonArray.getInt(index);
                                switch (loginType) {
                                    case M2Constants.ACCOUNT_TYPE.GUEST:
                                        M2SdkCore.openGuest = true;
                                        break;
                                    case M2Constants.ACCOUNT_TYPE.MOTU:
                                        M2SdkCore.openPhone = true;
                                        break;
                                    case M2Constants.ACCOUNT_TYPE.WECHAT:
                                        M2SdkCore.openWxLogin = true;
                                        break;
                                    case M2Constants.ACCOUNT_TYPE.QQ:
                                        M2SdkCore.openQqLogin = true;
                                        break;
                                    case M2Constants.ACCOUNT_TYPE.GOOGLE:
                                        M2SdkCore.openGpLogin = true;
                                        break;
                                    case M2Constants.ACCOUNT_TYPE.M2SDK:
                                        M2SdkCore.openM2Account = true;
                                        break;
                                    case M2Constants.ACCOUNT_TYPE.FB:
                                        M2SdkCore.openFbLogin = true;
                                        break;
                                    case 15:
                                        M2SdkCore.openHwLogin = true;
                                        break;
                                    case 21:
                                        M2SdkCore.openTapLogin = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // configLoaded is set only here, so a reply without loginlist keeps
                            // the fallback in loadFallbackSwitches active.
                            M2SdkCore.configLoaded = true;
                        }
                        if (configJson.has("autologin")) {
                            M2SdkCore.autoGuest = configJson.getInt("autologin") == 1;
                        }
                        if (configJson.has("useragr")) {
                            M2SdkCore.userAgreement = configJson.getInt("useragr") == 1;
                        }
                        if (configJson.has("realname")) {
                            M2SdkCore.realNameLevel = configJson.getInt("realname");
                        }
                        if (configJson.has("bindemail")) {
                            M2SdkCore.openEmail = configJson.getInt("bindemail") == 1;
                        }
                        if (configJson.has("bindphone")) {
                            M2SdkCore.openBindPhone = configJson.getInt("bindphone") == 1;
                        }
                        if (configJson.has("phoneonekey")) {
                            M2SdkCore.openPhoneOneKey = configJson.getInt("phoneonekey") == 1;
                        }
                        if (configJson.has("eighteen")) {
                            M2SdkCore.eighteenCheck = configJson.getInt("eighteen") == 1;
                        }
                        if (configJson.has("loginout")) {
                            M2SdkCore.logoutEnabled = configJson.getInt("loginout") == 1;
                        }
                        if (configJson.has("payH5")) {
                            M2SdkCore.payH5 = configJson.getInt("payH5") == 1;
                        }
                        // encrypt and simulator treat any non-zero value as on, whereas the keys
                        // above need exactly 1.
                        if (configJson.has("encrypt")) {
                            M2SdkCore.encryptEnabled = configJson.getInt("encrypt") != 0;
                        }
                        if (configJson.has("logout")) {
                            M2SdkCore.logoutMode = configJson.getInt("logout");
                        }
                        if (configJson.has("simulator")) {
                            M2SdkCore.simulator = configJson.getInt("simulator") != 0;
                        }
                        // Both pay methods are switched off whenever gameconfig is present and
                        // return only if named in paylist, so a missing paylist disables both.
                        M2SdkCore.wechatPayEnabled = false;
                        M2SdkCore.alipayPayEnabled = false;
                        if (configJson.has("paylist")) {
                            JSONArray payJsonArray = configJson.getJSONArray("paylist");
                            for (int index2 = 0; index2 < payJsonArray.length(); index2++) {
                                String payMode = payJsonArray.getString(index2);
                                // Any string other than "alipay" or "wechat" changes neither pay flag.
                                switch (payMode) {
                                    case "wechat":
                                        M2SdkCore.wechatPayEnabled = true;
                                        break;
                                    case "alipay":
                                        M2SdkCore.alipayPayEnabled = true;
                                        break;
                                }
                            }
                        }
                        // Same reset-then-enable pattern as the pay list; unrecognised share names
                        // are ignored.
                        M2SdkCore.shareSave = false;
                        M2SdkCore.shareFacebook = false;
                        M2SdkCore.shareTwitter = false;
                        M2SdkCore.shareInstagram = false;
                        M2SdkCore.shareQq = false;
                        M2SdkCore.shareWechat = false;
                        M2SdkCore.shareMoments = false;
                        if (configJson.has("sharelist")) {
                            JSONArray shareJsonArray = configJson.getJSONArray("sharelist");
                            for (int index3 = 0; index3 < shareJsonArray.length(); index3++) {
                                String shareType = shareJsonArray.getString(index3);
                                switch (shareType) {
                                    case "save":
                                        M2SdkCore.shareSave = true;
                                        break;
                                    case "facebook":
                                        M2SdkCore.shareFacebook = true;
                                        break;
                                    case "twitter":
                                        M2SdkCore.shareTwitter = true;
                                        break;
                                    case "instagram":
                                        M2SdkCore.shareInstagram = true;
                                        break;
                                    case "qq":
                                        M2SdkCore.shareQq = true;
                                        break;
                                    case "wechat":
                                        M2SdkCore.shareWechat = true;
                                        break;
                                    case "moments":
                                        M2SdkCore.shareMoments = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Saved so loadFallbackSwitches can restore them on a later run whose
                        // config has no loginlist; the bind-phone, email and one-key switches are
                        // saved along with them.
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_guest", M2SdkCore.openGuest);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_gp", M2SdkCore.openGpLogin);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_hw", M2SdkCore.openHwLogin);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_fb", M2SdkCore.openFbLogin);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_auto", M2SdkCore.autoGuest);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_m2_account", M2SdkCore.openM2Account);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_phone", M2SdkCore.openPhone);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_email", M2SdkCore.openEmail);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_bind_phone", M2SdkCore.openBindPhone);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_phone_one_key", M2SdkCore.openPhoneOneKey);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_qq", M2SdkCore.openQqLogin);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_wx", M2SdkCore.openWxLogin);
                        SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "open_tap", M2SdkCore.openTapLogin);
                    }
                    // The server's countrycode replaces the currentCountry that initAgreementFlow
                    // chose from the device.
                    if (resultJson.has("countrycode")) {
                        String countryCode = resultJson.getString("countrycode");
                        M2SdkCore.currentCountry = CountryInfo.forCode(M2SdkCore.getActivity(), countryCode);
                    }
                    // Stores the server's servertime value together with the local time in seconds
                    // at which it arrived, both read later by getServerTime.
                    if (resultJson.has("servertime")) {
                        M2SdkCore.serverTimeBase = M2SdkCore.currentTimeSeconds();
                        M2SdkCore.serverTimeOffset = resultJson.getLong("servertime");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("M2Data", "get game config success");
                callback.onResult("");
            }
        });
        // Set right after the request is queued, before any reply, so a review change that arrives
        // in between still triggers a refetch.
        gameConfigRequested = true;
    }

    /**
     * True when both the account and phone logins are off, whatever the third-party switches say.
     */
    public static boolean isOnlyThirdPartyLogin() {
        return !openM2Account && !openPhone;
    }

    /**
     * True when all six third-party login switches are off; guest, account and phone logins are
     * not considered.
     */
    public static boolean hasNoThirdPartyLogin() {
        return !openFbLogin && !openGpLogin && !openQqLogin && !openWxLogin && !openHwLogin && !openTapLogin;
    }

    public static boolean hasShareTarget() {
        return shareSave || shareFacebook || shareTwitter || shareInstagram || shareQq || shareWechat || shareMoments;
    }

    /**
     * Sets currentCountry from the device-derived country code before the config request. After
     * the reply it runs the agreement check through runOnUiThread, because checkAgreement may
     * build a dialog. Only then does it mark the data half of init ready. userAgreement is read
     * after the reply, so a failed fetch leaves its default false and no dialog appears.
     */
    private static void initAgreementFlow() {
        String countryCode = SdkUtil.getCountryCode(getActivity());
        currentCountry = CountryInfo.forCode(getActivity(), countryCode);
        fetchGameConfig(new M2CommonCallback() {

            @Override
            public void onResult(String result) {
                M2SdkCore.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        M2SdkCore.checkAgreement(M2SdkCore.getActivity(), M2SdkCore.userAgreement, new M2CommonCallback() {

                            @Override
                            public void onResult(String param) {
                                M2SdkCore.markDataReady();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The dialog appears only when agreements are required and the stored acceptance flag is
     * absent or false; otherwise the callback runs immediately. Whichever button finishes
     * showAgreementDialog, the flag is saved as true, so later calls skip the dialog.
     */
    public static void checkAgreement(final Activity activity, boolean agreementsRequired, final M2CommonCallback callback) {
        if (agreementsRequired && !SharedPrefsUtils.getBoolean2(activity, "mt_has_accept_agreement", false)) {
            showAgreementDialog(activity, new M2CommonCallback() {

                @Override
                public void onResult(String result) {
                    SharedPrefsUtils.saveBoolean(activity, "mt_has_accept_agreement", true);
                    callback.onResult("");
                }
            });
        } else {
            callback.onResult("");
        }
    }

    /**
     * Shows the game prompt page in a dialog that neither back press nor outside taps can close,
     * so the flow waits for a button. Agree dismisses and calls back. Disagree dismisses and hands
     * over to SdkUtil.showAgreementDialog, whose result also calls back with an empty string, so
     * both buttons end in the same callback.
     */
    public static void showAgreementDialog(final Activity activity, final M2CommonCallback callback) {
        String url = buildGamePromptUrl(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.m2_web_dialog, null, false);
        final WebDialog webDialog = new WebDialog(activity, dialogView);
        webDialog.setCancelable(false);
        webDialog.setCanceledOnTouchOutside(false);
        webDialog.show();
        webDialog.setTitleText(activity.getResources().getString(R.string.mt_agreement_title));
        webDialog.loadUrl(url);
        webDialog.setPositiveButton(activity.getResources().getString(R.string.mt_agree_and_continue), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webDialog.dismiss();
                callback.onResult("");
            }
        });
        webDialog.setNegativeButton(activity.getResources().getString(R.string.mt_disagree), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webDialog.dismiss();
                SdkUtil.showAgreementDialog(activity, new M2CommonCallback() {

                    @Override
                    public void onResult(String result) {
                        callback.onResult("");
                    }
                });
            }
        });
    }

    /**
     * The second of markDataReady and markThirdPartyReady to run is the one that triggers the
     * success callback.
     */
    public static void markDataReady() {
        dataReady = true;
        checkInitComplete();
    }

    public static void markThirdPartyReady() {
        thirdPartyReady = true;
        checkInitComplete();
    }

    /**
     * Each call made while both flags are true calls onInitSuccess, so calling either mark method
     * again repeats the success report.
     */
    private static void checkInitComplete() {
        if (dataReady && thirdPartyReady) {
            Log.i("M2Data", "m2sdk init success");
            getInitCallback().onInitSuccess(buildInitResult());
            return;
        }
        Log.i("M2Data", "m2sdk init not Success, need to wait. current data:" + dataReady + " third:" + thirdPartyReady);
    }

    /**
     * Applies the saved fallback switches first, so switch_guest reflects them when no loginlist
     * arrived. The result looks like {"switch_guest":"true","version":"1.7.27","build":"179"},
     * with every value a string.
     */
    public static String buildInitResult() {
        loadFallbackSwitches();
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("switch_guest", String.valueOf(openGuest));
            resultJson.put("version", "1.7.27");
            resultJson.put("build", String.valueOf(179));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * Runs only while configLoaded is false. Each switch takes its last saved value, or keeps its
     * current value when nothing was saved, so a first run keeps what the properties file or the
     * latest reply left.
     */
    public static void loadFallbackSwitches() {
        if (!configLoaded) {
            Log.e("M2Data", "Read Config error, use default para");
            openGpLogin = SharedPrefsUtils.getBoolean2(getActivity(), "open_gp", openGpLogin);
            openHwLogin = SharedPrefsUtils.getBoolean2(getActivity(), "open_hw", openHwLogin);
            openFbLogin = SharedPrefsUtils.getBoolean2(getActivity(), "open_fb", openFbLogin);
            openGuest = SharedPrefsUtils.getBoolean2(getActivity(), "open_guest", openGuest);
            autoGuest = SharedPrefsUtils.getBoolean2(getActivity(), "open_auto", autoGuest);
            openM2Account = SharedPrefsUtils.getBoolean2(getActivity(), "open_m2_account", openM2Account);
            openPhone = SharedPrefsUtils.getBoolean2(getActivity(), "open_phone", openPhone);
            openBindPhone = SharedPrefsUtils.getBoolean2(getActivity(), "open_bind_phone", openBindPhone);
            openPhoneOneKey = SharedPrefsUtils.getBoolean2(getActivity(), "open_phone_one_key", openPhoneOneKey);
            openEmail = SharedPrefsUtils.getBoolean2(getActivity(), "open_email", openEmail);
            openQqLogin = SharedPrefsUtils.getBoolean2(getActivity(), "open_qq", openQqLogin);
            openWxLogin = SharedPrefsUtils.getBoolean2(getActivity(), "open_wx", openWxLogin);
            openTapLogin = SharedPrefsUtils.getBoolean2(getActivity(), "open_tap", openTapLogin);
        }
    }

    /**
     * pi is read even without limit and becomes "" when absent. limit is a JSON object encoded as
     * a string, and missing inner keys become 0 through optInt, age included. A malformed limit
     * string is printed and leaves every limit field as it was.
     */
    public static void applyLimitJson(JSONObject info) {
        playerInfo = info.optString("pi");
        if (info.has("limit")) {
            try {
                String limit = info.getString("limit");
                JSONObject limitJson = new JSONObject(limit);
                limitTime = currentTimeSeconds();
                limitCurTime = limitJson.optInt("curTime");
                limitStartTime = limitJson.optInt("startTime");
                limitEndTime = limitJson.optInt("endTime");
                playerAge = limitJson.optInt("age");
                oneTimeLimit = limitJson.optInt("oneLimit");
                monthLimit = limitJson.optInt("monthLimit");
                monthMoneyLimit = limitJson.optInt("monthMoney");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the starting values of the limit fields, including -1 for playerAge.
     */
    public static void resetLimit() {
        playerInfo = "";
        limitTime = 0;
        limitCurTime = 0;
        limitStartTime = 0;
        limitEndTime = 0;
        playerAge = -1;
        oneTimeLimit = 0;
        monthLimit = 0;
        monthMoneyLimit = 0;
    }

    /**
     * Charge log built from a PurchaseInfo; extraInfo becomes the log's content.
     */
    public static void logChargeOrder(int logType, PurchaseInfo checkout, String extraInfo) {
        logCharge(logType, checkout, null, extraInfo);
    }

    /**
     * Charge log built from raw checkout JSON; the third argument, named orderId, is written to
     * content, while the logged orderid comes from the JSON's orderid key.
     */
    public static void logChargeJson(int logType, JSONObject checkout, String orderId) {
        logCharge(logType, null, checkout, orderId);
    }

    /**
     * Exactly one of checkout and checkoutJson is expected to be non-null; checkout being null
     * selects the JSON path. On the PurchaseInfo path, userId and iapId must be numeric strings.
     * Only JSONException is caught here.
     */
    private static void logCharge(int logType, PurchaseInfo checkout, JSONObject checkoutJson, String extraInfo) {
        // On the JSON path, missing keys give 0 or "" through the opt getters.
        boolean isJsonCheckout = checkout == null;
        JSONObject log = new JSONObject();
        try {
            long userId = isJsonCheckout ? checkoutJson.optLong("userid") : Long.parseLong(checkout.userId);
            String orderId = isJsonCheckout ? checkoutJson.optString("orderid") : checkout.orderId;
            int iapId = isJsonCheckout ? checkoutJson.optInt("iapid") : Integer.parseInt(checkout.iapId);
            log.put("userid", userId);
            log.put("orderid", orderId);
            log.put("type", logType);
            log.put("content", extraInfo);
            log.put("iapid", iapId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three log methods print their payload and pass it to the init callback's onLog,
        // tagged 0 for charge, 1 for network errors and 2 for events; each therefore needs
        // setInitCallback to have run.
        SdkUtil.logDebug("M2Data", "logCharge:" + log);
        getInitCallback().onLog(0, log.toString());
    }

    public static void logNetError(String url, int code, String content) {
        JSONObject log = new JSONObject();
        try {
            log.put("url", url);
            log.put("code", code);
            log.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtil.logDebug("M2Data", "logNetError:" + log);
        getInitCallback().onLog(1, log.toString());
    }

    /**
     * Sends the given name with an eventJson object that is always empty.
     */
    public static void logEvent(String content) {
        JSONObject log = new JSONObject();
        try {
            log.put("eventName", content);
            log.put("eventJson", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtil.logDebug("M2Data", "logEvent:" + log);
        getInitCallback().onLog(2, log.toString());
    }

    /**
     * Returns the label the package manager shows for the app, or null on any exception.
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the primary id, then DeviceInfoUtil.oaid, then the fallback id, and takes the first
     * one isEmptyId does not reject; returns "" when all three are rejected. The result is the
     * last segment of buildFeedbackUrl.
     */
    public static String getUniqueId() {
        String id = DeviceInfoUtil.getPrimaryId();
        if (isEmptyId(id)) {
            id = DeviceInfoUtil.oaid;
            if (isEmptyId(id)) {
                id = DeviceInfoUtil.getFallbackId();
                if (isEmptyId(id)) {
                    return "";
                }
            }
        }
        return id;
    }

    /**
     * Treats null, "", "0" and anything beginning with eight zeros as absent, so such an id is
     * skipped even if its later characters differ.
     */
    private static boolean isEmptyId(String id) {
        return id == null || id.equals("") || id.equals("0") || id.startsWith("00000000");
    }

    static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Whole seconds since the epoch, truncated; for example 1,700,000,000,123 ms becomes
     * 1,700,000,000.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static int getServerTime() {
        long time = serverTimeOffset + currentTimeSeconds();
        return (int) Math.max(time - serverTimeBase, (long) serverTimeBase);
    }

    /**
     * Moves a calendar back by the zone's standard offset and measures the gap to now, so the gap
     * equals that offset; daylight saving is not included because only ZONE_OFFSET is read. For a
     * zone at +8 hours, 28,800,000 ms divided by 3,600,000 gives "+8"; a negative zone keeps the
     * minus sign from String.valueOf, and zero gives "0".
     */
    public static String getTimezoneOffset() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        int zone = calendar.get(Calendar.ZONE_OFFSET);
        System.out.println(zone);
        calendar.add(Calendar.MILLISECOND, -zone);
        Long shiftedMillis = calendar.getTimeInMillis();
        Long nowMillis = date.getTime();
        // Integer division truncates toward zero, so a +5:30 zone gives "+5" and the few
        // milliseconds between creating the calendar and the date are dropped.
        int offsetHour = (int) (nowMillis - shiftedMillis);
        offsetHour = offsetHour / (1000 * 60 * 60);
        if (offsetHour > 0) {
            return "+" + offsetHour;
        } else {
            return String.valueOf(offsetHour);
        }
    }

    /**
     * Width and height in pixels from the current display metrics, for example "1080x2340".
     */
    static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * path is appended as is, so it should start with a slash, as "/getgameconfig" does. The
     * secondary URL is used only when useBackUrls is on and the secondary is non-empty; otherwise
     * the primary is used.
     */
    public static String buildM2Url(String path) {
        if (useBackUrls && !"".equals(m2BackUrl)) {
            return m2BackUrl + path;
        }
        return m2Url + path;
    }

    /**
     * The analytics URL has no secondary.
     */
    static String buildBiUrl(String path) {
        return biUrl + path;
    }

    /**
     * Same primary-or-secondary choice as buildM2Url, applied to the charge service.
     */
    public static String buildChargeUrl(String path) {
        if (useBackUrls && !"".equals(chargeBackUrl)) {
            return chargeBackUrl + path;
        }
        return chargeUrl + path;
    }

    /**
     * faqUrl must end with a slash, since segments are appended without one; the last segment
     * comes from getUniqueId and may be empty.
     */
    public static String buildFeedbackUrl(Context context) {
        return faqUrl + "feedback/" + feedbackUserId + "/" + SdkUtil.getLanguageCode(context, 1) + "/" + M2SdkCore.getUniqueId();
    }

    /**
     * The page shown in the agreement dialog. This and the following page builders differ only in
     * their path segment, each followed by the language code and companyId.
     */
    static String buildGamePromptUrl(Context context) {
        return faqUrl + "gameprompt/" + SdkUtil.getLanguageCode(context, 1) + "/" + companyId;
    }

    public static String buildAgreementUrl(Context context) {
        return faqUrl + "agreement/" + SdkUtil.getLanguageCode(context, 1) + "/" + companyId;
    }

    public static String buildPrivacyUrl(Context context) {
        return faqUrl + "privacy/" + SdkUtil.getLanguageCode(context, 1) + "/" + companyId;
    }

    public static String buildTermsUrl(Context context) {
        return faqUrl + "DELTerms/" + SdkUtil.getLanguageCode(context, 1) + "/" + companyId;
    }

    public static String buildAccountDeletionUrl(Context context) {
        return faqUrl + "DELAcc/" + SdkUtil.getLanguageCode(context, 1) + "/" + companyId;
    }

    /**
     * behaviorUrl is joined with a path that starts with a slash, so it should not end with one.
     */
    public static String buildLogoutUrl() {
        return behaviorUrl + "/collection/loginout";
    }

    /**
     * Each call flips the choice, so two calls restore the primary URLs.
     */
    public static void toggleUseBackUrls() {
        useBackUrls = !useBackUrls;
    }

    /**
     * Returns true only when real-name checking is enabled and agreeChecked is false.
     */
    public static boolean needsRealNameCheck() {
        if (!isRealNameEnabled()) {
            return false;
        }
        return !agreeChecked;
    }

    /**
     * Any non-zero realNameLevel enables checking; isRealNameStrict holds for 2 and above, and
     * isRealNameFull only for 3.
     */
    public static boolean isRealNameEnabled() {
        return realNameLevel != 0;
    }

    public static boolean isRealNameStrict() {
        return realNameLevel >= 2;
    }

    public static boolean isRealNameFull() {
        return realNameLevel == 3;
    }

    /**
     * && binds tighter than ||, so logout is allowed for mode 1 always, and for mode 2 only in
     * review.
     */
    public static boolean isLogoutAllowed() {
        return logoutMode == 1 || logoutMode == 2 && isReview;
    }

    public static JSONObject getCountryCodeJson() {
        return countryCodeJson;
    }

    /**
     * Returns "" only when currentCountry has been set to null; otherwise returns the code it
     * holds.
     */
    public static String getCountryCode() {
        if (currentCountry == null) {
            return "";
        }
        return currentCountry.code;
    }

    /**
     * Returns the live shared list, so changes made by callers affect this class's state.
     */
    public static ArrayList<CountryInfo> getCountryList() {
        return countryList;
    }

    /**
     * Needs loadCountryCodes to have set deviceId, or the equals call throws NullPointerException.
     * Country names reload only when the new id differs from the stored one.
     */
    public static void onDeviceIdChanged(Context context) {
        String uuid = DeviceInfoUtil.getDeviceId(context);
        if (deviceId.equals(uuid)) {
            return;
        }
        deviceId = uuid;
        reloadCountryNames();
    }

    /**
     * The new configuration is accepted and ignored.
     */
    public static void onConfigChanged(Configuration newConfig) {

    }

}
