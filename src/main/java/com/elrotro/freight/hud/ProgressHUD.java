/*
 * Shows a non-standard dialog with a message over a styled background while work runs. show()
 * builds it, sets the text and the cancel behaviour, displays it, and returns it so the caller can
 * dismiss it later.
 */
package com.elrotro.freight.hud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elrotro.freight.shipper.R;

/**
 * A small dialog with a spinner and a message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context, R.style.ProgressHUD);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The content view has to be set before findViewById, because the message view only exists
        // once the layout is inflated.
        dialog.setContentView(R.layout.fc_progress_hud);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
