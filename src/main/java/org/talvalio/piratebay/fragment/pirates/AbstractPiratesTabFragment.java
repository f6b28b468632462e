/*
 * Base class for the pirate tab fragments, with a default no-op activate().
 */
package org.talvalio.piratebay.fragment.pirates;

import android.support.v4.app.Fragment;

abstract public class AbstractPiratesTabFragment extends Fragment {

    public void activate() { }

}
