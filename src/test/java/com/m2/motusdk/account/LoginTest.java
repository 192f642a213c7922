/*
 * Drives the login flows from M2SDK.login, switchAccount and logout through the screens they
 * start, using the initialised SDK from AccountTestBase. Most tests follow the started activity
 * with next, type into it and tap it, then use gameResult to wait for it to finish and pass its
 * result to M2SDK.onActivityResult. They end by reading the JSON the SDK gave the callback through
 * answer, which returns only the last recorded call of that name. serverConfig and StubServer
 * steer the server's behaviour, and signIn seeds accounts and sessions before a test's own steps.
 */
package com.m2.motusdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2SDK;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.ConfirmDialog;
import com.m2.motusdk.core.ui.M2WebViewActivity;
import com.m2.motusdk.utils.CountdownHelper;
import com.m2.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;


/** Issue 4: login, registration, guest, switch and logout through api.M2SDK and the screens. */
public class LoginTest extends AccountTestBase {

    private M2LoginActivity openLogin() {
        M2SDK.login("{}");
        // With no saved session, login starts a screen for result under request 1029; peek leaves
        // the intent queued so that next can take it and build the screen.
        assertEquals(1029, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        return next(M2LoginActivity.class);
    }

    private void accountTab(Activity login) {
        ((TabLayout) login.findViewById(R.id.tablayout_login)).getTabAt(0).select();
        // Idling lets the tab switch settle before the tests look up that tab's input fields.
        idle();
    }

    @Test
    public void savedTokenAnswersAtOnce() throws Exception {
        signIn("alice", "secret1");
        // Clearing drops the answers recorded by init and signIn, so answer sees only what this
        // login produces.
        calls.clear();
        M2SDK.login("{}");
        JSONObject login = answer("onLoginRespone");
        assertEquals("0", login.getString("result"));
        assertEquals(LoginManager2.getInstance().getAccountId(), login.getString("account"));
        // A saved token makes login answer at once, with no await needed and no screen started.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void autoGuestCreatesGuestAccount() throws Exception {
        // With autologin switched on, login creates a guest account without any screen being
        // tapped; storage permission is granted before every guest login in these tests.
        serverConfig("autologin", "1");
        grantStorage();
        M2SDK.login("{}");
        await(() -> last("onLoginRespone") != null);
        assertEquals(3, answer("onLoginRespone").getInt("way"));
        assertFalse(LoginManager2.getInstance().getGuestAccountId().isEmpty());
    }

    @Test
    public void backingOutAnswersResultOne() throws Exception {
        M2LoginActivity login = openLogin();
        tap(login, R.id.btn_close);
        // Closing the screen finishes it, and once its result is forwarded under 1029 the SDK
        // answers result "1".
        gameResult(1029, login);
        assertEquals("1", answer("onLoginRespone").getString("result"));
    }

    @Test
    public void accountTabChecksFieldsAndLogsIn() throws Exception {
        signIn("bobby", "secret1");
        // Logging out keeps the account on the server but drops the session, so login opens the
        // screen instead of answering from a token.
        M2SDK.logout("");
        M2LoginActivity login = openLogin();
        accountTab(login);
        // The checks run in order: both fields empty gives emptyAccount, a name alone gives
        // emptyPwd, a wrong password gives error_1002 and leaves the screen open, and the right
        // password finishes it.
        type(login, R.id.input_account_user, "");
        type(login, R.id.input_account_password, "");
        tap(login, R.id.login);
        awaitToast(R.string.emptyAccount);
        type(login, R.id.input_account_user, "bobby");
        tap(login, R.id.login);
        awaitToast(R.string.emptyPwd);
        type(login, R.id.input_account_password, "wrong1");
        tap(login, R.id.login);
        awaitToast(R.string.error_1002);
        assertFalse(login.isFinishing());
        type(login, R.id.input_account_password, "secret1");
        tap(login, R.id.login);
        gameResult(1029, login);
        JSONObject answer = answer("onLoginRespone");
        assertEquals("0", answer.getString("result"));
        assertEquals("bobby", answer.getString("nickName"));
    }

    @Test
    public void phoneTabSendsCodeAndLogsIn() throws Exception {
        M2LoginActivity login = openLogin();
        tap(login, R.id.btn_phone_code);
        // Asking for a code with no phone number typed is refused with errorPhone.
        awaitToast(R.string.errorPhone);
        type(login, R.id.input_phone_number, "13800000001");
        tap(login, R.id.btn_phone_code);
        awaitToast(R.string.tip_send_code_success);
        TextView codeButton = login.findViewById(R.id.btn_phone_code);
        // After the code is sent, the button is disabled and shows countdown text instead of the
        // action_get_code label.
        assertFalse(codeButton.isEnabled());
        assertNotEquals(host.getString(R.string.action_get_code), codeButton.getText().toString());
        // the countdown keeps no screen alive
        Object timer = ReflectionHelpers.getField(CountdownHelper.getInstance(), "codeTimer");
        for (Field field : timer.getClass().getDeclaredFields()) {
            assertFalse(Activity.class.isAssignableFrom(field.getType()));
        }
        // A code that does not match is rejected with error_1007 before the valid code from
        // StubServer.codeFor is tried.
        type(login, R.id.input_sms_code, "000000x");
        tap(login, R.id.btn_phone_login);
        awaitToast(R.string.error_1007);
        type(login, R.id.input_sms_code, StubServer.codeFor("13800000001", 1));
        tap(login, R.id.btn_phone_login);
        gameResult(1029, login);
        // A phone login answers way 2 and leaves the phone number stored in LoginManager2.
        assertEquals(2, answer("onLoginRespone").getInt("way"));
        assertEquals("13800000001", LoginManager2.getInstance().getPhone());
    }

    @Test
    public void registerChecksFieldsThenLogsIn() throws Exception {
        M2LoginActivity login = openLogin();
        accountTab(login);
        tap(login, R.id.text_register);
        M2RegisterActivity register = next(M2RegisterActivity.class);
        // The registration checks run in order: an empty form gives emptyAccount, the
        // two-character name "ab" gives prompt_register_user, and a password containing % gives
        // error_wrong_pass.
        tap(register, R.id.btn_register);
        awaitToast(R.string.emptyAccount);
        type(register, R.id.input_account_user, "ab");
        tap(register, R.id.btn_register);
        awaitToast(R.string.prompt_register_user);
        type(register, R.id.input_account_user, "carol");
        type(register, R.id.input_account_password, "a%bc");
        tap(register, R.id.btn_register);
        awaitToast(R.string.error_wrong_pass);
        type(register, R.id.input_account_password, "secret1");
        tap(register, R.id.btn_register);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button closes the registration screen with its result, and returnTo passes
        // that result to the login screen, which signs the new account in and shows
        // tip_login_success.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        returnTo(login, register);
        awaitToast(R.string.tip_login_success);
        gameResult(1029, login);
        assertEquals("carol", answer("onLoginRespone").getString("nickName"));
    }

    @Test
    public void tabsOffInTheConfigLeaveTheScreensOpen() {
        // These switches are static fields on M2SdkCore, so the screens built afterwards read
        // them; with every tab switched off, both screens still open and show zero tabs.
        M2SdkCore.openM2Account = false;
        M2SdkCore.openPhone = false;
        M2LoginActivity login = Robolectric.buildActivity(M2LoginActivity.class).setup().get();
        assertEquals(0, ((TabLayout) login.findViewById(R.id.tablayout_login)).getTabCount());
        M2SdkCore.openBindPhone = false;
        Intent intent = new Intent(host, M2BindActivity.class).putExtra("way", "phone").putExtra("hasBindAccount", true);
        M2BindActivity bind = Robolectric.buildActivity(M2BindActivity.class, intent).setup().get();
        assertEquals(0, ((TabLayout) bind.findViewById(R.id.tablayout_login)).getTabCount());
        assertTrue(bind.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof FragmentAccount);
    }

    @Test
    public void guestButtonLogsInAsGuest() throws Exception {
        grantStorage();
        M2LoginActivity login = openLogin();
        // The guest button signs in as a guest, and the answer carries way 3, as in the other
        // guest tests here.
        tap(login, R.id.btn_yk_login);
        gameResult(1029, login);
        assertEquals(3, answer("onLoginRespone").getInt("way"));
    }

    @Test
    public void agreementTickGuardsLoginAndLinksOpenPages() throws Exception {
        signIn("dave1", "secret1");
        M2SDK.logout("");
        // With realname switched on, a login tapped before cb_agree is ticked is refused with
        // tip_check_agree.
        serverConfig("realname", "1");
        M2LoginActivity login = openLogin();
        accountTab(login);
        tap(login, R.id.login);
        awaitToast(R.string.tip_check_agree);
        TextView agree = login.findViewById(R.id.txt_agree);
        Spanned text = (Spanned) agree.getText();
        // The first clickable span of the agreement text starts M2WebViewActivity, and
        // getNextStartedActivity takes that intent off the queue so a later next call does not see
        // it.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agree);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(M2WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/agreement/"));
        tap(login, R.id.cb_agree);
        tap(login, R.id.login);
        gameResult(1029, login);
        assertEquals("0", answer("onLoginRespone").getString("result"));
    }

    @Test
    public void thirdPartyOnlyScreenLogsInGuest() throws Exception {
        // With this loginlist, login starts M2ThirdLoginActivity instead of the usual login
        // screen, and the guest button on it still signs in a guest.
        serverConfig("loginlist", "[0,12]");
        grantStorage();
        M2SDK.login("{}");
        M2ThirdLoginActivity third = next(M2ThirdLoginActivity.class);
        assertEquals(View.VISIBLE, third.findViewById(R.id.btn_fb_login).getVisibility());
        tap(third, R.id.btn_yk_login);
        gameResult(1029, third);
        assertEquals(3, answer("onLoginRespone").getInt("way"));
    }

    @Test
    public void switchAccountAnswersTheOtherAccount() throws Exception {
        signIn("erin1", "secret1");
        signIn("frank", "secret1");
        M2SDK.switchAccount("");
        // Switching uses request code 1031, the screen shows btn_back, and the result forwarded
        // under 1031 is answered through onSwitchRespone with the chosen account.
        assertEquals(1031, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        M2LoginActivity login = next(M2LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_back).getVisibility());
        accountTab(login);
        type(login, R.id.input_account_user, "erin1");
        type(login, R.id.input_account_password, "secret1");
        tap(login, R.id.login);
        gameResult(1031, login);
        assertEquals("erin1", answer("onSwitchRespone").getString("nickName"));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        signIn("gina1", "secret1");
        M2SDK.logout("");
        // Logout answers at once with result "0" and empties the token, and openLogin then asserts
        // that login starts the screen again.
        assertEquals("0", answer("onLogoutRespone").getString("result"));
        assertEquals("", LoginManager2.getInstance().getToken());
        openLogin();
    }

    @Test
    public void deletedGuestIsRestoredWithinThePeriod() throws Exception {
        grantStorage();
        M2LoginActivity login = openLogin();
        tap(login, R.id.btn_yk_login);
        gameResult(1029, login);
        String guest = LoginManager2.getInstance().getAccountId();
        final boolean[] deleted = {false};
        // Empty arguments delete the current guest, yet LoginManager2 still keeps its id as the
        // saved guest account.
        LoginManager2.getInstance().deleteAccount(host, "", "", callback(() -> deleted[0] = true));
        await(() -> deleted[0]);
        assertEquals(guest, LoginManager2.getInstance().getGuestAccountId());

        login = openLogin();
        tap(login, R.id.btn_yk_login);
        // A second guest login meets the deleted guest and shows a ConfirmDialog first; confirming
        // it restores the same account id.
        ConfirmDialog restore = (ConfirmDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = restore.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick(); // the positive button
        gameResult(1029, login);
        assertEquals(guest, answer("onLoginRespone").getString("account"));
    }
}
