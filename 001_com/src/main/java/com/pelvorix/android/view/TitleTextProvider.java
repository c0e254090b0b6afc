/*
 * Gives callers the TextView that an implementing view shows as its title.
 */
package com.pelvorix.android.view;

import android.widget.TextView;

public interface TitleTextProvider {
    TextView getTitleView();
}
