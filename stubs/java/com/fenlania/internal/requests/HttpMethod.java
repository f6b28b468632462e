// Stand-in of the survey (TapResearch) SDK's HttpMethod: written for this project because the
// survey SDK can't be had here.
package com.fenlania.internal.requests;

public enum HttpMethod {
    TRRequestHTTPTypeGET,
    TRRequestHTTPTypePOST
}
