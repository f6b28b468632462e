/*
 * Declares an empty abstract fragment base with no members of its own.
 */
package org.talvalio.piratebay.fragment.battle;

import android.app.Fragment;

public abstract class AbstractPvpFragment extends Fragment {
}
