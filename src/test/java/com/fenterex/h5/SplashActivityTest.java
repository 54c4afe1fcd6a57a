/*
 * Robolectric test that launches the splash activity through its full lifecycle. It checks that
 * Cordova loaded the start page from config and registered the TTDMPPlugin. Its startHost helper
 * is shared with the plugin test, which needs a live Cordova host and a created App.
 */
package com.fenterex.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fenterex.h5.plugin.TTDMPPlugin;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the launcher as the phone does and hands back its Cordova host. */
    public static CordovaWebView startHost() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper runs work that Cordova's startup has posted, such as the page
        // load, before the host is read.
        shadowOf(Looper.getMainLooper()).idle();
        // appView is a non-public field of CordovaActivity, so it is read through reflection; this
        // breaks if Cordova renames the field.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    @Test
    public void startLoadsConfigStartPageAndPlugin() throws Exception {
        CordovaWebView host = startHost();
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) host.getView()).getLastLoadedUrl());
        assertTrue(host.getPluginManager().getPlugin("TTDMPPlugin") instanceof TTDMPPlugin);
    }
}
