/*
 * Stand-in for Tencent's GDT user-action ad SDK, which no reachable registry serves:
 * each action is only written to the log under the tag GDTAction.
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public final class GDTAction {
    private static final String TAG = "GDTAction";

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, action + " " + params);
    }
}
