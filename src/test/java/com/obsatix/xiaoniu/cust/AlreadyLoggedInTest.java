/*
 * Checks the signed-in account screen. It must show the signed-in phone, and its home button only
 * finishes it. Its log-out button confirms through a dialog, then clears the stored phone, SKey
 * and token and opens HomeActivity.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.os.Looper;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

public class AlreadyLoggedInTest extends ServerTestBase {

	@Test
	public void showsThePhoneAndGoesBackHome() throws Exception {
		signIn(PHONE, "123456");
		AlreadyLoggedInActivity activity = Robolectric.buildActivity(AlreadyLoggedInActivity.class).setup().get();
		assertEquals(PHONE, activity.phone.getText().toString());

		activity.btnToHome.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logOutClearsTheSignInAndOpensHome() throws Exception {
		signIn(PHONE, "123456");
		AlreadyLoggedInActivity activity = Robolectric.buildActivity(AlreadyLoggedInActivity.class).setup().get();
		activity.btnToLogout.performClick();
		// The log-out work runs from the dialog's positive button. Idling the main looper runs
		// anything it posted before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("已退出", ShadowToast.getTextOfLatestToast());
		// The keys are left as empty strings rather than removed, so getVal returns "" and not the
		// null an absent key gives.
		assertEquals("", ConfigMdl.getVal("PhoneNo"));
		assertEquals("", ConfigMdl.getVal("SKey"));
		assertEquals("", ConfigMdl.getVal("TokenStr"));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
