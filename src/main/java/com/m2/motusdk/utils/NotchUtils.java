/*
 * Works out how far a display notch reaches into the screen, pads a view to keep clear of it, and
 * separately detects emulators. getNotchJson builds a JSON object with left, top, right and bottom
 * insets in pixels. From Android 9 it uses the window's DisplayCutout; otherwise it runs several
 * vendor probes in a fixed order, using reflection, system features and framework resources, and
 * takes the first that reports a notch. applyNotchPadding parses that JSON back and applies it in
 * portrait only. isEmulator reads system properties once and caches the answer in two static
 * flags.
 */
package com.m2.motusdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import com.m2.motusdk.core.analytics.M2SdkCore;

public class NotchUtils {
    /**
     * Set once isEmulator has computed its answer; together with emulator it caches the result for
     * the life of the process.
     */
    private static boolean checked;
    private static boolean emulator;

    private static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static DisplayCutout getDisplayCutout(Activity activity) {
        // The insets come from the window of M2SdkCore.getActivity(), not from the activity
        // argument, and getRootWindowInsets gives null until that window's decor view is attached.
        View decorView = M2SdkCore.getActivity().getWindow().getDecorView();
        WindowInsets insets;
        DisplayCutout cutout;
        // Below Android 9 there is no DisplayCutout, and the null result sends getNotchJson to its
        // vendor probes.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            insets = decorView.getRootWindowInsets();
            if (insets != null) {
                cutout = insets.getDisplayCutout();
                if (cutout == null) {
                    Log.e("Notch", "cutout==null, is not notch screen");
                }
                return cutout;
            }
        }
        return null;
    }

    private static String getNotchJson(Activity activity) {
        DisplayCutout displayCutout = getDisplayCutout(activity);
        // A null cutout, whether from an older release or a screen without a notch, falls through
        // to the vendor probes even on Android 9 and later.
        if (displayCutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            JSONObject root = new JSONObject();
            try {
                if (isPortrait(activity)) {
                    root.put("left", displayCutout.getSafeInsetLeft());
                    root.put("top", displayCutout.getSafeInsetTop());
                    root.put("right", displayCutout.getSafeInsetRight());
                    root.put("bottom", displayCutout.getSafeInsetBottom());
                } else {
                    // In landscape each key takes the opposite axis's inset, e.g. a cutout with
                    // safe inset left 80 and top 0 yields left 0 and top 80.
                    root.put("left", displayCutout.getSafeInsetTop());
                    root.put("top", displayCutout.getSafeInsetLeft());
                    root.put("right", displayCutout.getSafeInsetBottom());
                    root.put("bottom", displayCutout.getSafeInsetRight());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException from put is only printed, so the string keeps whatever keys were
            // added before it.
            String str = root.toString();
            Log.d("Notch", str);
            return str;
        } else {
            int notchH = 0;
            // The first probe that reports a notch wins, so the order of these checks decides
            // which height applies when several would match.
            if (hasNotchHuawei(activity)) {
                notchH = getHuaweiNotchHeight(activity);
            } else if (hasNotchConfig(activity)) {
                notchH = getNotchHeightConfig(activity);
            } else if (hasMiuiNotch()) {
                notchH = getStatusBarHeight(activity);
            } else if (hasNotchOppo(activity)) {
                // This probe gives no height, so a fixed 80 pixels is used.
                notchH = 80;
            } else if (hasNotchVivo(activity)) {
                // This probe reports a notch but no height, so all insets come out 0 while the
                // result still counts as a notch.
                notchH = 0;
            } else if (hasFlymeNotch(activity)) {
                notchH = getFlymeNotchHeight(activity);
            } else {
                // No probe matched; applyNotchPadding treats the empty string as nothing to pad.
                return "";
            }
            Log.d("Notch", "notch height:" + notchH);

            JSONObject root = new JSONObject();
            try {
                if (isPortrait(activity)) {
                    // Only one side is known in this branch: the height goes to top in portrait
                    // and to left in landscape, and the other sides are 0.
                    root.put("left", 0);
                    root.put("top", notchH);
                    root.put("right", 0);
                    root.put("bottom", 0);
                } else {
                    root.put("left", notchH);
                    root.put("top", 0);
                    root.put("right", 0);
                    root.put("bottom", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root.toString();
        }
    }

    private static Boolean hasNotchHuawei(Context context) {
        Boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            System.out.println("hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            System.out.println("hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            System.out.println("hasNotchAtHuawei Exception");
        } finally {
            // Returning from finally discards any exception, so a missing class, a missing method
            // or a failed call all give false.
            return ret;
        }
    }

    /**
     * 判断是否小米手机
     */
    private static boolean isXiaomi() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 反射工具获取是否刘海屏设备
     */
    private static boolean hasMiuiNotch() {
        // The property is read with default 0, so only a stored value of 1 counts as a notch.
        int notch = getSystemPropertyInt("ro.miui.notch",M2SdkCore.getActivity());
        return notch == 1;
    }
    /**
     * 反射工具获取SystemProperties属性
     */

    private static int getSystemPropertyInt(String key, Activity context) {
        int ret = 0;
        // The hidden SystemProperties class is queried only when the manufacturer check passes; on
        // other devices 0 is returned.
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes") Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes") Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                // The second argument is the default that getInt returns when the property is not
                // set.
                params[1] = new Integer(0);
                // Each reflection failure caught below is printed, and the method then returns 0.
                return (int) getInt.invoke(SystemProperties, params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // The framework status_bar_height dimension is read only below Android 9; on 9 and later
        // the result is 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private static int[] getNotchSizeHuawei(Context context) {
        // The default {0, 0} is returned on any failure, so the height read from index 1 is then
        // 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    private static int getHuaweiNotchHeight(Context context) {
        // Index 1 of the returned array is taken as the notch height.
        return getNotchSizeHuawei(context)[1];
    }

    public static void applyNotchPadding(Activity activity, View view) {
        // In landscape the view keeps its padding unchanged.
        if (!isPortrait(activity)) {
            return;
        }
        String json = getNotchJson(activity);
        // An empty string means no notch was found.
        if (json.equals("")) {
            return;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(json);
            int top = root.getInt("top");
            int bottom = root.getInt("bottom");
            // The left padding is kept and reused on the right, while top and bottom are replaced
            // rather than added; e.g. left padding 16 with top 80 and bottom 0 gives padding (16,
            // 80, 16, 0).
            int pad = view.getPaddingLeft();
            if (isPortrait(activity)) {
                view.setPadding(pad, top, pad, bottom);
            } else {
                view.setPadding(top, pad, bottom, pad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private static Boolean hasNotchVivo(Context context) {
        Boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Returns false when the class or method is missing or the call fails, because of the
            // return in finally.
            ret = (Boolean) get.invoke(FtFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            System.out.println("hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            System.out.println("hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            System.out.println("hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    private static boolean hasNotchOppo(Context context) {
        // Asks the package manager for a vendor system feature; this check is not limited by
        // Android version.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchConfig(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Looks up a framework bool resource by name; id 0 means this build doesn't define it.
            int id = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
            if (id != 0) {
                return context.getResources().getBoolean(id);
            }
        }
        return false;
    }

    private static int getNotchHeightConfig(Context context) {
        int ret = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Framework integer resource notch_h, used as is; 0 when it is absent or on Android 9
            // and later.
            int id = context.getResources().getIdentifier("notch_h", "integer", "android");
            if (id != 0) {
                ret = context.getResources().getInteger(id);
            }
        }
        return ret;
    }

    private static boolean hasFlymeNotch(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        } else {
            boolean isFringeDevice;
            try {
                // The flag is a static field, hence the null target passed to get; any reflection
                // failure counts as no notch.
                Class flyme = Class.forName("flyme.config.FlymeFeature");
                Field field = flyme.getDeclaredField("IS_FRINGE_DEVICE");
                isFringeDevice = (boolean) field.get(null);
            } catch (Exception e) {
                isFringeDevice = false;
                System.out.println("isSupportNotch:\n" + e.toString());
            }
            return isFringeDevice;
        }
    }

    private static int getFlymeNotchHeight(Context context) {
        int ret = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ret;
        } else {
            // Framework dimension fringe_height in pixels, 0 when absent.
            int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
            if (resourceId > 0) {
                ret = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return ret;
    }

    public static boolean isEmulator() {
        // After the first call the cached result is returned without reading properties again.
        if (checked) {
            return emulator;
        }
        checked = true;
        // Either sign is enough: ro.kernel.qemu equal to "1", or a CPU ABI containing "x86", which
        // also matches "x86_64".
        emulator = isQemu() || isX86Cpu();
        return emulator;
    }

    private static boolean isQemu() {
        String qemu = getSystemProperty("ro.kernel.qemu");
        return "1".equals(qemu);
    }

    private static boolean isX86Cpu() {
        String cpu = getSystemProperty("ro.product.cpu.abi");
        // A null property means the reflective read failed, which counts as not x86.
        if (cpu == null) {
            return false;
        }
        if (!TextUtils.isEmpty(cpu)) {
            if (cpu.contains("x86"))
                return true;
        }
        return false;
    }

    private static String getSystemProperty(String key) {
        try {
            // Calls the hidden SystemProperties.get(String) by reflection; any failure gives null.
            Class sp = Class.forName("android.os.SystemProperties");
            Method method = sp.getMethod("get", String.class);
            return (String) method.invoke(sp, key);
        } catch (Exception e) {
            return null;
        }
    }
}
