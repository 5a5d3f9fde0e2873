/*
 * The three answers QCPermissionHelper.getPermissionStatusEnum can give for one permission.
 */
package com.privirix.sdk;

public enum QCPermissionStatus {
    PERMISSION_GRANTED,
    PERMISSION_DENIED,
    /**
     * Asked before and refused, and the system no longer shows a rationale: "don't ask again".
     */
    PERMISSION_DISABLED
}
