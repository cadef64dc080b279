/*
 * Holds two config objects and returns one of them for a type string.
 */
package com.huawei.hms.hatool;

public final class HiAnalyticsInstData {
    public ConfigData maintConfig;
    public ConfigData operConfig;

    public final ConfigData getConfig(String str) {
        // A null type throws NullPointerException here.
        if (str.equals("oper")) {
            return this.operConfig;
        }
        if (str.equals("maint")) {
            return this.maintConfig;
        }
        // "diffprivacy" and "preins" are known types with no config in this class, so they return
        // null without the warning that unknown types log.
        if (str.equals("diffprivacy")) {
            return null;
        }
        if (str.equals("preins")) {
            return null;
        }
        HaLog.warn("hmsSdk", "HiAnalyticsInstData.getConfig(type): wrong type: ".concat(str));
        return null;
    }
}
