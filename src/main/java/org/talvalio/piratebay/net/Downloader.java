package org.talvalio.piratebay.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads queued remote files one at a time into app-private storage, then reports once through
 * UploadCallback.
 */
public class Downloader {
    /**
     * Keyed by local file name, so queuing a second URL for the same name replaces the first;
     * HashMap order means files are not fetched in insertion order.
     */
    private HashMap<String, FilePair> uploadList = new HashMap<>();
    private UploadCallback uploadCallback;
    /**
     * One queue serves every file of a start, and it is stopped once the downloads end.
     */
    private RequestQueue mRequestQueue;
    private Context context;
    private final String LogTag = "downloader";

    public Downloader(Context context) {

        this.context = context;
    }

    private Context getContext () {
        return context;
    }

    public interface UploadCallback {
        void onComplete();
        void onError();
    }

    public void addToDownload(String rUrl, String lUrl) {
        Log.d(LogTag, "addToDownload Pair <" + rUrl + ", " + lUrl + ">");
        this.uploadList.put(lUrl, new FilePair(rUrl, lUrl));
    }

    public void start(UploadCallback callback) {
        Log.d(LogTag, "start");
        this.uploadCallback = callback;
        mRequestQueue = Volley.newRequestQueue(getContext(), new HurlStack());
        this.next();
    }

    /**
     * Takes one pending entry and downloads it. Only a successful write calls next() again, so
     * downloads run strictly one after another. An empty queue reports completion.
     */
    private void next() {
        Log.d(LogTag, "next");
        if (uploadList.entrySet().isEmpty()) {
            done();
        }else {
            Map.Entry<String, FilePair> entry = uploadList.entrySet().iterator().next();

            if (entry == null) {
                done();
            }else {
                // The entry leaves the queue before its request starts, so a failed file is not
                // picked up again by a later next().
                uploadList.remove(entry.getKey());

                FilePair currentFilePair = entry.getValue();
                upload(currentFilePair.remote, currentFilePair.local);
            }
        }
    }

    private void upload(String mUrl, final String localPath) {
        Log.d(LogTag, "upload<" + mUrl + ", " + localPath + ">");

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, mUrl,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // With a null body, neither next() nor error() runs, so no callback is
                        // made.
                        if (response != null) {
                            // openFileOutput takes a bare file name under the app files
                            // directory, and MODE_PRIVATE overwrites any existing file of that
                            // name. The stream is closed whether or not the write succeeds.
                            try (FileOutputStream outputStream = getContext().openFileOutput(localPath, Context.MODE_PRIVATE)) {
                                outputStream.write(response);
                                outputStream.close();
                                Log.d(LogTag, "complete");
                                next();
                            } catch (Exception e) {
                                Log.d(LogTag, "KEY_ERROR: UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                                // After an error, the remaining entries stay queued and onComplete
                                // is not called.
                                error();
                            }
                        }
                    }
                } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                error();
            }
        },null);

        mRequestQueue.add(request);
    }

    private void error () {
        Log.d(LogTag, "error");
        mRequestQueue.stop();
        if (this.uploadCallback != null) {
            this.uploadCallback.onError();
        }
    }

    private void done () {
        Log.d(LogTag, "done");
        mRequestQueue.stop();
        if (this.uploadCallback != null) {
            this.uploadCallback.onComplete();
        }
    }

    private class FilePair {
        String remote;
        String local;

        public FilePair (String remote, String local) {
            this.remote = remote;
            this.local = local;
        }
    }

    /**
     * Request whose result is the raw response bytes, handed to the listener unparsed.
     */
    private class InputStreamVolleyRequest extends Request<byte[]> {
        private final  Response.Listener<byte[]> mListener;
        Map<String, String> responseHeaders ;
        private Map<String, String> mParams;

        InputStreamVolleyRequest(int method, String mUrl ,Response.Listener<byte[]> listener,
                                 Response.ErrorListener errorListener, HashMap<String, String> params) {
            super(method, mUrl, errorListener);
            // this request would never use cache.
            setShouldCache(false);
            mListener = listener;
            mParams=params;
        }

        @Override
        protected Map<String, String> getParams()
                throws AuthFailureError {
            return mParams;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            mListener.onResponse(response);
        }

        /**
         * Keeps the response headers before returning the body.
         */
        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {

            //Initialise local responseHeaders map with response headers received
            responseHeaders = response.headers;

            //Pass the response data here
            return Response.success( response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
