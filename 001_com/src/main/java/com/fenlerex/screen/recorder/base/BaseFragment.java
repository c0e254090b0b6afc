package com.fenlerex.screen.recorder.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the recorder's fragments.
 */
public class BaseFragment extends Fragment {

    /** The screen the fragment is shown in; null while it is not attached. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
