package com.elrotro.freight.shipper.activity.authShipper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotro.freight.TestImages;
import com.elrotro.freight.Waiter;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.image.bitmapLoader.utils.BitmapUtils;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.ui.actionSheet.ActionSheet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthCompanyActivityTest {

    /** A slot is 120 x 90 dp, laid out at 1 px a dp; its placeholder is a selector, not a picture. */
    private static final int SLOT_WIDTH = 120;
    private static final String HINT_SUBMIT = "提示：请提交您的资料";
    private static final String HINT_WAIT = "提示：您的资料正在等待审核";

    @Before
    public void logIn() throws Exception {
        UserAuth.getInstance(Robolectric.buildActivity(Activity.class).get())
                .login(new JSONObject("{\"user_id\":\"2\",\"real_name\":\"李四\",\"avatar\":\"\"}"));
    }

    private AuthCompanyActivity open() {
        return loaded(Robolectric.buildActivity(AuthCompanyActivity.class).setup().get());
    }

    /** Waits for the company's info to come in. */
    private static AuthCompanyActivity loaded(AuthCompanyActivity activity) {
        Waiter.until(() -> ((TextView) activity.findViewById(R.id.titleView)).getText().length() > 0);
        return activity;
    }

    /** Taps the slot, then the action sheet's item of that title, and returns what it started. */
    private Intent pickInSheet(AuthCompanyActivity activity, int slotId, String itemTitle) {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(slotId).performClick();
        Intent sheetIntent = shadow.getNextStartedActivityForResult().intent;
        ActionSheet sheet = Robolectric.buildActivity(ActionSheet.class, sheetIntent).setup().get();
        ViewGroup buttons = (ViewGroup) sheet.findViewById(R.id.action_sheet_button_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(itemTitle)) {
                buttons.getChildAt(i).performClick();
            }
        }
        ShadowActivity shadowSheet = shadowOf(sheet);
        shadow.receiveResult(sheetIntent, shadowSheet.getResultCode(), shadowSheet.getResultIntent());
        return shadow.getNextStartedActivity();
    }

    private static int savedWidth(Activity activity, int slot) {
        File saved = new File(activity.getExternalFilesDir(null), "auth_shipper_company_" + slot + ".jpg");
        return BitmapUtils.getBitmap(saved.getPath(), 0, 0).getWidth();
    }

    /** The width of the slot's picture, or 0 while it shows no picture. */
    private static int shownWidth(Activity activity, int slotId) {
        Drawable shown = ((ImageView) activity.findViewById(slotId)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    private static boolean showsPlaceholder(Activity activity, int slotId) {
        return ((ImageView) activity.findViewById(slotId)).getDrawable() instanceof StateListDrawable;
    }

    @Test
    public void picksScalesSubmitsAndShowsTheStoredImages() throws Exception {
        AuthTypeActivity types = Robolectric.buildActivity(AuthTypeActivity.class).setup().get();
        types.findViewById(R.id.radioCompany).performClick();
        assertEquals(AuthCompanyActivity.class.getName(), shadowOf(types).getNextStartedActivity().getComponent().getClassName());

        AuthCompanyActivity activity = open();
        assertEquals(HINT_SUBMIT, ((TextView) activity.findViewById(R.id.titleView)).getText().toString());

        // From the gallery: a 2000 x 1500 picture.
        Intent chooser = pickInSheet(activity, R.id.bossIdCardView, "从图片库中选择");
        File picked = TestImages.write(new File(activity.getCacheDir(), "picked.jpg"), 2000, 1500);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1024, savedWidth(activity, 1));
        assertEquals(SLOT_WIDTH, shownWidth(activity, R.id.bossIdCardView));

        // From the camera: it writes the photo to the slot's file.
        Intent camera = pickInSheet(activity, R.id.organizationCardView, "拍摄照片");
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestImages.write(new File(output.getPath()), 800, 600);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(800, savedWidth(activity, 5));
        assertEquals(SLOT_WIDTH, shownWidth(activity, R.id.organizationCardView));

        ((TextView) activity.findViewById(R.id.telView)).setText("020-12345678");
        ((TextView) activity.findViewById(R.id.addressView)).setText("广州市天河区");
        activity.findViewById(R.id.submitButton).performClick();
        TextView hint = (TextView) activity.findViewById(R.id.titleView);
        Waiter.until(() -> hint.getText().toString().equals(HINT_WAIT));

        AuthCompanyActivity reopened = open();
        assertEquals(HINT_WAIT, ((TextView) reopened.findViewById(R.id.titleView)).getText().toString());
        assertEquals("020-12345678", ((TextView) reopened.findViewById(R.id.telView)).getText().toString());
        assertTrue(showsPlaceholder(reopened, R.id.bossIdCardView));
        Waiter.until(() -> shownWidth(reopened, R.id.bossIdCardView) == SLOT_WIDTH
                && shownWidth(reopened, R.id.organizationCardView) == SLOT_WIDTH);
        assertTrue(showsPlaceholder(reopened, R.id.countryTaxCardView));
    }

    @Test
    public void anEmptyTelShowsTheServersMessage() {
        AuthCompanyActivity activity = open();
        ((TextView) activity.findViewById(R.id.telView)).setText("");
        ((TextView) activity.findViewById(R.id.addressView)).setText("广州市天河区");
        activity.findViewById(R.id.submitButton).performClick();

        Waiter.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryPickThatIsNoFileIsRefused() {
        AuthCompanyActivity activity = open();
        Intent chooser = pickInSheet(activity, R.id.countryTaxCardView, "从图片库中选择");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("加载图片出错，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(showsPlaceholder(activity, R.id.countryTaxCardView));
    }

    @Test
    public void picksOutliveTheActivityBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        UserAuth.getInstance(Robolectric.buildActivity(Activity.class).get())
                .login(new JSONObject("{\"user_id\":\"12\",\"real_name\":\"孙七\",\"avatar\":\"\"}"));
        ActivityController<AuthCompanyActivity> controller = Robolectric.buildActivity(AuthCompanyActivity.class).setup();
        AuthCompanyActivity activity = loaded(controller.get());
        Intent chooser = pickInSheet(activity, R.id.bossIdCardView, "从图片库中选择");
        File picked = TestImages.write(new File(activity.getCacheDir(), "picked.jpg"), 400, 300);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent camera = pickInSheet(activity, R.id.localTaxCardView, "拍摄照片");

        AuthCompanyActivity recreated = controller.recreate().get();
        TestImages.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
        // 3 is the camera's request code.
        shadowOf(recreated).callOnActivityResult(3, Activity.RESULT_OK, null);
        assertFalse(showsPlaceholder(recreated, R.id.bossIdCardView));
        assertFalse(showsPlaceholder(recreated, R.id.localTaxCardView));

        ((TextView) recreated.findViewById(R.id.telView)).setText("020-12345678");
        ((TextView) recreated.findViewById(R.id.addressView)).setText("广州市天河区");
        recreated.findViewById(R.id.submitButton).performClick();
        Waiter.until(() -> ((TextView) recreated.findViewById(R.id.titleView)).getText().toString().equals(HINT_WAIT));
        AuthCompanyActivity reopened = open();
        Waiter.until(() -> shownWidth(reopened, R.id.bossIdCardView) > 0 && shownWidth(reopened, R.id.localTaxCardView) > 0);
    }
}
