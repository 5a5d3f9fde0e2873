// Stand-in for the QC platform SDK's extra calls (see QCPlatform): no guest is signed in, so no
// guest time is left.
package com.privirix.qcsdk;

public class QCPlatformEx {
    private static final QCPlatformEx sInstance = new QCPlatformEx();

    public static QCPlatformEx getInstance() {
        return sInstance;
    }

    public void debugClearData() {
        QCPlatform.answer(QCPlatform.REQUEST_CLEAR_DATA, QCPlatform.RESULT_OK, "data cleared");
    }

    public long getGuestTimeLeft() {
        return 0;
    }
}
