// Stand-in for the Cocos2d-x engine's Lua-Java bridge: where the engine would call a Lua global
// function, this logs "name value" under the tag "Lua".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    /**
     * Unlike the engine's native method, which runs the named Lua global function, this only logs
     * and always returns 0.
     */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Lua", luaFunctionName + " " + value);
        return 0;
    }
}
