// Stand-in for the QC platform SDK's HTTP layer: the handler it reports failed requests to.
package com.privirix.qcsdk.util;

public class HttpWrapper {
    public interface HttpReqFailCb {
        void onFail(String url, int code, Exception e);
    }

    public static HttpReqFailCb failCb;
}
