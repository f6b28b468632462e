/*
 * Sends API calls as signed JSON POST requests through one Volley queue and hands each parsed
 * reply to a ResponseCallback. Callers build a request with getRequest and load the stored
 * credentials with prepareAuthRequest. They then either send it with callPost or park it with
 * delayedPost until tryDelayedRequests sends the backlog. Per-instance state is the parked list,
 * the authComplete flag and an optional default ErrorHandler for network errors.
 */
package org.talvalio.piratebay.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talvalio.piratebay.Constants;
import org.talvalio.piratebay.api.model.BaseRequest;
import org.talvalio.piratebay.api.model.BasicRequest;
import org.talvalio.piratebay.api.request.ResponseData;
import org.talvalio.piratebay.api.request.response.ErrorResponse;
import org.talvalio.piratebay.net.methods.HttpMethod;
import org.talvalio.piratebay.storage.Storage;

abstract class BasicApi {

    private static final String HEADER_USER_AGENT_VALUE = "PirateBay";
    private static final String HEADER_AUTH_TOKEN = "Auth-Token";


    /**
     * Filled by delayedPost and drained by tryDelayedRequests in insertion order. It is an
     * unsynchronized ArrayList, so adding and draining belong on the same thread.
     */
    private ArrayList<PostRequest> delayedRequests = new ArrayList<>();

    protected Boolean authComplete = false;

    public Boolean getAuthComplete() {
        return authComplete;
    }

    public void setAuthComplete(Boolean complete) {
        this.authComplete = complete;
    }

    /**
     * Each reply reaches exactly one method: onResponse for a true result, onErrorResponse for a
     * false result or a null parse, and onDataNotAvailable for unparsable text or a network
     * failure.
     */
    interface ResponseCallback {
        void onResponse(ResponseData response);

        void onDataNotAvailable();

        void onErrorResponse(ErrorResponse errorResponse);
    }


    private RequestQueue queue;
    private Context context;

    BasicApi(Context context) {
        queue = Volley.newRequestQueue(context);
        this.context = context;
    }

    void tryDelayedRequests() {
        if (0 == delayedRequests.size()) return;

        for (PostRequest postRequest : delayedRequests) {
            // Credentials are reloaded from Storage just before sending, so a request parked
            // before login carries the user id and token saved since.
            prepareAuthRequest(postRequest.getRequest());
            callPost(
                    postRequest.getRequest(),
                    postRequest.getCallback()
            );
        }
        // Each queued request is sent once; a later auth finds the queue empty.
        delayedRequests.clear();
    }

    class PostRequest {
        BaseRequest request;
        ResponseCallback callback;

        public BaseRequest getRequest() {
            return request;
        }

        public void setRequest(BaseRequest request) {
            this.request = request;
        }

        public ResponseCallback getCallback() {
            return callback;
        }

        public void setCallback(ResponseCallback callback) {
            this.callback = callback;
        }
    }

    protected Context getContext() {
        return context;
    }

    /**
     * className must be BasicRequest or a subclass with an accessible no-argument constructor, or
     * the cast or newInstance throws. Only the user id is loaded here. The token stays empty, and
     * enters the signature empty, unless prepareAuthRequest runs afterwards.
     */
    protected <T> BaseRequest getRequest(String method, Class<T> className) throws IllegalAccessException, InstantiationException {
        BasicRequest req = (BasicRequest) className.newInstance();
        String userId = (String) Storage.load(getContext(), "user_id");
        req.setUserId(userId);
        req.setMethod(method);
        return req;
    }

    void delayedPost(BaseRequest request, BasicApi.ResponseCallback callback) {
        PostRequest p = new PostRequest();
        p.setCallback(callback);
        p.setRequest(request);
        delayedRequests.add(p);
    }

    /**
     * Every call posts to the same host URL, and the operation is named by the method field in the
     * JSON body. Volley builds headers and body when it sends, so changing the request after this
     * call alters both the body and its x-sign.
     */
    void callPost(final BaseRequest request, @NonNull final ResponseCallback callback) {
        String url = Constants.URL.host();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,


                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String stringResponse) {

                        Log.d("Test", "stringResponse: " + stringResponse);

                        ResponseData responseData;
                        try {
                            responseData = JSON.parseObject(stringResponse, ResponseData.class);
                        } catch (Exception e) {
                            Log.d("Test", "fail parsing reponse");
                            callback.onDataNotAvailable();
                            return;
                        }
                        Log.d("Test", "onResponse");


                        if (null != responseData && responseData.getResult()) {
                            callback.onResponse(responseData);
                        } else if (null == responseData) {
                            // A null parse result becomes an ErrorResponse with code -32700 and a
                            // parse-failure message.
                            ErrorResponse errorResponse = new ErrorResponse();
                            errorResponse.setCode("-32700");
                            errorResponse.setMessage("Unable to parse json");
                            callback.onErrorResponse(errorResponse);

                        } else {
                            callback.onErrorResponse(responseData.getError());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError errorEvent) {

                        Log.d("Test", "onErrorResponse:errorEvent: " + errorEvent.getMessage() + errorEvent.toString());
                        // The request's own error callback replaces the default handler rather
                        // than adding to it, and onDataNotAvailable follows in either case.
                        if (request.errorCallbackExists()) {
                            request.callErrorCallback();
                        } else {
                            defaultErrorHandler();
                        }
                        callback.onDataNotAvailable();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", getBodyContentType());
                params.put("Accept", "*/*");
                params.put("x-build-version", "v32");
                params.put("x-build-version-name", "v0.8.2");
                // No-auth requests carry x-no-auth instead of x-user-id. The token itself is never
                // sent as a header here; it reaches the server only through x-sign.
                if (request.getNoAuth()) {
                    params.put("x-no-auth", "1");
                } else {
                    params.put("x-user-id", request.getUserId());
                }

                // x-sign hashes the same getBody output that the body override sends, so the two
                // must serialize identically.
                params.put("x-sign", request.getSign());

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.d("getBody", request.getBody());
                byte[] body;
                try {
                    body = request.getBody().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    body = "".getBytes();
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(stringRequest);

    }

    private String host() {
        return Constants.URL.host();
    }


    protected void preparation(HttpMethod httpMethod) {


        addDefaultHeader(httpMethod);

    }


    void prepareAuthRequest(BaseRequest request) {
        String userId = (String) Storage.load(getContext(), "user_id");
        request.setUserId(userId);
        String token = (String) Storage.load(getContext(), "token");
        request.setToken(token);
    }


    private void addDefaultHeader(HttpMethod httpMethod) {
        httpMethod.addHeader("User-Agent", HEADER_USER_AGENT_VALUE);

        String token = (String) Storage.load(context, "token");
        // TextUtils.isEmpty treats null and empty alike, so Auth-Token is added only once a
        // non-empty token is stored.
        if (!TextUtils.isEmpty(token)) {
            httpMethod.addHeader(HEADER_AUTH_TOKEN, token);
        }


    }

    public interface ErrorHandler {
        void errorEvent();
    }

    private ErrorHandler errorHandler = null;

    /**
     * With no handler set, a network error without a request callback reaches only the log and
     * onDataNotAvailable.
     */
    private void defaultErrorHandler() {
        if (null != errorHandler) errorHandler.errorEvent();
    }

    void setDefaultErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    void disableErrorHandler() {
        this.errorHandler = null;
    }
}
