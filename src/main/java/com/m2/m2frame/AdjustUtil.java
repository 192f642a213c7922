package com.m2.m2frame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;

import org.json.JSONObject;

/**
 * Wraps the Adjust SDK; one shared instance holds the last known Google and Adjust advertising IDs
 * and mirrors them into PlatformInfo.
 */
public class AdjustUtil {
    private final static String TAG = "AdjustUtil";
    public static String appToken = "";
    /**
     * Forwards resume and pause of every activity in the application to Adjust, so sessions are
     * tracked without each activity calling Adjust itself.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private static AdjustUtil mAdjustUtil = null;
    private AdjustUtil(){

    }
    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static AdjustUtil getInstance(){
        if( mAdjustUtil == null ){
            mAdjustUtil = new AdjustUtil();
        }
        return mAdjustUtil;
    }

    private String googleAdId = "";
    private String adjustAdId = "";
    /**
     * Must run before init(), since init() asks Adjust for its ADID. The lifecycle callbacks are
     * registered only after Adjust.onCreate, so no resume reaches Adjust before it is configured.
     */
    public void onCreate( Application application ){
        Log.e(TAG,"onCreate");
        appToken = PlatformInfo.getInfoWithKey(application.getApplicationContext(),"ADJUST_APP_TOKEN","");
        Log.d(TAG,"onCreate appToken = "+ appToken );
        //'token' 填入 DashBoard ID (请不要使用 广告后台 ID)
        //'environment' 写法： AdjustConfig.ENVIRONMENT_PRODUCTION / AdjustConfig.ENVIRONMENT_SANDBOX (正式环境 / 测试环境)
        AdjustConfig config = new AdjustConfig(application, appToken ,AdjustConfig.ENVIRONMENT_PRODUCTION );
        //延迟启动, 单位：秒
        config.setDelayStart( 5.5 );

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.e(TAG,"onAttributionChanged");
                // A null attribution or ADID leaves the previously stored ADID unchanged.
                if( (attribution != null) && (attribution.adid != null) ){
                    Log.e(TAG,"onAttributionChanged adjustADID = "+attribution.adid);
                    PlatformInfo.adjustADID = attribution.adid;
                    adjustAdId = attribution.adid;
                }
            }
        });

        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Both IDs may still be empty after this returns. The Google ID arrives later through the
     * callback, and getAdid() can be null until attribution completes, in which case the
     * attribution listener fills it in.
     */
    public void init( AppActivity activity ){
        //获取广告ID
        Adjust.getGoogleAdId( activity , new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                // A null ID keeps the earlier value, so getGoogleAdId() keeps returning "" until a
                // non-null ID is read.
                if( googleAdId != null ){
                    PlatformInfo.googleADID = googleAdId;
                    AdjustUtil.this.googleAdId = googleAdId;
                }
                Log.e(TAG,"onGoogleAdIdRead  = "+AdjustUtil.this.googleAdId);
            }
        });

        String _adjustAdId = Adjust.getAdid();
        Log.e(TAG,"_adjustAdId  = "+_adjustAdId);
        if( _adjustAdId != null ){
            PlatformInfo.adjustADID = _adjustAdId;
            adjustAdId = _adjustAdId;
            Log.e(TAG,"adjustAdId  = "+adjustAdId);
        }
    }
    public String getGoogleAdId(){
        return googleAdId;
    }

    public String getAdjustAdId(){
        return adjustAdId;
    }

    /**
     * 添加全局参数
     */
    public void addSessionCallbackParameter( String key, String value ){
        Adjust.addSessionCallbackParameter(key, value);
    }

    /**
     * 注册事件: 设置 ta_account_id 全局参数并上报 eventToken 事件
     */
    public void register( String params ){
        // optString returns "" for a missing key, so a JSON object without userId or eventToken is
        // still sent with empty values. Only invalid JSON skips both the parameter and the event.
        try{
            JSONObject ret = new JSONObject(params);
            String userIdKey = "ta_account_id";
            String userId =  ret.optString("userId");
            String eventToken = ret.optString("eventToken");

            addSessionCallbackParameter(userIdKey, userId );
            AdjustEvent adjustEvent = new AdjustEvent( eventToken );
            Adjust.trackEvent(adjustEvent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 示例：
     * AdjustUtil.getInstance().adjustEvent("{\"eventToken\":\"xxxxxx\",\"eventName\":\"loginsuc\"}");
     *
     * @param strContent
     * 包含:
     *  eventToken：事件ID
     *  eventValue (支付专用，注册事件不需要）
     *  eventName: 事件名称
     *  parameters：{"eventOrderId":"","eventCurrency":"货币符号"}
     */
    public void adjustEvent(String strContent){
        double eventValue = 0;
        String eventToken = "";
        String eventName = "";
        String parameters = "";
        // Keys are read in order with getString, so a missing key throws and leaves every later
        // key at its default. With no "eventValue", the parameters are never read, so no revenue
        // is attached.
        try {
            JSONObject ret = new JSONObject(strContent);
            eventName =  ret.getString("eventName");
            eventToken = ret.getString("eventToken");
            String tempEventValue = ret.getString("eventValue");
            if( tempEventValue.length() > 0 ){
                eventValue = Double.parseDouble(tempEventValue);
            }
            parameters = ret.getString("parameters");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Tracked even when parsing failed, using whatever fields were read before the exception.
        AdjustEvent adjustEvent = new AdjustEvent( eventToken );
        if( eventName.equals("purchase") ){
            //{"eventOrderId":"","eventCurrency":"USD"}
            try {
                // Revenue and order ID are set only when both keys are present. A missing currency
                // also skips the order ID, because both setters come after the reads.
                if (parameters.length() > 0) {
                    JSONObject ret = new JSONObject(parameters);
                    String eventOrderId = ret.getString("eventOrderId");
                    String eventCurrency = ret.getString("eventCurrency");
                    adjustEvent.setOrderId(eventOrderId);
                    adjustEvent.setRevenue(eventValue, eventCurrency);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        Adjust.trackEvent(adjustEvent);
    }
}
