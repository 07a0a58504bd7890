package com.elrotro.freight.auth;

import android.widget.TextView;

import com.elrotro.freight.Waiter;
import com.elrotro.freight.shipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity mActivity;

    @Before
    public void openLogin() {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserAuth.getInstance(mActivity).logout();
    }

    private void login(String mobile, String password) {
        ((TextView) mActivity.findViewById(R.id.mobileTextView)).setText(mobile);
        ((TextView) mActivity.findViewById(R.id.passwordTextView)).setText(password);
        mActivity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void aListedAccountLogsInAndCloses() {
        login("13800000000", "123456");
        Waiter.until(() -> mActivity.isFinishing());

        UserAuth userAuth = UserAuth.getInstance(mActivity);
        assertTrue(userAuth.isLogined());
        assertEquals("1", userAuth.getUserId());
        assertEquals("张三", userAuth.getRealName());
        assertEquals("http://api.freight-app.example/files/avatar_1.png", userAuth.getAvatar());
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() {
        login("13800000000", "");

        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        login("13800000000", "wrong");
        Waiter.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserAuth.getInstance(mActivity).isLogined());
        assertFalse(mActivity.isFinishing());
    }
}
