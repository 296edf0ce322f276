/*
 * Exercises the About screen through Robolectric. It checks the version text and that the rating
 * link carries a URLSpan, then clicks each entry and reads the intent the activity started. The
 * hot-line call starts only after the confirm dialog's positive button, and the back entry
 * finishes the screen. A second test checks that the guide opened from About closes without
 * starting anything.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private static String nextScreen(AboutActivity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees only the next
		// activity started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aboutShowsVersionAndRateLinkAndOpensLicenceGuideAndHotLine() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本 1.0", ((TextView) a.findViewById(R.id.aboutVersion)).getText().toString());
		TextView link = (TextView) a.findViewById(R.id.lianjie1);
		assertTrue(link.getText().toString().startsWith("给随叫随到商店评分"));
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		assertTrue(spans[0].getURL().startsWith("http://app.example/portal/commentapp.jsp"));

		a.findViewById(R.id.aboutSoftwareLicenceAgreement).performClick();
		assertEquals(SoftwareLicenceAgreementActivity.class.getName(), nextScreen(a));
		a.findViewById(R.id.showGuidePage).performClick();
		assertEquals(ShowGuideActivity.class.getName(), nextScreen(a));

		// 确认后才拨打客服电话
		a.findViewById(R.id.callHotLine).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the dialog click posted to the main looper before the intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		// The expected number comes from the help_line string resource, so the test follows that
		// resource.
		assertEquals("tel:" + a.getString(R.string.help_line), call.getDataString());

		a.findViewById(R.id.aboutGoBack).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void guideAgainReturnsToAbout() {
		ShowGuideActivity a = Robolectric.buildActivity(ShowGuideActivity.class).setup().get();
		a.findViewById(R.id.guideStart).performClick();
		assertTrue(a.isFinishing());
		// The overridden startUse opened no HomeActivity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
