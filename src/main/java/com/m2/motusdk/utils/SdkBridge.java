/*
 * Calls login, share, availability and lifecycle helpers that are looked up by class name at run
 * time, so the app still runs when a helper class is absent. Every method repeats the same steps:
 * Class.forName loads the helper, its public static getInstance supplies the object, getMethod
 * finds a public method by exact parameter types, and invoke runs it on the caller's thread.
 * Nothing is cached. A missing class prints a line naming it to standard output, and any other
 * failure prints a stack trace. Nothing is rethrown, so callers see failure only as a false result
 * from a boolean check or a callback that never arrives.
 */
package com.m2.motusdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.m2.motusdk.account.LoginCallback;

import java.lang.reflect.Method;

public class SdkBridge {

    /**
     * Passes the activity and loginCallback through unchanged. Any result reaches the caller only
     * through loginCallback, and if lookup or invocation fails this bridge never calls it.
     */
    public static void facebookLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.FacebookUtil");
            Method method = cls.getMethod("getInstance");
            // getInstance is static, so invoke ignores its receiver argument and cls fills that
            // slot. If getInstance were not static, invoke would throw, and the generic catch
            // below would take it.
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            // cls.cast throws ClassCastException if getInstance returned an object of another
            // type. A null instance makes invoke throw NullPointerException. Both end up in the
            // generic catch.
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.FacebookUtil没有找到");
        } catch (Exception ex) {
            // Catches NoSuchMethodException when the signature differs, IllegalAccessException,
            // and InvocationTargetException, which wraps anything the helper itself threw.
            ex.printStackTrace();
        }
    }

    /**
     * Forwards an activity result to the Facebook helper and passes the three values through
     * unchanged.
     */
    public static void facebookOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.FacebookUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
            method.invoke(cls.cast(instance), requestCode, resultCode, data);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.FacebookUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getMethod matches declared parameter types exactly, so the helper must declare this
     * parameter as Application, not as a subclass.
     */
    public static void facebookOnCreate(Application application) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.FacebookUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("onCreate", Application.class);
            method.invoke(cls.cast(instance), application);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.FacebookUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * content is passed unchanged as the single String argument of share.
     */
    public static void facebookShare(String content) {
        // A null content is still passed on. Whether share accepts it is up to the helper.
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.FacebookUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("share", String.class);
            method.invoke(cls.cast(instance), content);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.FacebookUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * content is passed unchanged to instagramShare, which must take exactly one String.
     */
    public static void facebookInstagramShare(String content) {
        // Goes to the same Facebook helper class rather than a separate one, so it fails in the
        // same way when that class is absent.
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.FacebookUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("instagramShare", String.class);
            method.invoke(cls.cast(instance), content);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.FacebookUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same pattern on the Google login helper. The helper's second parameter must be
     * exactly the LoginCallback type imported here for getMethod to match.
     */
    public static void googleLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.GoogleLoginUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.GoogleLoginUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getMethod treats int.class and Integer.class as different, so a helper declaring Integer
     * parameters would not be found. invoke unboxes the arguments as needed.
     */
    public static void googleOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.GoogleLoginUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
            method.invoke(cls.cast(instance), requestCode, resultCode, data);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.GoogleLoginUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getMethod with no parameter types matches only a zero-argument init.
     */
    public static void googleInit() {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.GoogleLoginUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("init");
            method.invoke(cls.cast(instance));
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.GoogleLoginUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The bridge keeps no login state, so this call runs whether or not googleLogin was called
     * before.
     */
    public static void googleLogout() {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.GoogleLoginUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("logout");
            method.invoke(cls.cast(instance));
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.GoogleLoginUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the share pattern on the Twitter helper and passes content through unchanged.
     */
    public static void twitterShare(String content) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TwitterUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("share", String.class);
            method.invoke(cls.cast(instance), content);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TwitterUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when the class or method is missing, when invocation fails, or when
     * isAvailable returns null. A false result therefore does not tell these cases apart from a
     * real false.
     */
    public static boolean wechatIsAvailable() {
        boolean isAvailable = false;
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.wx.WechatUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("isAvailable");
            Object obj = method.invoke(cls.cast(instance));
            // The cast unboxes through Boolean. A non-Boolean result throws ClassCastException,
            // which the generic catch turns into false.
            if (obj != null)
                isAvailable = (boolean)obj;
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.wx.WechatUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * The bridge does not check wechatIsAvailable before logging in, so callers that need that
     * check must call it themselves.
     */
    public static void wechatLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.wx.WechatUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.wx.WechatUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls share on the WeChat helper with one String argument.
     */
    public static void wechatShare(String content) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.wx.WechatUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("share", String.class);
            method.invoke(cls.cast(instance), content);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.wx.WechatUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same availability logic as wechatIsAvailable, applied to the QQ helper.
     */
    public static boolean qqIsAvailable() {
        boolean isAvailable = false;
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.qq.QQUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("isAvailable");
            Object obj = method.invoke(cls.cast(instance));
            if (obj != null)
                isAvailable = (boolean)obj;
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.qq.QQUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    public static void qqLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.qq.QQUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.qq.QQUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards activity results to the QQ helper in the same int, int, Intent form used for the
     * other helpers.
     */
    public static void qqOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.qq.QQUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
            method.invoke(cls.cast(instance), requestCode, resultCode, data);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.qq.QQUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls shareToQQ rather than share, so the helper must expose that exact name with one String
     * parameter.
     */
    public static void qqShareToQQ(String content) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.qq.QQUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("shareToQQ", String.class);
            method.invoke(cls.cast(instance), content);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.qq.QQUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void huaweiLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.HWSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.HWSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the other activity-result bridges, this one also passes the Activity first, so the
     * helper needs onActivityResult(Activity, int, int, Intent).
     */
    public static void huaweiOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.HWSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
            method.invoke(cls.cast(instance), activity, requestCode, resultCode, data);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.HWSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Login on the GeeTest helper, using the same Activity and LoginCallback signature as the
     * others.
     */
    public static void geeTestLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.GeeTestUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.GeeTestUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false on any failure, like the other availability checks.
     */
    public static boolean geeTestIsAvailable() {
        boolean isAvailable = false;
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.GeeTestUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("isAvailable");
            Object obj = method.invoke(cls.cast(instance));
            if (obj != null)
                isAvailable = (boolean)obj;
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.GeeTestUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Each Tap method below calls getInstance again, so these calls share state only through
     * whatever object getInstance returns.
     */
    public static void tapLogin(Activity activity, LoginCallback loginCallback) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TapSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("login", Activity.class, LoginCallback.class);
            method.invoke(cls.cast(instance), activity, loginCallback);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TapSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes only the activity and returns nothing, so this bridge reports no outcome of
     * checkRealName.
     */
    public static void tapCheckRealName(Activity activity) {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TapSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("checkRealName", Activity.class);
            method.invoke(cls.cast(instance), activity);
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TapSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zero-argument logout on the Tap helper.
     */
    public static void tapLogout() {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TapSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("logout");
            method.invoke(cls.cast(instance));
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TapSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zero-argument leaveGame on the Tap helper. Like every other call here, failures are printed
     * and never thrown.
     */
    public static void tapLeaveGame() {
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TapSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("leaveGame");
            method.invoke(cls.cast(instance));
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TapSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false on a missing class or method, a failed call, or a null result.
     */
    public static boolean tapIsAvailable() {
        boolean isAvailable = false;
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TapSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("isAvailable");
            Object obj = method.invoke(cls.cast(instance));
            if (obj != null)
                isAvailable = (boolean)obj;
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TapSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * The local is named isAvailable but holds the result of hasAuth. The same false default
     * covers every failure.
     */
    public static boolean tapHasAuth() {
        boolean isAvailable = false;
        try {
            Class<?> cls = Class.forName("com.m2.motusdk.sdk.TapSDKUtil");
            Method method = cls.getMethod("getInstance");
            Object instance = method.invoke(cls);

            method = cls.getMethod("hasAuth");
            Object obj = method.invoke(cls.cast(instance));
            if (obj != null)
                isAvailable = (boolean)obj;
        } catch (ClassNotFoundException ex) {
            System.out.println("com.m2.motusdk.sdk.TapSDKUtil没有找到");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }
}
