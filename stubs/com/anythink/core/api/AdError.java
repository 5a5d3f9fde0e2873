// Stand-in for the TopOn ad SDK's error: a code and a description.
package com.anythink.core.api;

public class AdError {
    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    /**
     * The error as text.
     */
    public String printStackTrace() {
        return "code:" + mCode + ", desc:" + mDesc;
    }
}
