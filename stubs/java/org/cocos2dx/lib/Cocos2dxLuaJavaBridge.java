// Stand-in for the Cocos2d-x Lua bridge: the Lua game is absent, so what Java hands to a global Lua
// function is printed ("lua <- name value") and kept in received ("name value") for tests to read.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("lua <- " + luaFunctionName + " " + value);
        received.add(luaFunctionName + " " + value);
        return 0;
    }
}
