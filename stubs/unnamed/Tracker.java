/*
 * Stand-in for the Toutiao ad SDK's event calls: each event is only written to the log
 * under the tag Tracker.
 */
package unnamed;

import android.util.Log;

public final class Tracker {
    private static final String TAG = "Tracker";

    public static void reportRegister(String method, boolean success) {
        Log.i(TAG, "register " + method + " " + success);
    }

    public static void reportPurchase(String contentType, String contentName, String contentId,
                                      int contentNumber, String payChannel, String currency,
                                      boolean success, int amount) {
        Log.i(TAG, "purchase " + contentType + " " + contentName + " " + contentId + " "
                + contentNumber + " " + payChannel + " " + currency + " " + success + " " + amount);
    }
}
