// Stand-in for the Cocos2d-x Lua bridge: the Lua game is absent, so what Java hands to a global Lua
// function is printed ("lua <- name value").
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("lua <- " + luaFunctionName + " " + value);
        return 0;
    }
}
