package com.pelvorix.android.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;

import java.util.Arrays;

/**
 * A list of EncodingUtils.CHARSETS to choose the charset of an archive's entry names from.
 */
public class EncodingChooser {

    public interface EncodingChooserListener {
        /** enc: the charset, encName: its label, encType: its place in the list. */
        void onEncodingSelected(String enc, String encName, int encType);
    }

    private final AppDialog dialog;

    public EncodingChooser(final Context context, String current, final EncodingChooserListener listener) {
        String[] charsets = EncodingUtils.CHARSETS;
        CharSequence[] labels = new CharSequence[charsets.length];
        for (int i = 0; i < charsets.length; i++) {
            labels[i] = getDisplayName(context, charsets[i]);
        }
        int checked = Math.max(0, Arrays.asList(charsets).indexOf(getEncodingName(current)));
        dialog = new AppDialog.Builder(context).setTitle(R.string.encoding_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        listener.onEncodingSelected(EncodingUtils.CHARSETS[which], labels[which].toString(), which);
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }

    /** The name in the list for a charset given in any case, or the name as given. */
    public static String getEncodingName(String encoding) {
        for (String name : EncodingUtils.CHARSETS) {
            if (name.equalsIgnoreCase(encoding)) {
                return name;
            }
        }
        return encoding;
    }

    public static String getDisplayName(Context context, String encName) {
        return EncodingUtils.CHARSETS[0].equals(encName) ? context.getString(R.string.encoding_auto) : encName;
    }
}
