/*
 * Reply to a watched-video request: updated money, a result flag, the remaining video count and
 * the reward for this watch.
 */
package org.talvalio.piratebay.api.request.response;

public class WatchVideoResponse implements IResponse {
    private Integer money;
    /**
     * Unlike the boxed Integer fields beside it, this is a primitive and defaults to false when
     * absent. Its getter is isResult, not getResult.
     */
    private boolean result;
    private Integer availableVideoCount;
    private Integer watchReward;

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public Integer getAvailableVideoCount() {
        return availableVideoCount;
    }

    public void setAvailableVideoCount(Integer availableVideoCount) {
        this.availableVideoCount = availableVideoCount;
    }

    public Integer getWatchReward() {
        return watchReward;
    }

    public void setWatchReward(Integer watchReward) {
        this.watchReward = watchReward;
    }
}
