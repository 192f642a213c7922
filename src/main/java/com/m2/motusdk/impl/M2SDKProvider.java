/*
 * Holds one lazily created M2SDK2 and builds it by reflection from a class name, with
 * M2SDKGoogleImpl as the default. Reflection lets it call the non-public constructors of the
 * package-private implementation classes.
 */
package com.m2.motusdk.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class M2SDKProvider {
    /**
     * Cached after the first successful creation; while it stays null, each getInstance call tries
     * again.
     */
    private static M2SDK2 instance;

    public static M2SDK2 getInstance() {
        return getInstance("com.m2.motusdk.impl.M2SDKGoogleImpl");
    }

    public static M2SDK2 getInstance(String className) {
        // Once the instance is set, it is returned whatever className is passed, so
        // getInstance("x.Other") after getInstance() still returns the M2SDKGoogleImpl. A failed
        // creation returns null and leaves the cache empty.
        if (instance == null) {
            instance = createInstance(className);
        }
        return instance;
    }

    private static M2SDK2 createInstance(String className) {
        try {
            Class<?> clz = Class.forName(className);
            Constructor<?> construct = clz.getDeclaredConstructor();
            // The constructor's accessibility flag is lifted so a non-public constructor can be
            // called, then set back.
            boolean accessible = construct.isAccessible();
            construct.setAccessible(true);
            Object obj = construct.newInstance();
            construct.setAccessible(accessible);
            if (obj instanceof M2SDK2) {
                return (M2SDK2) obj;
            } else {
                // A class that loads but does not implement M2SDK2 throws a RuntimeException,
                // which the catches below do not cover. Reflective failures are only printed and
                // end in a null return.
                throw new RuntimeException(className + "必须实现" + M2SDK2.class.getName() + "接口");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
