/*
 * Base for the app's fragments, giving them shared event ids and a single listener slot:
 * onCalledEvent sets the listener, replacing any earlier one, and callEvent forwards an id to it
 * or does nothing when none is set.
 */
package org.talvalio.piratebay.fragment;

import android.app.Fragment;

public abstract class BasicFragment extends Fragment {

    public static BasicFragment getInstance() {
        return null;
    }

    public static class EVENTS {
        public static int EVENT_NATIVEX_READY = 666;
        public static int EVENT_ADCEL_VIDEO_CLOSED = 16;
        public static int EVENT_ADCEL_VIDEO_READY = 15;
        public static int EVENT_RADIO_BUTTON_SELECTED = 100;
    }

    public interface FragmentCalledEvents {
        void onCall(int id);
    }

    protected static String LOG_TAG = "basic";

    protected FragmentCalledEvents calledEvent = null;

    public void callEvent(int id) {
        if (calledEvent != null) {
            calledEvent.onCall(id);
        }
    }

    public void onCalledEvent(FragmentCalledEvents calledEvents) {
        calledEvent = calledEvents;
    }


}
