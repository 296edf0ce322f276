/*
 * Drives sign-in by password and by SMS code, password setting and the licence screen against the
 * test server. Results are read from ConfigMdl, toasts, logs and started intents. click and
 * confirmDialog idle the main looper after each action, so posted UI work has run before the next
 * check, and server replies are awaited with waitFor. Some tests swap the stored SKey or TokenStr
 * so the server refuses, then check both the toast and the exception logged under a tag.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

public class LoginTest extends ServerTestBase {

	private static final String NO_NET = "没联网!随叫随到无法应答!";

	private static LoginActivity login() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling runs whatever the screen posted during setup before the test starts typing.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 该标签下记录的异常 */
	private static Throwable logged(String tag) {
		// Returns the first entry under the tag that carries a throwable. Entries without one are
		// skipped, and null means none was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.throwable != null) {
				return item.throwable;
			}
		}
		return null;
	}

	private static SetLoginPasswordActivity setPassword(String password, String confirm) {
		SetLoginPasswordActivity a = Robolectric.buildActivity(SetLoginPasswordActivity.class).setup().get();
		type(a, R.id.inputPassword, password);
		type(a, R.id.inputConfirmPassword, confirm);
		return a;
	}

	@Test
	public void passwordSignInStoresPhoneAndTokenAndFinishes() throws Exception {
		final LoginActivity a = login();
		type(a, R.id.inputPhoneNo, PHONE);
		type(a, R.id.inputPassword, "123456");
		click(a, R.id.btnLoginByPassword);

		// Sign-in runs in the background, so the test waits for the screen to finish before
		// reading the stored phone, last phone and token.
		waitFor(a::isFinishing);
		assertEquals(PHONE, ConfigMdl.getVal("PhoneNo"));
		assertEquals(PHONE, ConfigMdl.getVal("LastPhoneNo"));
		assertNotNull(ConfigMdl.getVal("TokenStr"));
	}

	@Test
	public void wrongPasswordShowsItsMessageAndClearsTheSession() throws Exception {
		LoginActivity a = login();
		type(a, R.id.inputPhoneNo, PHONE);
		type(a, R.id.inputPassword, "654321");
		click(a, R.id.btnLoginByPassword);

		waitFor(() -> "密码验证有误！再试试吧！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused sign-in leaves PhoneNo and SKey absent and re-enables the button for another
		// try.
		assertNull(ConfigMdl.getVal("PhoneNo"));
		assertNull(ConfigMdl.getVal("SKey"));
		assertTrue(a.findViewById(R.id.btnLoginByPassword).isEnabled());
	}

	@Test
	public void aScreenRebuiltWhileSigningInLetsTheOldTaskEndQuietly() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		type(c.get(), R.id.inputPhoneNo, PHONE);
		type(c.get(), R.id.inputPassword, "654321");
		// 服务器答复前旋转屏幕：旧的登录片段已脱离界面
		synchronized (server) {
			click(c.get(), R.id.btnLoginByPassword);
			c.recreate();
		}
		// onPostExcute is matched with the exact spelling the fragment logs.
		waitFor(() -> ShadowLog.getLogsForTag("LoginByPasswordFragment").stream()
				.anyMatch(l -> l.msg.startsWith("onPostExcute")));
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void emptyOrMalformedPhoneIsRefusedBeforeAnyRequest() {
		LoginActivity a = login();
		type(a, R.id.inputPassword, "123456");
		// The empty phone is rejected first, then the ten-digit 2380000000 as malformed. Neither
		// sends a request, so no token is stored and the button stays enabled.
		type(a, R.id.inputPhoneNo, "");
		click(a, R.id.btnLoginByPassword);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		type(a, R.id.inputPhoneNo, "2380000000");
		click(a, R.id.btnLoginByPassword);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.btnLoginByPassword).isEnabled());
		assertNull(ConfigMdl.getVal("TokenStr"));

		// 返回布局关闭登录页
		click(a, R.id.loginLinearLayoutBack);
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsSignInWithInvitationCodeReachesSetPassword() throws Exception {
		String phone = "13900000002";
		final LoginActivity a = login();
		// In SMS mode the licence link starts SoftwareLicenceAgreementActivity.
		click(a, R.id.switchToVerificationCodeLoginMode);
		click(a, R.id.textViewSoftwareLicenceAgreement);
		assertEquals(SoftwareLicenceAgreementActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		type(a, R.id.inputPhoneNo, phone);
		click(a, R.id.btnGetVerificationCode);
		// The code request goes out only after the confirmation dialog. For this new phone, the
		// invitation field then appears.
		confirmDialog();
		// 新用户：需填写邀请码
		final View invitation = a.findViewById(R.id.loginLayoutInvitationCode);
		waitFor(() -> invitation.getVisibility() == View.VISIBLE);

		// 扫描取消：提示，邀请码不变
		type(a, R.id.inputInvitationCode, "XN8K2Q");
		click(a, R.id.btnScan);
		// A cancelled scan with null data must toast and leave the typed invitation code
		// unchanged.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("没有扫描出结果", ShadowToast.getTextOfLatestToast());
		assertEquals("XN8K2Q", ((TextView) a.findViewById(R.id.inputInvitationCode)).getText().toString());

		// server.smsCode gives the code issued for this phone, so the correct code is typed
		// without a real SMS.
		type(a, R.id.inputVerificationCode, server.smsCode(phone));
		((CheckBox) a.findViewById(R.id.checkBoxReadSoftwareLicenceAgreement)).setChecked(false);
		click(a, R.id.btnLoginByVerificationCode);
		assertEquals("请先阅读并同意软件许可及服务协议", ShadowToast.getTextOfLatestToast());

		((CheckBox) a.findViewById(R.id.checkBoxReadSoftwareLicenceAgreement)).setChecked(true);
		click(a, R.id.btnLoginByVerificationCode);
		waitFor(a::isFinishing);
		assertEquals(SetLoginPasswordActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, ConfigMdl.getVal("PhoneNo"));
	}

	@Test
	public void smsCodeButtonCountsDown62Seconds() throws Exception {
		LoginActivity a = login();
		click(a, R.id.switchToVerificationCodeLoginMode);
		type(a, R.id.inputPhoneNo, PHONE);
		click(a, R.id.btnGetVerificationCode);
		confirmDialog();
		waitFor(() -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

		Button btn = (Button) a.findViewById(R.id.btnGetVerificationCode);
		assertFalse(btn.isClickable());
		// Right after sending, the button is not clickable and shows 61 seconds left. After 62 s
		// of looper time it is clickable again with its original label.
		assertEquals(" (剩余61秒 )", btn.getText().toString());
		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
		assertTrue(btn.isClickable());
		assertEquals("获取验证码", btn.getText().toString());
		assertNotNull(server.smsCode(PHONE));
	}

	@Test
	public void setPasswordThenSignInWithTheNewOne() throws Exception {
		signIn(PHONE, "123456");
		// A mismatched confirmation fails locally first, and the same screen is then reused with a
		// matching one.
		final SetLoginPasswordActivity a = setPassword("654321", "654322");
		click(a, R.id.setPasswordBtn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(a, R.id.inputConfirmPassword, "654321");
		click(a, R.id.setPasswordBtn);
		waitFor(a::isFinishing);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		// signIn returns the server's code: 0 for the new password, and 10301 for the old one,
		// which no longer works.
		assertEquals(0, signIn(PHONE, "654321"));
		assertEquals(10301, signIn(PHONE, "123456"));
	}

	@Test
	public void backSetsARandomPassword() throws Exception {
		signIn(PHONE, "123456");
		final SetLoginPasswordActivity a = Robolectric.buildActivity(SetLoginPasswordActivity.class).setup().get();
		// Leaving by the back button still sets a password the test never learns, so 123456 stops
		// working.
		click(a, R.id.setPasswordBack);
		waitFor(a::isFinishing);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(10301, signIn(PHONE, "123456"));
	}

	@Test
	public void setPasswordWithWrongVCodeOrReplacedSessionIsRefused() throws Exception {
		signIn(PHONE, "123456");
		String sKey = ConfigMdl.getVal("SKey");
		SetLoginPasswordActivity a = setPassword("654321", "654321");

		// vcode 不对：-32001
		ConfigMdl.saveVal("SKey", XNService.genSKey("other"));
		click(a, R.id.setPasswordBtn);
		// Toast counts are awaited instead of text, because both refusals show the same text.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertTrue(logged("API异常") instanceof XNServiceException);

		// 另一处登录后：-32002
		ConfigMdl.saveVal("SKey", sKey);
		String olderToken = ConfigMdl.getVal("TokenStr");
		signIn(PHONE, "123456");
		// Restoring the token from before the newer sign-in presents a replaced session, and
		// SetPasswordTask logs XNOutOfSessionException.
		ConfigMdl.saveVal("TokenStr", olderToken);
		click(a, R.id.setPasswordBtn);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertTrue(logged("SetPasswordTask") instanceof XNOutOfSessionException);

		// Neither refusal finishes the screen or changes the password, so 123456 still signs in.
		assertFalse(a.isFinishing());
		assertEquals(0, signIn(PHONE, "123456"));
	}

	@Test
	public void licenceShowsTheFormattedText() {
		SoftwareLicenceAgreementActivity a = Robolectric.buildActivity(SoftwareLicenceAgreementActivity.class)
				.setup().get();
		String text = ((TextView) a.findViewById(R.id.textSoftwareLicenceAgreement)).getText().toString();
		assertTrue(text.startsWith("软件许可及服务协议"));
		assertTrue(text.contains("一、服务内容"));
		// The agreement must be shown as formatted text, with no literal <p> tag left in it.
		assertFalse(text.contains("<p>"));

		a.findViewById(R.id.softwareLicenceAgreementBack).performClick();
		assertTrue(a.isFinishing());
	}
}
