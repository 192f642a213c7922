/*
 * Holds role fields as strings, filled from JSON text and written back out as a JSON object. The
 * constructor copies each recognised key through safeGetString. toJson writes back only the
 * server, role, creation-time and uid fields, so guild, VIP, action and friends values do not
 * survive a round trip.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfo {
    /**
     * The gameAction field holds one of these codes as text, but the constructor stores whatever
     * string arrives without checking it against them.
     */
    public interface GameAction {
        //游戏行为 1:进入服务器,2:角色升级,3:创建角色,4:角色登入游戏,5:角色登出游戏,6:角色进入游戏,7:完成新手引导
        String ENTER_SERVER = "1"; //进入服务器
        String LEVEL_UP = "2"; //角色升级
        String CREATE_ROLE = "3"; //创建角色
        String LOGIN = "4";      //角色登入游戏
        String ROLE_LOGOUT = "5";
        String ENTER_GAME = "6";
        String GUIDE_COMPLETE = "7";
    }

    public String serverId = ""; //区服ID
    public String serverName = ""; //区服名称
    public String roleId = ""; //角色ID
    public String roleName = ""; // 角色名称
    public String roleLevel = ""; // 角色等级
    public String roleCreateTime = ""; //角色创建时间
    public String cpUid = ""; //cp玩家uid
    public String guildName = "无"; //角色公会名称
    public String guildId = "0"; //角色公会 id
    public String guildTitleId = "0"; //角色公会职位 id
    public String guildTitleName = "无"; //角色公会职位名
    public String gender = "无"; //角色性别
    public String vipLevel = "0"; //VIP等级
    public String power = "0"; //总战力
    public String gameAction = ""; //游戏行为 1:进入服务器,2:角色升级,3:创建角色,4:角色登入游戏,5:角色登出游戏,6:角色进入游戏,7:完成新手引导
    public String friends = "";
    /**
     * Invalid JSON is caught, which leaves every field at its initializer. For valid JSON each
     * listed key overwrites its field, and a missing key yields an empty string that replaces
     * defaults such as "无" or "0". For example {"roleId":"7"} leaves guildId as "" rather than
     * "0". The constructor never reads gender or power, so after construction they keep their
     * defaults.
     */
    public RoleInfo(String roleData) {

        try {
            JSONObject object = new JSONObject(roleData);
            serverId = safeGetString(object, "serverId");
            serverName = safeGetString(object, "serverName");
            roleId = safeGetString(object, "roleId");
            roleName = safeGetString(object, "roleName");
            roleLevel = safeGetString(object, "roleLevel");
            roleCreateTime = safeGetString(object, "roleCreateTime");
            cpUid = safeGetString(object, "cpUid");

            gameAction = safeGetString(object, "gameAction");
            vipLevel = safeGetString(object, "vipLevel");
            guildName = safeGetString(object, "guildName");
            guildId = safeGetString(object, "guildId");
            guildTitleId = safeGetString(object, "guildTitleId");
            guildTitleName = safeGetString(object, "guildTitleName");
            friends = safeGetString(object, "friends");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * has prevents the JSONException that getString throws for a missing key. The catch turns any
     * remaining getString failure into empty text, so the constructor's own catch is reached only
     * by a parse error from new JSONObject.
     */
    private String safeGetString(JSONObject object, String key) {
        try {
            return object.has(key) ? object.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A failing put is printed and the partly filled object is still returned. Fields are written
     * in order, so the keys before the failing one remain.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("serverId", serverId);
            object.put("serverName", serverName);
            object.put("roleId", roleId);
            object.put("roleName", roleName);
            object.put("roleLevel", roleLevel);
            object.put("roleCreateTime", roleCreateTime);
            object.put("cpUid", cpUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
