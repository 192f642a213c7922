/*
 * Dispatches extension requests, named by a type key, to the reflective SDK wrapper in LeBianUtil.
 * lebianExtenInter takes the key and an ext string, which for some keys must hold a JSON object.
 * It fetches the current activity as the Context and runs the matching wrapper. For query keys it
 * sends the result back as text through ChannelUtils.onExtenInterRespone under the same key.
 * Command keys send nothing back, and a JSON parse failure or an unknown key also ends without a
 * response.
 */
package com.m2.m2frame;

import android.content.Context;
import android.util.Log;

import com.m2.sdk.ChannelUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleUtil {
    private static ModuleUtil mModuleUtil;

    private static final String TAG = "ModuleUtil";

    private ModuleUtil() {

    }

    public static ModuleUtil getInstance() {
        if (mModuleUtil == null) {
            mModuleUtil = new ModuleUtil();
        }

        return mModuleUtil;
    }

    public void lebianExtenInter(String type, String ext) {
        Log.i(TAG, "extenInter type " + type);
        Log.i(TAG, "extenInter ext " + ext);

        // Read once per request and reused, including by the background thread and proxy callbacks
        // started in the download-proportion case.
        Context context = AppActivity.getActivity();
        switch (type) {
            case "lebian_singleFileDownload": {
                try {
                    JSONObject object = new JSONObject(ext);
                    // getString throws when filename is missing, so such a request is dropped with
                    // a stack trace and no response. Otherwise the int result is sent as decimal
                    // text, and an unreachable SDK gives "0".
                    String filename = object.getString("filename");
                    int ret = LeBianUtil.getInstance().singleFileDownload(context, filename);
                    ChannelUtils.onExtenInterRespone(type, String.valueOf(ret));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "lebian_closeDownload": {
                LeBianUtil.getInstance().closeDownload(context);
                break;
            }

            case "lebian_downloadFullRes": {
                // An empty ext chooses the one-argument SDK call, and ext must not be null because
                // equals is called on it. Any other text must parse as a JSON object. For example
                // "{}" leads to downloadFullRes(context, false), since noPrompt is optional and
                // defaults to false.
                if (ext.equals("")) {
                    LeBianUtil.getInstance().downloadFullRes(context);
                } else {
                    try {
                        JSONObject object = new JSONObject(ext);
                        boolean noPrompt = object.optBoolean("noPrompt", false);
                        LeBianUtil.getInstance().downloadFullRes(context, noPrompt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }

            case "lebian_getCurrentDlSize": {
                long ret = LeBianUtil.getInstance().getCurrentDlSize(context);
                ChannelUtils.onExtenInterRespone(type, String.valueOf(ret));
                break;
            }

            case "lebian_getDownloadProportion": {
                Log.i(TAG, "call lebian_getDownloadProportion");
                // The handler receives every method called on the proxy, but only
                // onDownloadProportion with non-null arguments produces a response. Each such
                // callback sends one, so this key can answer many times, for example a reported 42
                // is sent as "42".
                InvocationHandler handler = new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String methodName = method.getName();

                        Log.i(TAG, "lebian_getDownloadProportion " + methodName);

                        if (methodName.equals("onDownloadProportion")) {
                            if (args != null) {
                                // args[0] must be a boxed Integer, which the cast unboxes. Any
                                // other type makes the cast throw ClassCastException out of
                                // invoke, to the code that called the proxy.
                                int proportion = (int)args[0];
                                Log.i(TAG, "lebian_getDownloadProportion:" + proportion);
                                ChannelUtils.onExtenInterRespone(type, String.valueOf(proportion));
                            }
                        }

                        return null;
                    }
                };

                // The SDK call runs on a new thread, so lebianExtenInter returns without waiting
                // for it. Callbacks arrive on whatever thread the SDK uses, and type and context
                // are captured by the anonymous classes.
                new Thread() {
                    @Override
                    public void run() {
                        LeBianUtil.getInstance().getDownloadProportion(context, handler);
                    }
                }.start();

                break;
            }

            case "lebian_getResCachePath": {
                // An empty path is sent when the SDK cannot be reached.
                String path = LeBianUtil.getInstance().getResCachePath(context);
                ChannelUtils.onExtenInterRespone(type, path);
                break;
            }

            case "lebian_getTotalSize": {
                try {
                    JSONObject object = new JSONObject(ext);
                    // compress is required. An ext without it raises JSONException, and no
                    // response is sent.
                    boolean compress = object.getBoolean("compress");
                    long ret = LeBianUtil.getInstance().getTotalSize(context, compress);
                    ChannelUtils.onExtenInterRespone(type, String.valueOf(ret));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "lebian_isDownloadFinished": {
                // Sent as "true" or "false", and "false" also covers an unreachable SDK.
                boolean ret = LeBianUtil.getInstance().isDownloadFinished(context);
                ChannelUtils.onExtenInterRespone(type, String.valueOf(ret));
                break;
            }

            case "lebian_isSmallPkg": {
                boolean ret = LeBianUtil.getInstance().isSmallPkg(context);
                ChannelUtils.onExtenInterRespone(type, String.valueOf(ret));
                break;
            }

            case "lebian_openDownload": {
                LeBianUtil.getInstance().openDownload(context);
                break;
            }

            // isExtracting is required in the JSON. This key sends no response, whether or not it
            // succeeds.
            case "lebian_setResExtracting": {

                try {
                    JSONObject object = new JSONObject(ext);
                    boolean isExtracting = object.getBoolean("isExtracting");
                    LeBianUtil.getInstance().setResExtracting(context, isExtracting);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case "lebian_twiceLoad": {
                LeBianUtil.getInstance().twiceLoad(context);
                break;
            }

            case "lebian_twiceLoadBackground": {
                LeBianUtil.getInstance().twiceLoadBackground(context);
                break;
            }

            case "lebian_twiceLoadBackgroundStop": {
                LeBianUtil.getInstance().twiceLoadBackgroundStop();
                break;
            }

            // Unrecognised keys are ignored without a log line or a response.
            default: {
                break;
            }
        }
    }

    /**
     * Releases the SDK through LeBianUtil.destroy. Both singleton instances stay in place
     * afterwards.
     */
    public void onDestroy() {
        LeBianUtil.getInstance().destroy();
    }
}
