/*
 * Common base type for the payout tab fragments; it declares no members.
 */
package org.talvalio.piratebay.fragment.payouts;

import android.support.v4.app.Fragment;

public abstract class AbstractPayoutTabFragment extends Fragment {
}
