// Stand-in of the survey (TapResearch) SDK's VersionStatus: written for this project because the
// survey SDK can't be had here. The order matches the server's status codes 0, 1, 2.
package com.fenlania.internal.requests;

public enum VersionStatus {
    TRVersionStatusOK,
    TRVersionStatusUpdateAvailable,
    TRVersionStatusUpdateNow
}
