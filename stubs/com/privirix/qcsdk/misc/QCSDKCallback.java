// Stand-in for the QC platform SDK (sign-in, billing, customer service): its result callback.
package com.privirix.qcsdk.misc;

public interface QCSDKCallback {
    void callback(int type, int errcode, String args);
}
