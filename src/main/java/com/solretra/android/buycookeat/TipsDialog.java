package com.solretra.android.buycookeat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tips shown at start while the "shopTipsKey" preference is true. The Preferences screen turns
 * them off.
 */
public class TipsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle(R.string.tips_title)
                .setMessage(R.string.tips_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
