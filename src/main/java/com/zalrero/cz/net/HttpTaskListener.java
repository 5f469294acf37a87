/*
 * Defines what an HTTP task reports back to its owner. A response goes to onReceiveResponseData
 * with its command code, and a failure goes to onDealHttpError with one of the ERROR_ codes below.
 */
package com.zalrero.cz.net;

import org.apache.http.HttpResponse;

public interface HttpTaskListener {

    int CMD_DOWNLOAD_ICON = 10;
    int CMD_DOWNLOAD_APK = 11;

    /**
     * Values for errorCode in onDealHttpError, one per caught exception kind.
     */
    int ERROR_SOCKET_EXCEPTION = 1;
    int ERROR_SOCKET_TIMEOUT_EXCEPTION = 2;
    int ERROR_IO_EXCEPTION = 3;
    int ERROR_CLIENT_PROTOCOL_EXCEPTION = 4;
    int ERROR_THROWABLE = 5;
    int ERROR_URI_FORMAT_ERROR = 6;
    int ERROR_CLASSCAST_EXCEPTION = 7;

    void onReceiveResponseData(int cmdCode, HttpResponse responseObject, HttpTask requestTask) throws Exception;

    void onDealHttpError(int cmdType, int errorCode, String errorMsg, HttpTask requestTask);
    
}
