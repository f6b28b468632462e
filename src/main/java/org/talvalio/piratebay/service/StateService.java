/*
 * Background polling loop: onHandleIntent waits a timed interval, then calls updateActivity,
 * repeating until 24 hours have passed. updateActivity asks the API for state, hands any events to
 * User, then clears them on the server up to the highest event id through clearActivity.
 * requestInProgress is set before a state request and reset in each callback, so a new poll is
 * skipped while an earlier one, including its clear step, is still pending. The wait length
 * depends on whether an activity is visible and on how many polls have run.
 */
package org.talvalio.piratebay.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.ClearEventsResponse;
import org.talvalio.piratebay.api.request.response.StateResponse;
import org.talvalio.piratebay.api.request.response.state.Event;
import org.talvalio.piratebay.data.User;

public class StateService extends IntentService {
    private Integer iterates = 0;
    private long lastState = 0;
    private boolean requestInProgress = false;
    private String LOG_TAG = "stateSrv";

    public StateService () {
        super("StateService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        long startTime = System.currentTimeMillis();
        // 24 hours in milliseconds. The check runs after each wait, so the loop can end up to one
        // wait later.
        long endTime = startTime + 24 * 60 * 60 * 1000;


        // tWait persists across iterations, so while hidden and under ten polls the previous wait
        // is kept.
        long tWait = Timers.TIMER_TYPE_SHORT_TIME;

        while (true) {
            synchronized (this) {
                try {
                    // Example: visible from the start gives two 30 s waits, then 5 min waits;
                    // hidden from the start gives ten 5 min waits, then hourly ones.
                    if (App.isActivityVisible()) {
                        tWait = Timers.TIMER_TYPE_IN_APP;
                        if (iterates >= 2) tWait = Timers.TIMER_TYPE_SHORT_TIME;
                    } else {
                        if (iterates >= 10) tWait = Timers.TIMER_TYPE_LONG_TIME;
                    }

                    // A change of wait restarts the count, except the planned steps: from 30 s
                    // to 5 min while visible, and to the hourly wait while hidden. So a visible
                    // app settles on 5 min, and a hidden one on the hourly wait.
                    if (lastState != tWait && tWait != Timers.TIMER_TYPE_LONG_TIME
                            && lastState != Timers.TIMER_TYPE_IN_APP) iterates = 0;
                    lastState = tWait;

                    Log.d("stateService", "step");
                    // wait needs this object's monitor, hence the synchronized block; it acts as a
                    // sleep that a notify on the service would end early. An interruption skips
                    // the update and the count, and the loop goes on.
                    wait(tWait);
                    this.updateActivity();

                    iterates++;
                } catch (Exception e) {}

                if( System.currentTimeMillis() >= endTime) {
                    return;
                }
            }
        }
    }

    public void  updateActivity () {
        final ApiProvider api = ApiProvider.instance(getApplicationContext());

        // Skips this poll while an earlier state request or its clear step has not yet reached a
        // callback.
        if (requestInProgress) {
            Log.d(LOG_TAG, "updateInProgress");
        }else {
            requestInProgress = true;

            api.state(new ApiProvider.StateCallback() {
                @Override
                public void onRequestComplete(StateResponse response) {
                    Log.d(LOG_TAG, "updateActivity callback: events[" + response.getEvents().size() + "], money=" + response.getMoney());
                    int eventMaxId = 0;
                    // Example: event ids 3, 7 and 5 give eventMaxId 7 and clearActivity(7); if
                    // every id is 0 or less, nothing is cleared.
                    if (response.getEvents().size() > 0) {
                        for (Event event: response.getEvents()) {
                            Log.d(LOG_TAG, "event: " + event.getType());
                            eventMaxId = Math.max(eventMaxId, event.getId());
                        }

                        User.getInstance(getApplicationContext()).newEvents(response.getEvents());
                        Log.d(LOG_TAG, "eventMaxId: " + eventMaxId);
                        if (eventMaxId > 0) {
                            clearActivity(eventMaxId);
                            // Returning leaves requestInProgress set; the clear call's callbacks
                            // reset it.
                            return;
                        }
                    }
                    requestInProgress = false;
                }

                @Override
                public void onDataNotAvailable() {
                    requestInProgress = false;
                }

                @Override
                public void onErrorResponse(String errorMessage) {
                    requestInProgress = false;
                }
            });
        }
    }

    public void  clearActivity (int maxId) {
        final ApiProvider api = ApiProvider.instance(getApplicationContext());

        api.clearEvents(maxId, new ApiProvider.ClearEventsCallback() {
            @Override
            public void onRequestComplete(ClearEventsResponse response) {
                response.getResult();
                Log.d(LOG_TAG, "eventsCleared");
                requestInProgress = false;
            }

            @Override
            public void onDataNotAvailable() {
                requestInProgress = false;
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                requestInProgress = false;
            }
        });
    }

    /**
     * Waits in milliseconds; the loop uses the 30 s, 5 min and 1 h values.
     */
    private static class Timers {
        static long TIMER_TYPE_WAIT_REWARD = 60*1000;
        static long TIMER_TYPE_IN_APP = 30*1000;
        static long TIMER_TYPE_SHORT_TIME = 60*5*1000;
        static long TIMER_TYPE_LONG_TIME = 60*60*1000;
    }
}
