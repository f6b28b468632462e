/*
 * Downloads a set of remote files, one request at a time, into app-private files named by their
 * local paths. addToDownload fills a map keyed by local path. start creates a Volley queue and
 * calls next, which takes one entry out of the map and issues a GET for it. A successful write
 * calls next again, so the chain runs until the map is empty; then done stops the queue and calls
 * onComplete. A failed request or write calls error instead, which stops the queue, calls onError
 * and leaves the remaining entries queued.
 */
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
 * DownloadCallback.
 */
public class Downloader {
    /**
     * Keyed by local path, so adding a second URL for the same local path replaces the first.
     * HashMap order decides which file downloads first, not the order of the addToDownload calls.
     */
    private HashMap<String, FilePair> downloadList = new HashMap<>();
    private DownloadCallback downloadCallback;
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

    public interface DownloadCallback {
        void onComplete();
        void onError();
    }

    /**
     * Only records the pair; nothing is fetched until start.
     */
    public void addToDownload(String remoteUrl, String localPath) {
        Log.d(LogTag, "addToDownload Pair <" + remoteUrl + ", " + localPath + ">");
        this.downloadList.put(localPath, new FilePair(remoteUrl, localPath));
    }

    /**
     * A new queue is made on each start. With nothing queued, next calls done at once, and the
     * callback gets onComplete before start returns.
     */
    public void start(DownloadCallback callback) {
        Log.d(LogTag, "start");
        this.downloadCallback = callback;
        mRequestQueue = Volley.newRequestQueue(getContext(), new HurlStack());
        this.next();
    }

    private void next() {
        Log.d(LogTag, "next");
        if (downloadList.entrySet().isEmpty()) {
            done();
        }else {
            Map.Entry<String, FilePair> entry = downloadList.entrySet().iterator().next();

            if (entry == null) {
                done();
            }else {
                // The entry leaves the map before its request is sent, so the call to next after
                // this download succeeds picks a different file.
                downloadList.remove(entry.getKey());

                FilePair currentFilePair = entry.getValue();
                download(currentFilePair.remote, currentFilePair.local);
            }
        }
    }

    private void download(String url, final String localPath) {
        Log.d(LogTag, "download<" + url + ", " + localPath + ">");

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        if (response != null) {
                            // openFileOutput takes a bare file name under the app files
                            // directory, and MODE_PRIVATE overwrites any existing file of that
                            // name. The stream is closed whether or not the write succeeds.
                            try (FileOutputStream outputStream = getContext().openFileOutput(localPath, Context.MODE_PRIVATE)) {
                                outputStream.write(response);
                                outputStream.close();
                                Log.d(LogTag, "complete");
                                // Calling next from the success path keeps the downloads
                                // sequential: the next request is queued only after this file is
                                // on disk.
                                next();
                            } catch (Exception e) {
                                Log.d(LogTag, "KEY_ERROR: UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                                // A failing write ends the whole run; files already written stay
                                // on disk.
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

    /**
     * Request failures and write failures both end here. Stopping the queue ends the run, and the
     * callback is skipped if start was given none.
     */
    private void error () {
        Log.d(LogTag, "error");
        mRequestQueue.stop();
        if (this.downloadCallback != null) {
            this.downloadCallback.onError();
        }
    }

    private void done () {
        Log.d(LogTag, "done");
        mRequestQueue.stop();
        if (this.downloadCallback != null) {
            this.downloadCallback.onComplete();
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
     * Request whose result is the raw response body as bytes, handed unchanged to the listener.
     */
    private class InputStreamVolleyRequest extends Request<byte[]> {
        private final  Response.Listener<byte[]> mListener;
        Map<String, String> responseHeaders ;
        private Map<String, String> mParams;

        InputStreamVolleyRequest(int method, String url ,Response.Listener<byte[]> listener,
                                 Response.ErrorListener errorListener, HashMap<String, String> params) {
            super(method, url, errorListener);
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
         * Runs before delivery. The cache entry built from the headers is not stored, because
         * caching was turned off in the constructor.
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
