package com.fenlerex.screen.recorder.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the recorder's fragments.
 */
public class BaseFragment extends Fragment {
}
