/*
 * Drives the user centre, binding, password, real-name and account-deletion screens through the
 * M2SDK entry points and LoginManager2. Each test checks the toast a form shows for bad or missing
 * input, then the answer the game callback receives once the step succeeds. Most tests sign in or
 * log in as a guest first, because these screens read the current account from LoginManager2. The
 * private helpers do network steps without any screen, and each blocks on a one-element flag array
 * that its callback sets. Verification codes come from StubServer.codeFor, keyed by the phone or
 * email and a number that differs per flow: 1 for a phone bind, 7 for an email bind, and 5 and 8
 * for the phone and email password resets.
 */
package com.m2.motusdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.m2.motusdk.R;
import com.m2.motusdk.api.M2SDK;
import com.m2.motusdk.core.ui.M2RegionSelActivity;
import com.m2.motusdk.core.ui.M2WebViewActivity;
import com.m2.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the user centre, binding, passwords, real name, play limit and account deletion. */
public class UserCentreTest extends AccountTestBase {
    /**
     * Identity number given to the real-name forms in the strict real-name test and in the
     * deletion chain, where both flows are expected to go through; the minor test uses a different
     * number.
     */
    private static final String ADULT_CARD = "110101199001011234";

    /**
     * Opens the user centre through the public entry point, the way a game does, and returns the
     * M2AccountInfoActivity that the call is expected to start.
     */
    private M2AccountInfoActivity openUserCentre() {
        M2SDK.accountInfo();
        return next(M2AccountInfoActivity.class);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The flag is an array because a lambda may only capture effectively final locals, yet it
     * still has to set the flag.
     */
    private void guest() {
        final boolean[] done = {false};
        LoginManager2.getInstance().loginGuest(host, callback(() -> done[0] = true));
        await(() -> done[0]);
    }

    /** Binds a phone to the signed-in account without the screens. */
    private void bindPhone(String phone) {
        final boolean[] done = {false};
        // The bind runs only inside the code request's callback, so the code exists before it is
        // used; the same number 1 goes to both requestVerifyCode and StubServer.codeFor.
        LoginManager2.getInstance().requestVerifyCode(host, phone, "", "CN", 1, callback(() ->
                LoginManager2.getInstance().bindAccount(host, phone, StubServer.codeFor(phone, 1), 2, 1, "", new AccountCallback() {
                    // Only success sets the flag, so after a failed bind the await condition stays
                    // false.
                    public void onSuccess() {
                        done[0] = true;
                    }

                    public void onFail() {
                    }

                    public void onBindSuccess() {
                    }
                })));
        await(() -> done[0]);
    }

    @Test
    public void userCentreShowsBindingsAndBindInfo() throws Exception {
        signIn("henry", "secret1");
        M2AccountInfoActivity info = openUserCentre();
        assertEquals("henry", text(info, R.id.txt_bound_account));
        assertEquals(host.getString(R.string.prompt_to_bind), text(info, R.id.txt_bound_phone));
        assertEquals(host.getString(R.string.prompt_is_not_real_name), text(info, R.id.txt_is_real_name));
        // The array starts as null, so await can tell when the callback has filled it.
        final String[] bindInfo = {null};
        M2SDK.getBindInfo(r -> bindInfo[0] = r);
        await(() -> bindInfo[0] != null);
        assertEquals("henry", new JSONObject(bindInfo[0]).getString("acc"));
    }

    @Test
    public void bindAccountReloadsUserCentreAndTellsTheGame() throws Exception {
        // A guest has no named account, so tapping the account row opens M2BindActivity; an empty
        // submit must first give the emptyAccount toast.
        guest();
        M2AccountInfoActivity info = openUserCentre();
        tap(info, R.id.txt_bound_account);
        M2BindActivity bind = next(M2BindActivity.class);
        tap(bind, R.id.login);
        awaitToast(R.string.emptyAccount);
        type(bind, R.id.input_account_user, "ivan1");
        type(bind, R.id.input_account_password, "secret1");
        tap(bind, R.id.login);
        await(bind::isFinishing);
        // The game hears of the bind through onBindRespone, and its accid must equal the account
        // id LoginManager2 holds afterwards.
        assertEquals(LoginManager2.getInstance().getAccountId(), answer("onBindRespone").getString("accid"));
        returnTo(info, bind);
        // The user centre must reload after the bind screen closes; await polls until the row
        // shows the new name.
        await(() -> "ivan1".equals(text(info, R.id.txt_bound_account)));
        // Once the account is bound, the bindAccount entry point opens the user centre instead of
        // a bind screen.
        M2SDK.bindAccount();
        next(M2AccountInfoActivity.class);
    }

    @Test
    public void bindPhoneOnTheBindScreen() throws Exception {
        guest();
        M2SDK.bindPhone();
        M2BindActivity bind = next(M2BindActivity.class);
        // Checks run in order: no phone gives errorPhone, a phone plus the code button gives the
        // sent toast, and confirming with no code gives emptyCode.
        tap(bind, R.id.btn_phone_login);
        awaitToast(R.string.errorPhone);
        type(bind, R.id.input_phone_number, "13800000002");
        tap(bind, R.id.btn_phone_code);
        awaitToast(R.string.tip_send_code_success);
        tap(bind, R.id.btn_phone_login);
        awaitToast(R.string.emptyCode);
        type(bind, R.id.input_sms_code, StubServer.codeFor("13800000002", 1));
        tap(bind, R.id.btn_phone_login);
        await(bind::isFinishing);
        // way is 2, the same value bindPhone passes to bindAccount, and the phone then appears in
        // LoginManager2.
        assertEquals(2, answer("onBindRespone").getInt("way"));
        assertEquals("13800000002", LoginManager2.getInstance().getPhone());
    }

    @Test
    public void bindingAnotherAccountsPhoneWaitsForTheGame() throws Exception {
        signIn("judy1", "secret1");
        bindPhone("13800000003");
        // The owner's id is kept before logout so it can be compared with the account the guest
        // ends up on.
        String owner = LoginManager2.getInstance().getAccountId();
        M2SDK.logout("");
        guest();
        M2SDK.bindPhone();
        M2BindActivity bind = next(M2BindActivity.class);
        type(bind, R.id.input_phone_number, "13800000003");
        tap(bind, R.id.btn_phone_code);
        awaitToast(R.string.tip_send_code_success);
        type(bind, R.id.input_sms_code, StubServer.codeFor("13800000003", 1));
        tap(bind, R.id.btn_phone_login);
        await(bind::isFinishing);
        assertTrue(shadowOf(bind).getResultIntent().getBooleanExtra("needClose", false));
        assertEquals(owner, answer("onBindRespone").getString("bindaccid"));
        // The guest token is captured so the switch can be seen by the token changing.
        String guestToken = LoginManager2.getInstance().getToken();
        // Replying ret 0 to the held bind request makes LoginManager2 move to the phone's owner
        // and clear the guest account id.
        bindAnswer.onResult("{\"ret\":0}");
        await(() -> !guestToken.equals(LoginManager2.getInstance().getToken()));
        assertEquals(owner, LoginManager2.getInstance().getAccountId());
        assertEquals("", LoginManager2.getInstance().getGuestAccountId());
    }

    @Test
    public void bindEmailFromUserCentre() throws Exception {
        signIn("kevin", "secret1");
        M2AccountInfoActivity info = openUserCentre();
        tap(info, R.id.txt_bound_email);
        M2AccountSafeActivity safe = next(M2AccountSafeActivity.class);
        tap(safe, R.id.btn_phone_code);
        awaitToast(R.string.emptyEmail);
        type(safe, R.id.input_email, "kevin@example.com");
        tap(safe, R.id.btn_phone_code);
        awaitToast(R.string.tip_send_code_success);
        tap(safe, R.id.btn_confirm);
        awaitToast(R.string.emptyPwd);
        type(safe, R.id.input_account_password, "secret1");
        type(safe, R.id.input_sms_code, StubServer.codeFor("kevin@example.com", 7));
        tap(safe, R.id.btn_confirm);
        await(safe::isFinishing);
        returnTo(info, safe);
        // Success shows when the email row no longer reads as the bind prompt, and the row is then
        // disabled.
        await(() -> !host.getString(R.string.prompt_to_bind).equals(text(info, R.id.txt_bound_email)));
        assertFalse(info.findViewById(R.id.txt_bound_email).isEnabled());
    }

    @Test
    public void modifyPasswordChecksAndTellsTheGame() throws Exception {
        signIn("laura", "secret1");
        M2AccountInfoActivity info = openUserCentre();
        tap(info, R.id.txt_modify_pwd);
        M2ModifyPwdActivity modify = next(M2ModifyPwdActivity.class);
        tap(modify, R.id.btn_confirm);
        awaitToast(R.string.emptyPwd);
        type(modify, R.id.input_account_password, "secret1");
        type(modify, R.id.input_account_password2, "secret1");
        tap(modify, R.id.btn_confirm);
        awaitToast(R.string.error_new_pwd_equals_old);
        type(modify, R.id.input_account_password, "wrong11");
        type(modify, R.id.input_account_password2, "secret2");
        tap(modify, R.id.btn_confirm);
        awaitToast(R.string.error_1002);
        // Only the first field is retyped, so the second still holds secret2 from the try before.
        type(modify, R.id.input_account_password, "secret1");
        tap(modify, R.id.btn_confirm);
        await(() -> last("onPwdChangeRespone") != null);
        // The pwd field the game receives carries the current token, not the password.
        assertEquals(LoginManager2.getInstance().getToken(), answer("onPwdChangeRespone").getString("pwd"));
        // the new password is not kept in plain text
        assertEquals("", LoginManager2.getInstance().getPassword());
    }

    @Test
    public void forgotPasswordByPhoneWithRegionPicker() throws Exception {
        signIn("mona1", "secret1");
        bindPhone("13800000004");
        M2SDK.logout("");
        M2SDK.login("{}");
        M2LoginActivity login = next(M2LoginActivity.class);
        tap(login, R.id.text_forget_pwd);
        M2ForgetPassAccountActivity account = next(M2ForgetPassAccountActivity.class);
        assertEquals("mona1", text(account, R.id.input_account_user));
        tap(account, R.id.btn_find_password);
        M2ForgetPassActivity forget = next(M2ForgetPassActivity.class);
        tap(forget, R.id.txt_region);
        M2RegionSelActivity region = next(M2RegionSelActivity.class);
        ((ListView) region.findViewById(R.id.list_region)).performItemClick(null, 0, 0);
        returnTo(forget, region);
        assertTrue(text(forget, R.id.txt_region).contains("(+86)"));
        // A phone that is not the one bound to the account gives mismatch_phone before any code is
        // sent.
        type(forget, R.id.input_phone_number, "13900000000");
        tap(forget, R.id.btn_phone_code);
        awaitToast(R.string.mismatch_phone);
        type(forget, R.id.input_phone_number, "13800000004");
        tap(forget, R.id.btn_phone_code);
        awaitToast(R.string.tip_send_code_success);
        type(forget, R.id.input_sms_code, StubServer.codeFor("13800000004", 5));
        type(forget, R.id.input_new_password, "newpass1");
        tap(forget, R.id.btn_confirm);
        awaitToast(R.string.tip_modify_pwd_success);
        // The new password is not kept after the reset; the login screen opens, and signInAgain
        // proves the new password works.
        assertEquals("", LoginManager2.getInstance().getPassword());
        next(M2LoginActivity.class);
        signInAgain("mona1", "newpass1");
    }

    @Test
    public void forgotPasswordByEmail() throws Exception {
        signIn("nina1", "secret1");
        final boolean[] bound = {false};
        // Binds the email without screens, with the bind nested in the code request's callback so
        // the code exists first.
        LoginManager2.getInstance().requestVerifyCode(host, "", "nina@example.com", "", 7, callback(() ->
                LoginManager2.getInstance().bindEmail(host, "nina1", "secret1", "nina@example.com",
                        StubServer.codeFor("nina@example.com", 7), callback(() -> bound[0] = true))));
        await(() -> bound[0]);
        // This screen is built directly, not reached from the login screen, and no account is
        // typed, so the find button uses the value already in the field.
        M2ForgetPassAccountActivity account = Robolectric.buildActivity(M2ForgetPassAccountActivity.class).setup().get();
        tap(account, R.id.btn_find_password);
        M2ForgetPassActivity forget = next(M2ForgetPassActivity.class);
        type(forget, R.id.input_email, "other@example.com");
        tap(forget, R.id.btn_sms_code);
        awaitToast(R.string.mismatch_email);
        type(forget, R.id.input_email, "nina@example.com");
        tap(forget, R.id.btn_sms_code);
        awaitToast(R.string.tip_send_code_success);
        tap(forget, R.id.btn_confirm);
        awaitToast(R.string.emptyCode);
        // The reset code uses 8, not the 7 used when the email was bound.
        type(forget, R.id.input_sms_code, StubServer.codeFor("nina@example.com", 8));
        type(forget, R.id.input_new_password, "newpass2");
        tap(forget, R.id.btn_confirm);
        awaitToast(R.string.tip_modify_pwd_success);
        assertEquals("", LoginManager2.getInstance().getPassword());
        signInAgain("nina1", "newpass2");
    }

    @Test
    public void forgotPasswordWithNothingBoundOffersCustomerService() throws Exception {
        signIn("oscar", "secret1");
        M2ForgetPassAccountActivity account = Robolectric.buildActivity(M2ForgetPassAccountActivity.class).setup().get();
        // The field is cleared first so the emptyAccount check runs before any lookup.
        type(account, R.id.input_account_user, "");
        tap(account, R.id.btn_find_password);
        awaitToast(R.string.emptyAccount);
        type(account, R.id.input_account_user, "oscar");
        tap(account, R.id.btn_find_password);
        // With no phone or email bound, the find step leads to M2ForgetPassNoBindActivity, whose
        // text names the account.
        M2ForgetPassNoBindActivity noBind = next(M2ForgetPassNoBindActivity.class);
        assertTrue(text(noBind, R.id.txt_to_find_customer).contains("oscar"));
        assertEquals(View.VISIBLE, noBind.findViewById(R.id.btn_goto_customer).getVisibility());
        tap(noBind, R.id.btn_goto_customer);
        // The customer-service page is started from host, so its intent is read from host's
        // shadow; the url must point at the feedback path.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(M2WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/feedback/"));
    }

    @Test
    public void strictRealNameKeepsThePlayerAndReportsPlayTime() throws Exception {
        // With realname set to 2, Back is handled by onKeyDown without closing the screen and an
        // alert is shown instead, so the player cannot skip the form.
        serverConfig("realname", "2");
        signIn("peter", "secret1");
        LoginManager2.getInstance().checkRealNameOnLaunch();
        M2RealNameActivity realName = next(M2RealNameActivity.class);
        realName.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(realName.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirm checks the name first, then the identity number.
        tap(realName, R.id.btn_confirm);
        awaitToast(R.string.error_empty_name);
        type(realName, R.id.input_name, "Peter Pan");
        tap(realName, R.id.btn_confirm);
        awaitToast(R.string.error_empty_id_card_number);
        type(realName, R.id.input_id_card_number, ADULT_CARD);
        tap(realName, R.id.btn_confirm);
        await(realName::isFinishing);
        // After the real name is accepted, a play-time report reaches the loginout path, and the
        // screen finishes with RESULT_OK.
        await(() -> StubServer.requests.contains("/behavior/collection/loginout"));
        assertEquals(Activity.RESULT_OK, shadowOf(realName).getResultCode());
    }

    @Test
    public void minorOutsideAllowedHoursIsLoggedOut() throws Exception {
        // Start and end hours are both 0, and the test expects the current time to fall outside
        // the allowed hours.
        StubServer.gameConfig.put("minor_start_hour", "0");
        serverConfig("minor_end_hour", "0");
        serverConfig("realname", "1");
        signIn("quinn", "secret1");
        LoginManager2.getInstance().checkRealNameOnLaunch();
        M2RealNameActivity realName = next(M2RealNameActivity.class);
        type(realName, R.id.input_name, "Quinn");
        // Unlike ADULT_CARD, this number is expected to be read as a minor's.
        type(realName, R.id.input_id_card_number, "110101201501011234");
        tap(realName, R.id.btn_confirm);
        // Three things together show that the minor was signed out: the logout answer, the
        // mt_limit_time toast and an emptied token.
        await(() -> last("onLogoutRespone") != null);
        assertTrue(ShadowToast.showedToast(host.getString(R.string.mt_limit_time)));
        assertEquals("", LoginManager2.getInstance().getToken());
    }

    @Test
    public void accountDeletionChain() throws Exception {
        // The deletion chain runs from agreement to real name to confirm to success; the game must
        // get onAccountDel and a logout answer with result 0.
        signIn("rita1", "secret1");
        M2SDK.accountDelete();
        M2AccDelAgreementActivity agreement = next(M2AccDelAgreementActivity.class);
        tap(agreement, R.id.txt_terms);
        // The terms link opens a web view on the DELTerms path, and the agreement screen still
        // accepts Next afterwards.
        assertTrue(next(M2WebViewActivity.class).getIntent().getStringExtra("url").contains("/DELTerms/"));
        tap(agreement, R.id.btn_next);
        M2AccDelRealNameActivity realName = next(M2AccDelRealNameActivity.class);
        // Submit checks the name before the identity number, as the launch real-name form does.
        tap(realName, R.id.btn_submit);
        awaitToast(R.string.error_empty_name);
        type(realName, R.id.input_name, "Rita");
        tap(realName, R.id.btn_submit);
        awaitToast(R.string.error_empty_id_card_number);
        type(realName, R.id.input_id_card_number, ADULT_CARD);
        tap(realName, R.id.btn_submit);
        M2AccDelConfirmActivity confirm = next(M2AccDelConfirmActivity.class);
        tap(confirm, R.id.btn_confirm);
        await(confirm::isFinishing);
        next(M2AccDelSuccessActivity.class);
        assertNotNull(answer("onAccountDel"));
        assertEquals("0", answer("onLogoutRespone").getString("result"));
    }

    /**
     * Logs in by name and password through LoginManager2 with the numbers 1 and 8 and an empty
     * string, then blocks until the callback fires.
     */
    private void signInAgain(String name, String pwd) {
        final boolean[] done = {false};
        LoginManager2.getInstance().loginAccount(host, name, pwd, 1, 8, "", callback(() -> done[0] = true));
        await(() -> done[0]);
    }
}
