/*
 * Checks how TaskInfo loads from the task_info shared preferences, where values are kept as
 * strings. A missing key reads back as null, and a value that does not parse as a number leaves
 * that numeric field null while the other fields still load. Setting a number and calling save()
 * writes it back as its decimal string, so 120.16 becomes "120.16".
 */
package com.elrotro.freight.shipper.activity.pubGuide;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ClassCacheTest {

    @Test
    public void aMissingKeyGivesNullAndANumberThatDoesNotParseKeepsTheField() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before TaskInfo reads them.
        context.getSharedPreferences("task_info", Context.MODE_PRIVATE).edit()
                .putString("fromAddress", "天河路1号").putString("fromLatitude", "北纬23度").commit();

        TaskInfo taskInfo = new TaskInfo(context);
        assertEquals("天河路1号", taskInfo.getFromAddress());
        assertNull(taskInfo.getFromLatitude());
        assertNull(taskInfo.getToAddress());
        assertNull(taskInfo.getToLongitude());

        // Only toLongitude is set before saving; the check reads that one key straight from the
        // preferences.
        taskInfo.setToLongitude(120.16);
        taskInfo.save();
        assertEquals("120.16", context.getSharedPreferences("task_info", Context.MODE_PRIVATE).getString("toLongitude", null));
    }
}
