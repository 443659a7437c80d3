/*
 * Drives login, password recovery, registration, profile editing, logout and password change
 * through the real screens against the backend that AppTestSupport starts. Each test registers its
 * own mobile number, so the tests share no users. Outcomes are checked in toasts, in the user_info
 * preferences and on the application's login user, with waitFor wherever the outcome arrives from
 * a server reply.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import cn.jalvetix.carfinder.activity.AccountActivity;
import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.UserChangePasswordActivity;
import cn.jalvetix.carfinder.activity.UserLoginActivity;
import cn.jalvetix.carfinder.activity.UserRegisterActivity;
import cn.jalvetix.common.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	static SharedPreferences userInfo() {
		return app().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(int id) {
		assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** A registered user logged in through the account button. */
	static MainActivity loggedIn(String mobile, String password) throws Exception {
		// Registered directly on the backend, so only the login screen itself is exercised here.
		registerUser(mobile, password);
		MainActivity main = launch();
		click(main, R.id.account_button);
		final UserLoginActivity login = next(main, UserLoginActivity.class);
		type(login, R.id.username_text, mobile);
		type(login, R.id.password_text, password);
		click(login, R.id.login_button);
		// The login screen finishes itself once the server accepts the credentials.
		waitFor(() -> login.isFinishing());
		// Resumed by hand so the main screen rereads the logged-in user for its greeting.
		main.onResume();
		return main;
	}

	static AccountActivity account(MainActivity main) {
		click(main, R.id.account_button);
		return next(main, AccountActivity.class);
	}

	@Test
	public void aUserLogsInAndIsGreeted() throws Exception {
		MainActivity main = loggedIn("13500000001", "pass1");
		assertEquals("13500000001", app().getLoginUser().getLoginName());
		assertEquals("13500000001", userInfo().getString("user_name", null));
		// The preferences keep the typed password itself, not its hash.
		assertEquals("pass1", userInfo().getString("pass_word", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView_login_name).getVisibility());
		assertTrue(text(main, R.id.textView_login_name).endsWith("13500000001"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndForgetsThePassword() throws Exception {
		registerUser("13500000002", "right");
		MainActivity main = launch();
		click(main, R.id.account_button);
		final UserLoginActivity login = next(main, UserLoginActivity.class);
		type(login, R.id.username_text, "13500000002");
		type(login, R.id.password_text, "wrong");
		click(login, R.id.login_button);
		// The toast carries the server's own message text, so it is compared literally instead of
		// through a string resource.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login leaves no saved password.
		assertNull(userInfo().getString("pass_word", null));
	}

	@Test
	public void aForgottenPasswordIsSentToARegisteredMobile() throws Exception {
		registerUser("13500000003", "pw");
		MainActivity main = launch();
		click(main, R.id.account_button);
		UserLoginActivity login = next(main, UserLoginActivity.class);
		click(login, R.id.get_password);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_mobile)).setText("12");
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		toast(R.string.tips_input_login_name_at_lest);
		click(login, R.id.get_password);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_mobile)).setText("13500000003");
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> app().getString(R.string.tips_send_password_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewUserRegistersAndAsksForTheCodeAgain() throws Exception {
		MainActivity main = launch();
		click(main, R.id.account_button);
		UserLoginActivity login = next(main, UserLoginActivity.class);
		click(login, R.id.register);
		UserRegisterActivity register = next(login, UserRegisterActivity.class);
		// An empty form is refused for the missing login name first.
		click(register, R.id.user_register_submit);
		toast(R.string.tips_login_name_null);
		type(register, R.id.register_user_name, "13500000004");
		type(register, R.id.register_password_1, "abc");
		// Mismatched passwords are caught before any request.
		type(register, R.id.register_password_2, "abd");
		click(register, R.id.user_register_submit);
		toast(R.string.tips_pass_word_not_equal);
		type(register, R.id.register_password_2, "abc");
		click(register, R.id.user_register_submit);
		// With matching passwords the register request succeeds and the name is saved for later
		// logins.
		waitFor(() -> app().getString(R.string.tips_register_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13500000004", userInfo().getString("user_name", null));
		// The code can be requested again on the same screen after registering.
		click(register, R.id.textView_did_not_receive_sms);
		waitFor(() -> app().getString(R.string.tips_resend_sms_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theProfileIsModifiedAndKeptByTheServer() throws Exception {
		MainActivity main = loggedIn("13500000005", "pw5");
		final AccountActivity account = account(main);
		click(account, R.id.realname_text);
		// Tapping a field's text swaps in its edit box.
		assertEquals(View.VISIBLE, account.findViewById(R.id.realname_edit).getVisibility());
		type(account, R.id.realname_edit, "李四");
		click(account, R.id.telephone_text);
		type(account, R.id.telephone_edit, "13600000005");
		click(account, R.id.button_modify);
		waitFor(() -> app().getString(R.string.tips_modify_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李四", app().getLoginUser().getName());
		// Clearing the in-memory user and launching again makes the app log in with the saved
		// credentials and reload the profile, proving the server kept the edits.
		app().setLoginUser(null);
		launch();
		// Reads through a null user until the login lands; waitFor swallows that
		// NullPointerException.
		waitFor(() -> app().getLoginUser().getLoginName() != null);
		assertEquals("李四", app().getLoginUser().getName());
		assertEquals("13500000005", app().getLoginUser().getLoginName());
		assertEquals("13600000005", app().getLoginUser().getTelephone());
	}

	@Test
	public void loggingOutLeavesTheAnonymousUser() throws Exception {
		MainActivity main = loggedIn("13500000006", "pw6");
		AccountActivity account = account(main);
		click(account, R.id.button_logout);
		toast(R.string.tips_logout_success);
		assertNull(app().getLoginUser().getLoginName());
		// After logout the login user is the anonymous one, identified by the device uid.
		assertEquals(StringUtils.getUid(app()), app().getLoginUser().getId());
		// Auto-login is switched off, so the next start stays anonymous.
		assertFalse(userInfo().getBoolean("auto_login", false));
		main.onResume();
		assertEquals(View.GONE, main.findViewById(R.id.textView_login_name).getVisibility());
	}

	@Test
	public void thePasswordIsChanged() throws Exception {
		MainActivity main = loggedIn("13500000007", "old7");
		AccountActivity account = account(main);
		click(account, R.id.change_pwd_text);
		final UserChangePasswordActivity change = next(account, UserChangePasswordActivity.class);
		// An empty old password is refused first.
		click(change, R.id.user_change_submit);
		toast(R.string.tips_input_corrrect_old_password);
		type(change, R.id.old_password, "old7");
		type(change, R.id.new_password, "new7");
		// Differing new passwords are refused before any request.
		type(change, R.id.new_password_2, "new8");
		click(change, R.id.user_change_submit);
		toast(R.string.tips_new_passwords_not_identical);
		type(change, R.id.old_password, "bad");
		type(change, R.id.new_password_2, "new7");
		click(change, R.id.user_change_submit);
		// The wrong old password reaches the server, whose message text is shown.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.old_password, "old7");
		click(change, R.id.user_change_submit);
		waitFor(() -> change.isFinishing());
		// Success stores the new plain password both in the preferences and on the login user.
		assertEquals("new7", userInfo().getString("pass_word", null));
		assertEquals("new7", app().getLoginUser().getPassWord());
	}
}
