package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;

/** The shop's page with the evaluation just made. */
public class ShopInfoTest extends ServerTestBase {

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
	 * has no such id.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void shopDetailsAndEvaluationsIncludingTheNewOne() throws Exception {
		signIn(PHONE, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateActivity.class);
		intent.putExtra("dingdanbh", "202503201910450004");// 好邻居便利店 SD001 已受理
		RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
		((RatingBar) rate.findViewById(R.id.rateRatingBar)).setRating(5);
		((EditText) rate.findViewById(R.id.rateEditText)).setText("啤酒很冰");
		rate.findViewById(R.id.rateSubmitButton).performClick();
		// Waits for the success toast, so the new evaluation exists on the server before the shop
		// page asks for it.
		waitFor(() -> "评价信息提交成功".equals(ShadowToast.getTextOfLatestToast()));

		intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class);
		intent.putExtra("ShangDianBH", "SD001");
		final ShopInfoActivity a = Robolectric.buildActivity(ShopInfoActivity.class, intent).setup().get();
		// The page fills after an asynchronous request. A non-empty shop name marks that the
		// answer has been applied.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.shangdianmc).length() > 0);
		View v = a.getWindow().getDecorView();
		assertEquals("好邻居便利店", text(v, R.id.shangdianmc));
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.shangdianra)).getRating(), 0f);
		assertEquals("128单", text(v, R.id.xiaoshousl));
		assertEquals("1名", text(v, R.id.paiming));
		assertEquals("杭州市下城区武林路36号", text(v, R.id.shangdiandizhi));
		assertEquals("经营：饮料、零食、日用品", text(v, R.id.chushouwp));

		ListView list = (ListView) a.findViewById(R.id.shopEvaluation);
		// Three evaluations in all, and the one just made comes first.
		assertEquals(3, list.getAdapter().getCount());
		// Builds row 0 straight from the adapter, with no layout pass on the ListView.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("啤酒很冰", text(row, R.id.ratedInfo));
		// The phone number is shown with its middle four digits masked.
		assertEquals("138****0001", text(row, R.id.telephone));
		// The time shows to the minute as yyyy-MM-dd HH:mm. The actual text is the failure
		// message, so a mismatch shows what appeared.
		assertTrue(text(row, R.id.ratedTime), text(row, R.id.ratedTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.ratedShopBar)).getRating(), 0f);
	}
}
