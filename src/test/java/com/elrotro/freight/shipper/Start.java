package com.elrotro.freight.shipper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotro.freight.Waiter;
import com.elrotro.freight.dic.TruckModel;
import com.elrotro.freight.shipper.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: launches MainActivity under Robolectric, with the stand-in server up, and prints
 * what its screen shows. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launchMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waiter.until(() -> TruckModel.getInstance(activity).getModels().length() > 0);
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        System.out.println("truck models: " + TruckModel.getInstance(activity).getModels());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ImageView) {
            System.out.println(indent + "(image " + view.getWidth() + "x" + view.getHeight() + ")");
        } else if (view instanceof ViewGroup) {
            System.out.println(indent + view.getClass().getSimpleName());
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
