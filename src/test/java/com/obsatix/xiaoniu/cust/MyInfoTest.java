/*
 * Drives the customer's profile screen against the test server reached through ServerTestBase's
 * signIn and XNService. Each test signs in, builds MyInfoActivity with Robolectric and waits until
 * the invitation code has arrived, which marks the profile load as finished. The edit test changes
 * name, sex and birthday through the screen's own dialogs, saves, then reads the record back with
 * XNService.reqGk to check what reached the server. The other tests decode the invitation code's
 * image in ShowBarcodeActivity with ZXing, and check that logging out removes the sign-in keys
 * from ConfigMdl.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

public class MyInfoTest extends ServerTestBase {

	/**
	 * The invitation code text is the only thing waited on; the name, sex and birthday are
	 * asserted right after, so they are expected to come with the same load.
	 */
	private MyInfoActivity open() throws Exception {
		signIn(PHONE, "123456");
		final MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		waitFor(() -> activity.yaoQingMaText.getText().length() > 0);
		return activity;
	}

	@Test
	public void infoShownEditedAndSaved() throws Exception {
		MyInfoActivity activity = open();
		assertEquals("王小明", activity.guKeXMText.getText().toString());
		assertEquals("先生", activity.addSexText.getText().toString());
		assertEquals("1990年03月15日", activity.addBirthdayText.getText().toString());

		activity.guKeXMText.setText("王小红");
		activity.addSexTextLinearLayout.performClick();
		// The second entry of the sex dialog (index 1) is expected to be stored on the server as
		// xingbie 2, as asserted after the save.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		activity.addBirthdayTextLinearLayout.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is January and the value saved for this
		// date is 19910105.
		picker.updateDate(1991, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the positive button posted, before the birthday
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991年01月05", activity.addBirthdayText.getText().toString());

		activity.editUserInfoLinearLayout.performClick();
		// The success toast marks the end of the save round trip, so the server read below sees
		// the new values.
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject guke = (JSONObject) XNService.reqGk("getGuke", new LinkedHashMap<String, Object>());
		assertEquals("王小红", guke.get("xingming"));
		assertEquals(2L, guke.get("xingbie"));
		assertEquals("19910105", guke.get("shengri"));
	}

	@Test
	public void invitationCodeShownAsQrCode() throws Exception {
		MyInfoActivity activity = open();
		activity.checkTwoDimensionCode.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowBarcodeActivity.class.getName(), intent.getComponent().getClassName());

		ShowBarcodeActivity barcode = Robolectric.buildActivity(ShowBarcodeActivity.class, intent).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) barcode.findViewById(R.id.imageBarCode)).getDrawable())
				.getBitmap();
		// getPixels fills one int per pixel, row by row with a stride equal to the width, which is
		// the layout RGBLuminanceSource takes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(),
				bitmap.getHeight(), pixels)));
		assertEquals("XN8K2Q", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void emptyInvitationCodeShowsNoImageAndGoesBack() throws Exception {
		// An empty textBarcode extra must leave the ImageView with no drawable at all.
		Intent intent = new Intent().putExtra("textBarcode", "");
		ShowBarcodeActivity barcode = Robolectric.buildActivity(ShowBarcodeActivity.class, intent).setup().get();
		assertNull(((ImageView) barcode.findViewById(R.id.imageBarCode)).getDrawable());
		barcode.findViewById(R.id.goBack).performClick();
		assertTrue(barcode.isFinishing());
	}

	@Test
	public void logOutClearsTheSignInKeys() throws Exception {
		MyInfoActivity activity = open();
		activity.exitButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm button's work is run by idling the main looper before the activity and the
		// stored keys are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(ConfigMdl.getVal("PhoneNo"));
		assertNull(ConfigMdl.getVal("SKey"));
		assertNull(ConfigMdl.getVal("TokenStr"));
		assertNull(ConfigMdl.getVal("TokenExpires"));
	}
}
