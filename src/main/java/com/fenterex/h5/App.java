/*
 * Application subclass that stores itself in a static field when created and reads four values
 * from resources: two ad-platform switches, the referer, and the report base URL. Other classes
 * read these through getInstance.
 */
package com.fenterex.h5;

import android.app.Application;
import android.content.res.Resources;

public class App extends Application {
    private static App instance;

    public boolean toutiaoEnabled;
    public boolean gdtEnabled;
    public String referer;
    public String reportUrl;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, so anything that reads App (such as
        // report building) needs the application created first.
        instance = this;
        Resources res = getResources();
        toutiaoEnabled = res.getBoolean(R.bool.toutiao_enabled);
        gdtEnabled = res.getBoolean(R.bool.gdt_enabled);
        referer = res.getString(R.string.referer);
        reportUrl = res.getString(R.string.report_url);
    }
}
