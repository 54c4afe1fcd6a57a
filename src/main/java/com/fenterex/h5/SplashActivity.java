/*
 * Launcher activity that hands startup to Cordova and loads its configured launch URL. It also has
 * a static helper that builds the JSON string of fields shared by every report: device id, app
 * label, version name and the referer held by App.
 */
package com.fenterex.h5;

import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;

public class SplashActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cordova's onCreate reads launchUrl from config, so the URL is only set after
        // super.onCreate has run.
        loadUrl(launchUrl);
    }

    /**
     * 每次上报共有的参数
     */
    public static String buildReportParams(Context context) throws JSONException {
        return new JSONObject()
                .put("dev", DeviceInfo.getDeviceId(context))
                .put("gamename", DeviceInfo.getGameName(context))
                .put("version", DeviceInfo.getVersionName(context))
                .put("refer", App.getInstance().referer)
                .toString();
    }
}
