/*
 * Covers the member account screens. The first test registers a member, fails a login with a wrong
 * password, then logs in; it checks that the registration and login records agree and that a store
 * account was set up with the registered password. The second test shows that the reset screen
 * reports unknown addresses in its error line, and sends mail for known ones while hiding that
 * line.
 */
package jp.co.gartavia.comic.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.AccountActivity;
import jp.co.gartavia.comic.activities.DokuhaLoginActivity;
import jp.co.gartavia.comic.activities.PasswordResetActivity;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;

/** Register a member account, log in on the login screen (a wrong password first), reset a password. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountTest extends MiscTestBase {

	@Test
	public void registerThenLogIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// setup() resumes the activity so its form fields can be filled before the send button is
		// clicked.
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((EditText) account.findViewById(R.id.edit_text_create_address)).setText("reader@mail.example");
		((EditText) account.findViewById(R.id.edit_text_create_password)).setText("secret1");
		((EditText) account.findViewById(R.id.edit_text_create_password_onemore)).setText("secret1");
		((RadioGroup) account.findViewById(R.id.text_create_sex_button)).check(R.id.radio_create_sex_female);
		((Spinner) account.findViewById(R.id.text_create_generation_button)).setSelection(2);
		account.findViewById(R.id.create_send).performClick();
		// Registration ends asynchronously; the test polls ExDokuhaUser.isLoggedIn until the
		// member is stored.
		assertTrue(idleUntil(() -> ExDokuhaUser.isLoggedIn(app)));
		assertEquals("登録しました", ShadowToast.getTextOfLatestToast());
		// Registration also leaves a store account whose id starts with SA, saved with the
		// registration password.
		assertTrue(StoreUser.load(app).accountId.startsWith("SA"));
		assertEquals("the registered password, not the login field's", "secret1", StoreUser.load(app).password);

		Activity login = Robolectric.buildActivity(DokuhaLoginActivity.class).setup().get();
		TextView error = login.findViewById(R.id.text_login_error_description);
		((EditText) login.findViewById(R.id.edit_text_login_address)).setText("reader@mail.example");
		((EditText) login.findViewById(R.id.edit_text_login_password)).setText("wrong!");
		login.findViewById(R.id.login_send).performClick();
		// A rejected login both shows the error line and posts a toast; the wait is on the error
		// line, and the toast is read afterwards.
		assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
		assertEquals("ログインに失敗しました", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.edit_text_login_password)).setText("secret1");
		login.findViewById(R.id.login_send).performClick();
		// A successful login finishes the screen with RESULT_OK, which the wait on isFinishing and
		// the result code check confirm.
		assertTrue(idleUntil(login::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(DokuhaUser.isLoggedIn(app));
		// After login both member models must hold the same id, the one created at registration.
		assertEquals(ExDokuhaUser.load(app).id, DokuhaUser.load(app).id);
	}

	@Test
	public void passwordResetMailForKnownAddressOnly() throws Exception {
		// The known address is created on the server directly, so whether an address is known
		// depends only on the server.
		call("https://api.comic-service.example/dokuha-users/create", "mail_address=known%40mail.example&password=secret1");
		Activity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
		EditText address = reset.findViewById(R.id.edit_text_reset_address);
		TextView error = reset.findViewById(R.id.text_reset_error_description);

		address.setText("unknown@mail.example");
		reset.findViewById(R.id.reset_send).performClick();
		assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
		// The error line shows the ex_password_error_not_found text for an address the server does
		// not know.
		assertEquals(reset.getString(R.string.ex_password_error_not_found), error.getText().toString());

		address.setText("known@mail.example");
		reset.findViewById(R.id.reset_send).performClick();
		assertTrue(idleUntil(() -> "メールを送信しました".equals(ShadowToast.getTextOfLatestToast())));
		// A successful send hides the error line left over from the first attempt.
		assertEquals(View.GONE, error.getVisibility());
	}
}
