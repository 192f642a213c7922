/*
 * Calls into a separate SDK class only through reflection, so the code holds no compile-time
 * reference to it and a missing SDK at runtime is caught instead of crashing. Callers take the
 * shared instance from getInstance and call a wrapper. Each wrapper looks up the SDK class by name
 * on every call, finds the public static method with the matching name and parameter types, and
 * invokes it with a null receiver. No state is kept between calls beyond the name strings. A
 * missing class is logged as an error, any other failure is printed, and value-returning wrappers
 * then fall back to an empty or zero result.
 */
package com.m2.m2frame;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LeBianUtil {

    /**
     * Package prefix shared by the SDK class name and by the callback interface name built in
     * getDownloadProportion, so changing it moves both lookups.
     */
    private final String sdkPackageName = "com.excelliance.assetsonly";
    /**
     * Fully qualified name passed to Class.forName by every wrapper; it is resolved again on each
     * call rather than cached.
     */
    private final String sdkClassName = sdkPackageName + ".LebianSdk";

    private static final String TAG = "LeBianUtil";
    /**
     * Null until the first getInstance call creates it; later calls return that same object.
     */
    private static LeBianUtil mLeBianUtil;

    /**
     * Private so the only instance comes from getInstance.
     */
    private LeBianUtil() {
    }

    public static LeBianUtil getInstance() {
        if (mLeBianUtil == null) {
            mLeBianUtil = new LeBianUtil();
        }

        return mLeBianUtil;
    }
    
    /**
     * Calls the SDK's static downloadFullRes(Context). getMethod matches parameter types exactly,
     * so the SDK method must be public and declare exactly one Context parameter; a missing or
     * differently typed method raises NoSuchMethodException, which lands in the generic catch and
     * is only printed.
     */
    public void downloadFullRes(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("downloadFullRes", Context.class);
            // A null receiver works only because the target is static; for an instance method
            // invoke would throw NullPointerException, which the generic catch would print.
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the overload taking a primitive boolean. boolean.class matches only a primitive
     * parameter, not Boolean. invoke receives noPrompt autoboxed, and reflection unboxes it for
     * the call.
     */
    public void downloadFullRes(Context context, boolean noPrompt) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("downloadFullRes", Context.class, boolean.class);
            method.invoke(null, context, noPrompt);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void twiceLoad(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("twiceLoad", Context.class);
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag through unchanged. Like the other void wrappers, the caller gets no signal
     * whether the call reached the SDK.
     */
    public void setResExtracting(Context context, boolean isExtracting) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("setResExtracting", Context.class, boolean.class);
            method.invoke(null, context, isExtracting);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SDK's path, or an empty string if the class or method is missing or the call
     * throws. A null returned by the SDK passes through the String cast unchanged.
     */
    public String getResCachePath(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("getResCachePath", Context.class);
            return (String)method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public boolean isDownloadFinished(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("isDownloadFinished", Context.class);
            // The cast unboxes the returned Boolean; a null result throws NullPointerException
            // inside the try and ends in false, the same value an absent SDK gives.
            return (boolean)method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Forwards compress unchanged. The result is 0 both for a real zero from the SDK and for any
     * failure.
     */
    public long getTotalSize(Context context, boolean compress) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("getTotalSize", Context.class, boolean.class);
            // The SDK must return a Long here; any other boxed type throws ClassCastException,
            // which is printed, and 0 is returned.
            return (long)method.invoke(null, context, compress);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0l;
    }

    public long getCurrentDlSize(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("getCurrentDlSize", Context.class);
            return (long)method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0l;
    }

    public void openDownload(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("openDownload", Context.class);
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDownload(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("closeDownload", Context.class);
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback 0 cannot be told apart from an SDK result of 0.
     */
    public int singleFileDownload(Context context, String filename) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("singleFileDownload", Context.class, String.class);
            return (int)method.invoke(null, context, filename);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Builds a dynamic proxy that implements the SDK's callback interface, so the caller can
     * receive callbacks without compiling against that interface. Every method invoked on the
     * proxy is routed to invocationHandler with its Method and arguments. The proxy is then passed
     * to the SDK's static getDownloadProportion(Context, callback).
     */
    public void getDownloadProportion(Context context, InvocationHandler invocationHandler) {
        try {
            // The callback interface is loaded before the SDK class. If it is missing, the same
            // class-not-found log line is written and no SDK call is made.
            Class callbackClass = Class.forName(sdkPackageName + ".IDownloadProportionCallback");
            // Using the interface's own class loader lets the generated proxy class see that
            // interface.
            Object proxy =  Proxy.newProxyInstance(callbackClass.getClassLoader(),
                    new Class[]{callbackClass}, invocationHandler);

            Class sdkClass = Class.forName(sdkClassName);
            // The parameter type must be exactly the loaded interface, so only an SDK method
            // declared with that callback type matches.
            Method method = sdkClass.getMethod("getDownloadProportion", Context.class, callbackClass);
            method.invoke(null, context, proxy);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSmallPkg(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("isSmallPkg", Context.class);
            return (boolean)method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void twiceLoadBackground(Context context) {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("twiceLoadBackground", Context.class);
            method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with no parameter types, getMethod matches only the no-argument signature, and invoke
     * is passed no arguments to match.
     */
    public void twiceLoadBackgroundStop() {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("twiceLoadBackgroundStop");
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from ModuleUtil.onDestroy. It only calls the SDK; this wrapper keeps no state of its
     * own to clear.
     */
    public void destroy() {
        try {
            Class sdkClass = Class.forName(sdkClassName);
            Method method = sdkClass.getMethod("destroy");
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LebianSdk类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
