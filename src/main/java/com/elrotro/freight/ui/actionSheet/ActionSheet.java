package com.elrotro.freight.ui.actionSheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.freight.shipper.R;

import java.util.List;

/**
 * A sheet of buttons, one per item, and a cancel button. It returns the tapped item's id to the
 * ActionSheetReceiverActivity that popped it up.
 */
public class ActionSheet extends Activity {

    public interface ActionSheetListener {
        void onClickItem(int itemId);
    }

    public static final String EXTRA_ITEM_ID = "item_id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ITEM_IDS = "item_ids";
    private static final String EXTRA_ITEM_TITLES = "item_titles";

    public static void popup(ActionSheetReceiverActivity activity, ActionSheetListener listener, String title, List<ActionSheetItem> items) {
        int[] ids = new int[items.size()];
        String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).id;
            titles[i] = items.get(i).title;
        }
        Intent intent = new Intent(activity, ActionSheet.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ITEM_IDS, ids);
        intent.putExtra(EXTRA_ITEM_TITLES, titles);
        activity.setActionSheetListener(listener);
        activity.startActivityForResult(intent, ActionSheetReceiverActivity.REQUEST_ACTION_SHEET);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_activity_action_sheet);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView titleView = (TextView) findViewById(R.id.action_sheet_title);
        titleView.setText(title);
        titleView.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);

        int[] ids = getIntent().getIntArrayExtra(EXTRA_ITEM_IDS);
        String[] titles = getIntent().getStringArrayExtra(EXTRA_ITEM_TITLES);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.action_sheet_button_layout);
        for (int i = 0; i < ids.length; i++) {
            final int itemId = ids[i];
            Button button = new Button(this);
            button.setText(titles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_ITEM_ID, itemId);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
            buttonLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        findViewById(R.id.action_sheet_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
