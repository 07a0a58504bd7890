package com.elrotro.freight.ui.actionSheet;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the activities that pop up an ActionSheet: keeps its listener and hands it the tapped
 * item's id.
 */
public class ActionSheetReceiverActivity extends Activity {

    /** The ActionSheet's request code, apart from the codes that subclasses use. */
    static final int REQUEST_ACTION_SHEET = 0x7A50;

    private ActionSheet.ActionSheetListener mActionSheetListener;

    void setActionSheetListener(ActionSheet.ActionSheetListener listener) {
        mActionSheetListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACTION_SHEET && resultCode == RESULT_OK && mActionSheetListener != null) {
            mActionSheetListener.onClickItem(data.getIntExtra(ActionSheet.EXTRA_ITEM_ID, 0));
        }
    }
}
