/*
 * Process-wide singleton that sits between screens and ApiProvider, adding per-key duplicate-call
 * suppression and a short in-memory cache. A request first checks activeCall for an in-flight call
 * under the same key, then checks cacheList for an entry younger than CACHE_TIME seconds. Only
 * when both miss does it call the API. Every completion path clears the in-flight flag, and only
 * success stores the reply. All three maps are plain HashMaps with no locking, so calls are
 * expected on one thread.
 */
package org.talvalio.piratebay.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.IResponse;
import org.talvalio.piratebay.api.request.response.WithdrawalTransactionsResponse;

public class DataProvider {
    private Context context;
    @SuppressLint("StaticFieldLeak")
    private static DataProvider instance = null;

    /**
     * Maps a request key to true while that request is in flight; keys are removed on completion
     * rather than set to false.
     */
    private HashMap<String, Boolean> activeCall = new HashMap<>();
    private HashMap<String, ArrayList<ApiProvider.AbstractCallback>> callCallbacks = new HashMap<>();
    /**
     * Maps a request key to its last successful response and the second it was stored.
     */
    private HashMap<String, CachedData> cacheList = new HashMap<>();

    // cache lifetime in seconds
    private static int CACHE_TIME = 60;

    /**
     * Inner, non-static class pairing a response with its store time in Unix seconds.
     */
    private class CachedData {
        long cacheTimestamp;
        IResponse response;

        private CachedData(long cacheTimestamp, IResponse response) {
            this.cacheTimestamp = cacheTimestamp;
            this.response = response;
        }
    }

    private DataProvider(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts passed on later calls are ignored.
     */
    public static DataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DataProvider(context);
        }
        return instance;
    }

    /**
     * For callers that cannot supply a context; it works only after getInstance(Context) has run
     * once.
     */
    public static DataProvider getInstance() throws Exception{
        if (instance == null) {
            throw new Exception("Instance must be inited");
        }
        return instance;
    }

    void getHistoryItems(){

    }

    /**
     * The flow is: reject while in flight, else mark in flight, serve from cache, or fetch and
     * cache.
     */
    public void getWithdrawalTransactions(final ApiProvider.WithdrawalTransactionsCallback callback){
        Boolean callIsActive = activeCall.get("getWithdrawalTransactions");
        // A duplicate call is only logged; its callback is never invoked, so that caller gets no
        // reply.
        if (callIsActive != null && callIsActive){
            Log.d("getWithdrawals", "dublicateCall");
        } else {
            activeCall.put("getWithdrawalTransactions", true);


            CachedData cache = getCached("getWithdrawalTransactions");

            // The flag is cleared before the callback runs, so a callback that asks again is not
            // treated as a duplicate.
            if (cache != null){
                activeCall.remove("getWithdrawalTransactions");
                Log.d("getWithdrawals", "getCached");
                callback.onRequestComplete((WithdrawalTransactionsResponse)cache.response);
            } else {
                api().withdrawalTransactions(new ApiProvider.WithdrawalTransactionsCallback() {
                    @Override
                    public void onRequestComplete(WithdrawalTransactionsResponse response) {
                        // Clearing, caching and then notifying means a request made from inside
                        // the callback is served from the fresh cache.
                        activeCall.remove("getWithdrawalTransactions");
                        cacheData("getWithdrawalTransactions", response);
                        callback.onRequestComplete(response);
                    }

                    // On failure the in-flight flag is cleared, the caller hears of it and
                    // nothing is cached.
                    @Override
                    public void onDataNotAvailable() {
                        activeCall.remove("getWithdrawalTransactions");
                        callback.onDataNotAvailable();
                    }

                    @Override
                    public void onErrorResponse(String value) {
                        // An error string is passed through as is, and nothing is cached for it.
                        activeCall.remove("getWithdrawalTransactions");
                        callback.onErrorResponse(value);
                    }
                });
            }
        }
    }

    /**
     * Expired entries are evicted on read. For example, an entry stored at second 1000 is still
     * returned at 1060, because 60 is not greater than 60. At 1061 it is removed and null is
     * returned.
     */
    private CachedData getCached(String key){
        CachedData cache = cacheList.get(key);
        if (cache != null){
            long unixTime = System.currentTimeMillis() / 1000L;
            if (unixTime - cache.cacheTimestamp > CACHE_TIME){
                cacheList.remove(key);
                cache = null;
            }
        }
        return cache;
    }

    /**
     * Overwrites any older entry for the key and stamps it with the current Unix second.
     */
    void cacheData(String key, IResponse response){
        long unixTime = System.currentTimeMillis() / 1000L;
        cacheList.remove(key);
        cacheList.put(key, new CachedData(unixTime, response));
    }

    /**
     * Resolved on each call rather than stored, using the context this provider was created with.
     */
    private ApiProvider api() {
        return ApiProvider.instance(getContext());
    }

    public Context getContext() {
        return context;
    }
}
