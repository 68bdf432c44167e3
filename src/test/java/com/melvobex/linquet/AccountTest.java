/*
 * Robolectric tests of the account flows: registration through the agreement screen, login
 * validation and offline handling, password reset, and logout. Each test points the app at the
 * replacement LinquetServer, walks screens with LinquetHost.launch and follow, and checks both the
 * dialogs shown and the server's stored users and request counts. The private helpers share one
 * pattern. They remember the latest dialog, press a button, then idle the main looper until a
 * newer dialog that is not a progress dialog appears, and read its message.
 */
package com.melvobex.linquet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.melvobex.linquet.activity.LinquetUser;
import com.melvobex.linquet.activity.ShowAgreenmentActivity;
import com.melvobex.linquet.server.LinquetServer;
import com.melvobex.linquet.service.CoreService;
import com.melvobex.linquet.service.LinquetApiClient;
import com.melvobex.linquet.service.LocationDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void agreementIsShownAndDecliningReturnsToLogin() throws Exception {
		// Called before launch so the server_url setting is already in place when the first screen
		// runs.
		LinquetHost.server();
		Activity login = LinquetHost.launch();
		login.findViewById(R.id.register_button).performClick();
		Activity register = LinquetHost.follow(login);
		// The register screen starts the agreement screen itself once created, so following it
		// again yields the agreement.
		Activity agreement = LinquetHost.follow(register);
		assertTrue(agreement instanceof ShowAgreenmentActivity);
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.agreement_web)).getLastLoadedUrl());

		// Declining sets RESULT_CANCELED, and feeding that result back makes the register screen
		// finish.
		answer(register, agreement, R.id.agreement_decline);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(agreement).getResultCode());
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerShowsTemporaryPasswordAndRefusesKnownEmail() throws Exception {
		LinquetServer server = LinquetHost.server();
		Activity login = LinquetHost.launch();
		login.findViewById(R.id.register_button).performClick();
		Activity register = LinquetHost.follow(login);
		// Accepting hands back a result that keeps the register screen open, as the next assertion
		// checks.
		answer(register, LinquetHost.follow(register), R.id.agreement_accept);
		assertFalse(register.isFinishing());

		((EditText) register.findViewById(R.id.register_email)).setText("reg@example.com");
		((EditText) register.findViewById(R.id.register_name)).setText("Рег Юзер");
		String message = submit(register);
		assertEquals("Рег Юзер", server.fullName("reg@example.com"));
		String password = server.password("reg@example.com");
		assertNotNull(password);
		// The client keeps the password the server issued in CoreService, so it matches the
		// server's record.
		assertEquals(password, CoreService.getTemporaryPassword());
		assertEquals(register.getString(R.string.register_done, password), message);

		// Submitting the same e-mail again is refused, and the message carries the server's result
		// code, here "2".
		assertEquals(register.getString(R.string.register_failed, "2"), submit(register));
	}

	@Test
	public void loginRejectsEmptyOrMalformedInput() throws Exception {
		LinquetServer server = LinquetHost.server();
		// The request count is taken first so the final check shows that none of the three bad
		// inputs reached the server.
		int logins = server.requests("Login");
		Activity login = LinquetHost.launch();
		assertEquals(login.getString(R.string.message_1010), loginMessage(login, "", "secret"));
		assertEquals(login.getString(R.string.message_1011), loginMessage(login, "ann@example.com", ""));
		// "ann@example" is rejected as malformed on the phone, giving message_1009 rather than a
		// server reply.
		assertEquals(login.getString(R.string.message_1009), loginMessage(login, "ann@example", "secret"));
		assertEquals(logins, server.requests("Login"));
	}

	@Test
	public void loginRefusesWrongPasswordThenOpensTagList() throws Exception {
		LinquetServer server = LinquetHost.server();
		String password = registered("log@example.com");
		int logins = server.requests("Login");
		Activity login = LinquetHost.launch();
		// Wi-Fi on but not connected, and no mobile data: the app is offline and sends nothing.
		ConnectivityManager network = login.getSystemService(ConnectivityManager.class);
		// The real mobile network info is kept so it can be restored at the end of the offline
		// step; otherwise the later logins would also be offline.
		NetworkInfo mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The arguments give a mobile network that is DISCONNECTED, subtype 0, available but not
		// connected.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		assertEquals(login.getString(R.string.message_1004), loginMessage(login, "log@example.com", password));
		assertEquals(logins, server.requests("Login"));
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

		// The server refuses the wrong password, and no username is stored, so the app stays
		// logged out.
		assertEquals(login.getString(R.string.message_1003), loginMessage(login, "log@example.com", "wrong"));
		assertNull(LinquetUser.prefs().getString("username", null));

		assertTrue(logIn(login, "log@example.com", password) instanceof LinquetActivity);
		assertEquals("log@example.com", LinquetUser.prefs().getString("username", null));
		assertNotNull(LinquetUser.prefs().getString("accessToken", null));
		// The password is not kept on the phone.
		assertNull(LinquetUser.prefs().getString("password", null));
		// Plus 2 counts the wrong-password and the successful login; the offline attempt sent
		// nothing.
		assertEquals(logins + 2, server.requests("Login"));
	}

	@Test
	public void resetPasswordGivesANewPasswordThatLogsIn() throws Exception {
		LinquetServer server = LinquetHost.server();
		String old = registered("reset@example.com");
		Activity login = LinquetHost.launch();
		((EditText) login.findViewById(R.id.login_email)).setText("reset@example.com");
		// The reset uses the e-mail typed in the field; it shows message_1013 and closes the login
		// screen.
		login.findViewById(R.id.forgot_button).performClick();
		assertEquals(login.getString(R.string.message_1013), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		String password = server.password("reset@example.com");
		// The server issued a new password, so the old one no longer matches.
		assertNotEquals(old, password);

		// A fresh login screen is launched because the previous one finished after the reset.
		assertTrue(logIn(LinquetHost.launch(), "reset@example.com", password) instanceof LinquetActivity);
	}

	@Test
	public void logoutAsksForPasswordThenClearsAccountAndTags() throws Exception {
		LinquetServer server = LinquetHost.server();
		String password = registered("out@example.com");
		LinquetActivity main = (LinquetActivity) logIn(LinquetHost.launch(), "out@example.com", password);
		// The tag is added both to the service and to the list adapter, so the logout must clear
		// both.
		CoreService.addNewTag(main, "00:11:22:33:44:55", "Keys");
		main.adapter.add(CoreService.findTag("00:11:22:33:44:55"));

		int logouts = server.requests("Logout");
		// Menu item 2 opens the logout confirmation; its positive button leads to the password
		// form.
		shadowOf(main).clickMenuItem(2);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) form.findViewById(R.id.PasswordEidtText);
		// Pressing OK with an empty field sets an error on it and leaves the form showing.
		click(form, DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.invaildPassword), field.getError().toString());
		assertTrue(form.isShowing());

		field.setText(password);
		SecurityManager previous = System.getSecurityManager();
		final boolean[] exited = { false };
		// System.exit at the end of logout would end the test JVM. This manager allows every
		// permission but refuses exit, recording that it was attempted.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Polls for up to 10 s, about 200 rounds of 50 ms, until the exit is recorded; the
			// SecurityException thrown from the refused exit surfaces out of idle and is caught
			// below.
			long end = System.currentTimeMillis() + 10000;
			while (!exited[0] && System.currentTimeMillis() < end) {
				try {
					shadowOf(Looper.getMainLooper()).idle();
				} catch (SecurityException e) {
					// System.exit(0) at the end of LogoutTask.
				}
				Thread.sleep(50);
			}
		} finally {
			// Restored in finally so the refusing manager never outlives this test, even when it
			// fails.
			System.setSecurityManager(previous);
		}
		assertTrue(exited[0]);
		// Exactly one Logout request reached the server. Afterwards the stored account, the stored
		// tags and the in-memory tag are all gone.
		assertEquals(logouts + 1, server.requests("Logout"));
		assertNull(LinquetUser.prefs().getString("username", null));
		assertNull(LinquetUser.prefs().getString("password", null));
		assertTrue(LocationDataStore.getAllTags(main).isEmpty());
		assertNull(CoreService.findTag("00:11:22:33:44:55"));
		assertTrue(main.isFinishing());
	}

	/** Presses a button of the agreement and hands its result to the register screen. */
	private static void answer(Activity register, Activity agreement, int button) {
		agreement.findViewById(button).performClick();
		shadowOf(register).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(),
				shadowOf(agreement).getResultIntent());
	}

	/** Sends the register form and returns the message of the dialog that tells the outcome. */
	private static String submit(Activity register) throws Exception {
		// The current dialog is remembered so one left over from an earlier step is not taken as
		// the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		register.findViewById(R.id.register_submit).performClick();
		return nextMessage(before);
	}

	/** Registers the e-mail on the replacement server and returns its temporary password. */
	private static String registered(String email) throws Exception {
		// "0" is the client's success result; the name is set to the e-mail itself.
		assertEquals("0", new LinquetApiClient(RuntimeEnvironment.getApplication()).register(email, email, "", null));
		return LinquetHost.server().password(email);
	}

	/** Types into the login screen, presses Login and returns the message of the dialog it shows. */
	private static String loginMessage(Activity login, String email, String password) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		type(login, email, password);
		return nextMessage(before);
	}

	/** Waits for a dialog other than the given one and the progress dialog, and returns its message. */
	private static String nextMessage(final AlertDialog before) throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so the progress shown while a request runs
		// would otherwise count as the answer.
		assertTrue(LinquetHost.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Logs in through the login screen and returns the screen it opens. */
	private static Activity logIn(final Activity login, String email, String password) throws Exception {
		type(login, email, password);
		// peek leaves the started intent in place for follow, which consumes it with
		// getNextStartedActivity.
		assertTrue(LinquetHost.waitFor(10000, () -> shadowOf(login).peekNextStartedActivity() != null));
		return LinquetHost.follow(login);
	}

	private static void type(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted, such as showing the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
