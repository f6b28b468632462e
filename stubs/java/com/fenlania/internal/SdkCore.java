// Stand-in of the survey (TapResearch) SDK's SdkCore: written for this project because the survey
// SDK can't be had here. Holds the player, device, session and impression state the requests use.
package com.fenlania.internal;

import com.fenlania.internal.requests.ImpressionEvent;
import com.fenlania.internal.requests.PlayerState;
import com.fenlania.internal.requests.SessionEvent;

public class SdkCore {
    private static SdkCore instance;

    private volatile String playerName;
    private volatile String deviceIdentifier;
    private volatile PlayerState playerState = new PlayerState();
    private volatile SessionEvent session = new SessionEvent();
    private volatile ImpressionEvent impression;

    private SdkCore() {
    }

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    /** Never null. */
    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState == null ? new PlayerState() : playerState;
    }

    /** Never null. */
    public SessionEvent getSession() {
        return session;
    }

    public void setSession(SessionEvent session) {
        this.session = session == null ? new SessionEvent() : session;
    }

    public ImpressionEvent getImpression() {
        return impression;
    }

    public void setImpression(ImpressionEvent impression) {
        this.impression = impression;
    }
}
