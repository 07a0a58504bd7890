package com.elrotro.freight.dic;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elrotro.freight.Waiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TruckModelTest {

    @Test
    public void loadsTheModelsFromTheServerAndKeepsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final TruckModel truckModel = TruckModel.getInstance(context);
        Waiter.until(() -> truckModel.getModels().length() > 0);

        assertEquals("平板车", truckModel.getModels().getString(0));
        String kept = context.getSharedPreferences("truck_model", Context.MODE_PRIVATE).getString("json", "");
        assertEquals(truckModel.getModels().toString(), kept);
    }
}
