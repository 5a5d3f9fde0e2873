// Stand-in for the channel utilities' device information: the device's advertising id (OAID),
// which this device does not have, so it is null until a test sets one.
package com.privirix.android.channel.util;

public class DeviceInfo {
    private static final DeviceInfo sInstance = new DeviceInfo();
    private String mOaid;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }
}
