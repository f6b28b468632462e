/*
 * Singleton client for the game server. Each public method builds a request model, adds
 * authentication through the inherited prepareAuthRequest, posts the request with callPost, and
 * turns the ResponseData reply into a call on a typed callback. getIndexer and registration
 * instead mark their request noAuth. Several success handlers write the reply into the shared User
 * or into Storage before notifying the caller, so local state is already updated when
 * onRequestComplete runs. instance(Context) must run before getInstance is used. auth sets the
 * auth-complete flag, which decides whether stat posts at once or hands its request to
 * delayedPost.
 */
package org.talvalio.piratebay.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import org.talvalio.piratebay.api.model.AuthRequest;
import org.talvalio.piratebay.api.model.BasicRequest;
import org.talvalio.piratebay.api.model.ClearEventsRequest;
import org.talvalio.piratebay.api.model.GoldProcessingRequest;
import org.talvalio.piratebay.api.model.HirePirateRequest;
import org.talvalio.piratebay.api.model.HistoryRequest;
import org.talvalio.piratebay.api.model.RegisterRequest;
import org.talvalio.piratebay.api.model.StartWithdrawalRequest;
import org.talvalio.piratebay.api.model.StatRequest;
import org.talvalio.piratebay.api.request.ResponseData;
import org.talvalio.piratebay.api.request.response.AuthResponse;
import org.talvalio.piratebay.api.request.response.ClearEventsResponse;
import org.talvalio.piratebay.api.request.response.ErrorResponse;
import org.talvalio.piratebay.api.request.response.FightResponse;
import org.talvalio.piratebay.api.request.response.FindTargetResponse;
import org.talvalio.piratebay.api.request.response.GetIndexerResponse;
import org.talvalio.piratebay.api.request.response.GoldProcessingResponse;
import org.talvalio.piratebay.api.request.response.HirePirateResponse;
import org.talvalio.piratebay.api.request.response.HistoryResponse;
import org.talvalio.piratebay.api.request.response.RegisterResponse;
import org.talvalio.piratebay.api.request.response.StartWithdrawalResponse;
import org.talvalio.piratebay.api.request.response.StatResponse;
import org.talvalio.piratebay.api.request.response.StateResponse;
import org.talvalio.piratebay.api.request.response.WatchVideoResponse;
import org.talvalio.piratebay.api.request.response.WithdrawalTransactionsResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.data.source.local.UserLocalDataSource;
import org.talvalio.piratebay.storage.Storage;

public class ApiProvider extends BasicApi {

    /**
     * Set once by instance(Context) and kept afterwards, so the first Context passed is the one
     * every later request uses.
     */
    private static ApiProvider instance = null;

    private ApiProvider(Context context) {
        super(context);
    }

    public static ApiProvider getInstance() {
        // Returns null until instance(Context) has run at least once.
        return instance;
    }

    /**
     * The null check and creation use no locking, so the first creation should happen on a single
     * thread.
     */
    public static ApiProvider instance(Context context) {
        if (instance == null) {
            instance = new ApiProvider(context);
        }

        return instance;
    }

    /**
     * Base for every per-request callback. onDataNotAvailable and onErrorResponse(message) are the
     * two failure paths, but several methods below fold both into onErrorResponse with a fixed
     * word in place of the server message.
     */
    public interface AbstractCallback {
        void onDataNotAvailable();

        void onErrorResponse(String message);
    }

    public interface AuthCallback extends AbstractCallback {
        void onRequestComplete(AuthResponse data);
    }

    public interface GetIndexerCallback extends AbstractCallback {
        void onRequestComplete(GetIndexerResponse data);
    }

    public interface WithdrawalTransactionsCallback extends AbstractCallback {
        void onRequestComplete(WithdrawalTransactionsResponse response);
    }

    /**
     * Marked noAuth and never passed through prepareAuthRequest. The reply is handed on as is,
     * with no local state touched.
     */
    public void getIndexer(@NonNull final GetIndexerCallback callback) {
        final BasicRequest request = new BasicRequest();
        request.setNoAuth(true);
        request.setMethod("indexer");

        Log.d("getIndexer", "start");


        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("getIndexer", "complete");

                callback.onRequestComplete(data.getGetIndexerResponse());
            }

            @Override
            public void onDataNotAvailable() {
                Log.d("getIndexer", "onDataNotAvailable");
                callback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("getIndexer", "onErrorResponse");
                // Both failure paths are forwarded, and the server's own message is used for
                // errors.
                callback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    /**
     * Success, missing data and server errors each reach the callback.
     */
    public void withdrawalTransactions(@NonNull final WithdrawalTransactionsCallback callback) {
        final BasicRequest request = new BasicRequest();
        prepareAuthRequest(request);

        request.setMethod("withdrawals");

        Log.d("withdrawalTransactions", "start");


        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("withdrawalTransactions", "complete");

                // The response is forwarded as received. Unlike goldProcessing or fight, nothing
                // is cached in User.
                callback.onRequestComplete(data.getWithdrawalTransactionsResponse());

            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                callback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public interface ClearEventsCallback extends AbstractCallback {
        void onRequestComplete(ClearEventsResponse data);
    }

    /**
     * Success and both failure paths reach the callback.
     */
    public void clearEvents(int maxId, @NonNull final ClearEventsCallback callback) {
        final ClearEventsRequest request = new ClearEventsRequest();
        prepareAuthRequest(request);

        // maxId goes into the request unchanged. No range check is made here, so zero or negative
        // values reach the server as given.
        request.setMaxId(maxId);
        Log.d("rqClearEvents", "start");
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("rqClearEvents", "onResponse");
                callback.onRequestComplete(data.getClearEventsResponse());
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                callback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public interface GoldProcessingCallback extends AbstractCallback {
        void onRequestComplete(GoldProcessingResponse data);
    }

    public void goldProcessing(int amount, @NonNull final GoldProcessingCallback callback) {
        final GoldProcessingRequest request = new GoldProcessingRequest();
        request.setAmount(amount);
        prepareAuthRequest(request);
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("goldProcessing", "onResponse");
                // The reply's user info replaces the shared User's info before the caller is
                // notified, so a listener that reads User sees the values after the exchange.
                GoldProcessingResponse response = data.getGoldProcessingResponse();
                User.getInstance(getContext())
                        .updateUserInfo(response.getUserInfo());
                callback.onRequestComplete(response);
            }

            @Override
            public void onDataNotAvailable() {
                Log.d("goldProcessing", "onDataNotAvailable");
                // Both failure paths end in onErrorResponse with a fixed word. The caller never
                // sees the server's message, and onDataNotAvailable is never called here.
                callback.onErrorResponse("onDataNotAvailable");
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("goldProcessing", "onErrorResponse");
                callback.onErrorResponse("onErrorResponse");
            }
        });
    }

    public interface PirateHireCallback extends AbstractCallback {
        void onRequestComplete(HirePirateResponse data);
    }

    public void hirePirate(int pirateId, @NonNull final PirateHireCallback callback) {
        final HirePirateRequest request = new HirePirateRequest();
        // pirateId is sent without checks here. Whether the hire succeeds is decided by the
        // server's reply.
        request.setPirateId(pirateId);
        prepareAuthRequest(request);
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("hirePirate", "onResponse");
                HirePirateResponse response = data.getHirePirateResponse();
                User.getInstance(getContext())
                        .updateUserInfo(response.getUserInfo());
                callback.onRequestComplete(response);
            }

            @Override
            public void onDataNotAvailable() {
                Log.d("hirePirate", "onDataNotAvailable");
                // These fixed strings differ from goldProcessing's (DataNotAvailable and
                // ErrorResponse rather than the onXxx forms), so callers should not match on the
                // text across methods.
                callback.onErrorResponse("DataNotAvailable");
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("hirePirate", "onErrorResponse");
                callback.onErrorResponse("ErrorResponse");
            }
        });
    }

    public interface WatchVideoCallback extends AbstractCallback {
        void onRequestComplete(WatchVideoResponse data);
    }

    public void watchVideo(@NonNull final WatchVideoCallback callback) {
        final BasicRequest request = new BasicRequest();
        prepareAuthRequest(request);
        request.setMethod("watchVideo");
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("rqWatchVideo", "onResponse");
                WatchVideoResponse watchVideoResponse = data.getWatchVideoResponse();
                // Only money and the available video count are taken from the reply. The rest of
                // the user info is left as it was.
                User.getInstance(getContext()).setMoney(watchVideoResponse.getMoney());
                User.getInstance(getContext()).setAvailableVideoCount(watchVideoResponse.getAvailableVideoCount());
                callback.onRequestComplete(watchVideoResponse);
            }

            @Override
            public void onDataNotAvailable() {
                // Failures here are only logged. The caller's callback gets no call at all, so
                // code waiting on it receives no signal.
                Log.d("rqWatchVideo", "onDataNotAvailable");
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("rqWatchVideo", "onErrorResponse");
            }
        });
    }

    public interface StateCallback extends AbstractCallback {
        void onRequestComplete(StateResponse data);
    }

    /**
     * Like watchVideo, only money and video count are refreshed. Unlike it, failures reach the
     * callback.
     */
    public void state(@NonNull final StateCallback callback) {
        final BasicRequest request = new BasicRequest();
        prepareAuthRequest(request);
        request.setMethod("state");
        // Same refresh as watchVideo. The difference lies only in the failure handling below.
        Log.d("rqState", "start");
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("rqState", "onResponse");
                StateResponse stateResponse = data.getStateResponse();
                User.getInstance(getContext()).setMoney(stateResponse.getMoney());
                User.getInstance(getContext()).setAvailableVideoCount(stateResponse.getAvailableVideoCount());
                callback.onRequestComplete(stateResponse);
            }

            @Override
            public void onDataNotAvailable() {
                Log.d("rqState", "onDataNotAvailable");
                callback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("rqState", "onErrorResponse");
                callback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public interface StartWithdrawalCallback extends AbstractCallback {
        void onRequestComplete(StartWithdrawalResponse data);
    }

    /**
     * Начало вывода средств
     *
     * @param amount                   сумма
     * @param type                     тип
     * @param account                  аккаунт
     * @param startWithdrawalCallback
     */

    public void startWithdrawal(int amount,String type,String account,@NonNull final StartWithdrawalCallback startWithdrawalCallback) {
        final StartWithdrawalRequest request = new StartWithdrawalRequest();
        // prepareAuthRequest runs before the fields are filled here, the reverse of
        // goldProcessing. amount, type and account are passed through without checks.
        prepareAuthRequest(request);
        request.setAmount(amount);
        request.setType(type);
        request.setAccount(account);


        Log.d("startWithdrawalCall", "start");

        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("startWithdrawalCall", "complete");
                // Only money is taken from the reply's userInfo. Missing data and server errors
                // are passed on.
                StartWithdrawalResponse startWithdrawalResponse= data.getStartWithdrawalResponse();
                User.getInstance(getContext()).setMoney(startWithdrawalResponse.getUserInfo().getMoney());
                startWithdrawalCallback.onRequestComplete(startWithdrawalResponse);
            }

            @Override
            public void onDataNotAvailable() {
                startWithdrawalCallback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                startWithdrawalCallback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public interface FightCallback extends AbstractCallback {
        void onRequestComplete(FightResponse data);
    }

    public void fight(@NonNull final FightCallback callback) {
        final BasicRequest request = new BasicRequest();
        request.setMethod("fight");
        prepareAuthRequest(request);
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                Log.d("fight", "onResponse");
                FightResponse fightResponse = data.getFightResponse();
                User.getInstance(getContext())
                        .updateUserInfo(fightResponse.getUserInfo());
                // Same order as hirePirate: the full userInfo from the reply goes into User first,
                // then the caller is notified.
                callback.onRequestComplete(fightResponse);
            }

            @Override
            public void onDataNotAvailable() {
                Log.d("fight", "onDataNotAvailable");
                // Uses the same fixed words as goldProcessing, so the server's message is lost on
                // both paths.
                callback.onErrorResponse("onDataNotAvailable");
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("fight", "onErrorResponse");
                callback.onErrorResponse("onErrorResponse");
            }
        });
    }

    public interface FindTargetCallback extends AbstractCallback {
        void onRequestComplete(FindTargetResponse data);
    }

    public void findTarget(@NonNull final FindTargetCallback callback) {
        final BasicRequest request = new BasicRequest();
        request.setMethod("findTarget");
        prepareAuthRequest(request);
        callPost(request, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                // Unlike the other calls that update the user, nothing is logged on success, but
                // the reply's user info still replaces User's before the callback runs.
                FindTargetResponse response = data.getFindTargetResponse();
                User.getInstance(getContext())
                        .updateUserInfo(response.getUserInfo());
                callback.onRequestComplete(response);
            }

            @Override
            public void onDataNotAvailable() {
                Log.d("findTrgt", "onDataNotAvailable");
                callback.onErrorResponse("onDataNotAvailable");
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                Log.d("findTrgt", "onErrorResponse");
                callback.onErrorResponse("onErrorResponse");
            }
        });
    }

    public interface HistoryCallback extends AbstractCallback {
        void onRequestComplete(HistoryResponse data);
    }

    public void history(@NonNull final HistoryCallback historyCallback) {
        final HistoryRequest historyRequest = new HistoryRequest();
        // The history request carries authentication but no other fields, and its reply changes no
        // local state.
        prepareAuthRequest(historyRequest);
        Log.d("historyCall", "start");
        callPost(historyRequest, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {

                HistoryResponse histRes=data.getHistoryResponse();


                historyCallback.onRequestComplete(histRes);
            }

            // Missing data is ignored, so in that case the caller gets neither a result nor a
            // failure. Server errors do reach it.
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                historyCallback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public interface StatCallback extends AbstractCallback {
        void onRequestComplete(StatResponse data);
    }

    public void stat(String keyString, String valueString, @NonNull final StatCallback callback) {
        final StatRequest request = new StatRequest();
        request.setKey(keyString);
        request.setValue(valueString);
        // Built once because it serves both branches below. Its failure handlers are empty, so the
        // caller only ever hears about success.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                callback.onRequestComplete(data.getStatResponse());
            }

            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {

            }
        };
        // Until auth has succeeded, the request goes to delayedPost without prepareAuthRequest.
        // Once the flag is set, it is authenticated and posted at once.
        if(!getAuthComplete()) {
            delayedPost(request, responseCallback);
        } else {
            prepareAuthRequest(request);
            callPost(request, responseCallback);
        }
    }

    public void auth(@NonNull final AuthCallback authCallback) {
        final AuthRequest authRequest = new AuthRequest();
        // The push token is attached only when Firebase returns one. A null token leaves the field
        // unset.
        if (FirebaseInstanceId.getInstance() != null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) authRequest.setPushToken(token);
        }
        prepareAuthRequest(authRequest);

        callPost(authRequest, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                AuthResponse authResponse = data.getAuthResponse();
                // Each value is saved under its own Storage key. The whole userInfo is also saved
                // under userInfo, so food, level and experience are stored twice. The video count
                // goes under availableVideoAmount.
                Storage.save(getContext(), "money", authResponse.getMoney());
                Storage.save(getContext(), "availableVideoAmount", authResponse.getAvailableVideoCount());
                Storage.save(getContext(), "food", authResponse.getUserInfo().getFood());
                Storage.save(getContext(), "level", authResponse.getUserInfo().getLevel());
                Storage.save(getContext(), "experience", authResponse.getUserInfo().getExperience());
                Storage.save(getContext(), "userInfo", authResponse.getUserInfo());
                Log.d("auth", "treasures " + authResponse.getUserInfo().getTreasures());
                Log.d("auth", "food " + authResponse.getUserInfo().getFood());
                Log.d("auth", "pirates " + authResponse.getUserInfo().getPirates().size());
                Log.d("authAdCel", "VideoCount " + authResponse.getAvailableVideoCount());
                // The flag is set before the caller's callback and before tryDelayedRequests, so a
                // stat call made inside onRequestComplete posts at once instead of being deferred.
                setAuthComplete(true);
                Log.d("auth", "Money:" + Integer.toString(authResponse.getMoney()));
                authCallback.onRequestComplete(authResponse);

                // Runs after the caller has been notified. It is the only call to
                // tryDelayedRequests in this class and pairs with stat's use of delayedPost.
                tryDelayedRequests();
            }

            @Override
            public void onDataNotAvailable() {
                authCallback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                authCallback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public interface RegisterCallback extends AbstractCallback {
        void onRequestComplete(RegisterResponse data);
    }

    public void registration(String deviceId, @NonNull final RegisterCallback callback) {
        final RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setDeviceId(deviceId);
        registerRequest.setNoAuth(true);
        callPost(registerRequest, new ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                RegisterResponse registerResponse = data.getRegisterResponse();
                Log.d("check registration", "t"+registerResponse);
                // A reply without a register section counts as an error. It is reported with an
                // empty message rather than through onDataNotAvailable.
                if(registerResponse == null) {
                    callback.onErrorResponse("");
                } else {
                    Log.d("registration", "user " + registerResponse.getUserId());
                    // The token and user id go both to Storage, under token and user_id (the key
                    // AdAdapter.getUserId reads), and to UserLocalDataSource, so both stores hold
                    // the same pair.
                    Storage.save(getContext(), "token", registerResponse.getHashAuth());
                    Storage.save(getContext(), "user_id", registerResponse.getUserId());

                    UserLocalDataSource.getInstance(getContext()).saveUserAuth(registerResponse.getUserId(), registerResponse.getHashAuth());
                    callback.onRequestComplete(registerResponse);
                }
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }

            @Override
            public void onErrorResponse(ErrorResponse errorResponse) {
                callback.onErrorResponse(errorResponse.getMessage());
            }
        });
    }

    public void auth(@NonNull final RegisterCallback callback) {

    }
}
