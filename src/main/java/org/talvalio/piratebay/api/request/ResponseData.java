/*
 * Holds one decoded API reply: a result flag, an untyped payload and an optional error. The
 * payload is stored as a plain Object, and a caller picks the shape it expects by calling one of
 * the typed getters. Each getter serializes the payload back to a JSON string with fastjson and
 * parses that string into the requested response class. Nothing is cached, so every call parses
 * again and returns a new object.
 */
package org.talvalio.piratebay.api.request;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;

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

public class ResponseData {
    /**
     * Boxed Boolean, so it is null when never set; unboxing it in a condition would then throw a
     * NullPointerException.
     */
    private Boolean result;
    /**
     * Kept untyped until a caller asks for a specific response class, so one envelope type serves
     * every request.
     */
    private Object response;
    /**
     * Null unless the reply carried an error; callers must check it before use.
     */
    private @Nullable ErrorResponse error;

    public Boolean getResult() {
        return result;
    }

    @Nullable public ErrorResponse getError() {
        return error;
    }

    public void setError(@Nullable ErrorResponse error) {
        this.error = error;
    }

    /**
     * Each typed getter below follows the same route: jsonResponse() turns the payload into a JSON
     * string, and fastjson binds that string onto the named class by field name. Payload keys the
     * class lacks are dropped, and class fields absent from the payload keep their defaults.
     * Calling the same getter twice gives two separate objects.
     */
    public RegisterResponse getRegisterResponse(){
        return JSON.parseObject(jsonResponse(), RegisterResponse.class);
    }

    public AuthResponse getAuthResponse(){
        return JSON.parseObject(jsonResponse(), AuthResponse.class);
    }

    public WatchVideoResponse getWatchVideoResponse(){
        return JSON.parseObject(jsonResponse(), WatchVideoResponse.class);
    }

    public StatResponse getStatResponse(){
        return JSON.parseObject(jsonResponse(), StatResponse.class);
    }

    public HistoryResponse getHistoryResponse(){
        return JSON.parseObject(jsonResponse(), HistoryResponse.class);
    }

    public HirePirateResponse getHirePirateResponse(){
        return JSON.parseObject(jsonResponse(), HirePirateResponse.class);
    }

    public GoldProcessingResponse getGoldProcessingResponse(){
        return JSON.parseObject(jsonResponse(), GoldProcessingResponse.class);
    }

    public StateResponse getStateResponse(){
        return JSON.parseObject(jsonResponse(), StateResponse.class);
    }

    public FindTargetResponse getFindTargetResponse(){
        return JSON.parseObject(jsonResponse(), FindTargetResponse.class);
    }

    public FightResponse getFightResponse(){
        return JSON.parseObject(jsonResponse(), FightResponse.class);
    }

    public StartWithdrawalResponse getStartWithdrawalResponse(){
        return JSON.parseObject(jsonResponse(), StartWithdrawalResponse.class);
    }

    public WithdrawalTransactionsResponse getWithdrawalTransactionsResponse(){
        return JSON.parseObject(jsonResponse(), WithdrawalTransactionsResponse.class);
    }

    public GetIndexerResponse getGetIndexerResponse(){
        return JSON.parseObject(jsonResponse(), GetIndexerResponse.class);
    }

    public ClearEventsResponse getClearEventsResponse(){
        return JSON.parseObject(jsonResponse(), ClearEventsResponse.class);
    }

    /**
     * Shared by every typed getter; the string round trip lets a generic payload object be re-read
     * as any of the response classes.
     */
    private String jsonResponse(){
        return JSON.toJSONString(getResponse());
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }
}
