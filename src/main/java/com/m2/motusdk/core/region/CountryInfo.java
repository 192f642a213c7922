/*
 * Holds a country's dial prefix and localized name and adds or removes that prefix on phone
 * numbers. The prefix is looked up in the country-code JSON held by M2SdkCore and the name in
 * string resources named "name_" plus the lower-case code. CN is the fallback country, and its
 * numbers are never prefixed.
 */
package com.m2.motusdk.core.region;

import android.content.Context;

import com.m2.motusdk.core.analytics.M2SdkCore;

import org.json.JSONObject;

import java.util.Locale;

public class CountryInfo {
    public String displayName;
    public String code;
    public String prefix;
    public boolean enabled;

    public CountryInfo() {
        displayName = "";
        code = "";
        prefix = "";
    }

    /**
     * Returns an empty item when the JSON is unavailable; a null, empty or unknown code falls back
     * to "CN", so "zz" with no such key yields the CN entry.
     */
    public static CountryInfo forCode(Context ctx, String code) {
        CountryInfo item = new CountryInfo();
        JSONObject jmap = M2SdkCore.getCountryCodeJson();

        if (jmap == null) {
            return item;
        }

        if (code == null || "".equals(code) || !jmap.has(code)) {
            code = "CN";
        }

        String prefix = jmap.optString(code);
        item.prefix = prefix;

        String name = "name_" + code.toLowerCase(Locale.ROOT);
        // Locale.ROOT keeps the lower-casing independent of the device language; resId 0 means no
        // such string, which leaves the name empty.
        int resId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        if (resId != 0) {
            item.displayName = ctx.getResources().getString(resId);
        }
        item.code = code;

        return item;
    }

    /**
     * Example: with prefix "44", "7700" becomes "447700", and stripPrefix turns it back into
     * "7700".
     */
    public String applyPrefix(String phone) {
        if (code.equals("CN")) {
            return phone;
        }
        return prefix + phone;
    }

    /**
     * Only a leading prefix is removed, and only for non-CN codes; any other number comes back
     * unchanged.
     */
    public String stripPrefix(String phone) {
        if (!code.equals("CN") && phone.startsWith(prefix)) {
            return phone.substring(prefix.length());
        }
        return phone;
    }

    /**
     * A missing resource keeps the current name.
     */
    public void loadDisplayName(Context ctx) {
        String name = "name_" + code.toLowerCase(Locale.ROOT);
        int resId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        if (resId != 0) {
            displayName = ctx.getResources().getString(resId);
        }
    }
}
