/*
 * Stand-in for the Toutiao ad SDK's ids: each id is made once per run.
 */
package unnamed;

import java.util.UUID;

public final class DeviceIds {
    private static final String SSID = UUID.randomUUID().toString();
    private static final String DID = UUID.randomUUID().toString();
    private static final String IID = UUID.randomUUID().toString();

    public static String getSsid() {
        return SSID;
    }

    public static String getDid() {
        return DID;
    }

    public static String getIid() {
        return IID;
    }
}
