/*
 * Opens M2LoginActivity, M2BindActivity, M2RegisterActivity and M2AccountInfo directly with
 * Robolectric, rather than through M2SDK calls, on top of the SDK that AccountTestBase
 * initialises. Each test taps the screen's views and then checks a toast, the hosted fragment, the
 * activity result or the callback text recorded in calls. The bind tests call signIn first so that
 * an account session exists before the bind button is tapped.
 */
package com.m2.motusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.m2.motusdk.account.AccountTestBase;
import com.m2.motusdk.account.FragmentAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens of the older SDK version open with their layouts and work through the live classes.
 */
public class OldScreensTest extends AccountTestBase {

    @Test
    public void loginTabWithEmptyFieldsShowsTheLiveTip() {
        M2LoginActivity login = Robolectric.buildActivity(M2LoginActivity.class).setup().get();
        // getActivity must hand back the instance that was just built, so a screen created
        // directly is reachable through the static getter.
        assertSame(login, M2LoginActivity.getActivity());
        tap(login, R.id.login);
        // Both inputs are left untouched, so the first field check fails; awaitToast runs the main
        // looper until the latest toast text equals emptyAccount.
        awaitToast(R.string.emptyAccount);
    }

    @Test
    public void bindScreenOpensTheAccountFragmentInBindMode() {
        M2BindActivity bind = Robolectric.buildActivity(M2BindActivity.class).setup().get();
        // The bind screen hosts FragmentAccount in layout_container, and its login button carries
        // the bind string instead of the login label.
        assertTrue(bind.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof FragmentAccount);
        assertEquals(bind.getString(R.string.bind), ((Button) bind.findViewById(R.id.login)).getText().toString());
        // a Google bind with no account screen open to refresh
        signIn("dan01", "secret1");
        tap(bind, R.id.btn_gp_login);
        // The bind answer comes back from a background request, so await runs the main looper
        // until onBindRespone has been recorded.
        await(() -> last("onBindRespone") != null);
        assertTrue(last("onBindRespone").contains("\"way\":4"));
    }

    @Test
    public void registerCreatesTheAccountOnTheServerAndReturnsIt() {
        M2RegisterActivity register = Robolectric.buildActivity(M2RegisterActivity.class).setup().get();
        type(register, R.id.input_account_user, "olduser");
        type(register, R.id.input_account_password, "secret1");
        type(register, R.id.input_account_password_2, "secret1");
        tap(register, R.id.btn_register);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Pressing the dialog's negative button lets the screen finish with its result, and idle
        // runs the work that the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("olduser", shadowOf(register).getResultIntent().getStringExtra("account"));
    }

    @Test
    public void accountScreenBindsGoogleAndReloadsTheBoundRows() {
        signIn("carol", "secret1");
        // The screen is given the signed-in account in the acc extra and an empty thirdtype extra.
        Intent intent = new Intent(host, M2AccountInfo.class).putExtra("acc", "carol").putExtra("thirdtype", "");
        M2AccountInfo info = Robolectric.buildActivity(M2AccountInfo.class, intent).setup().get();
        TextView google = info.findViewById(R.id.txt_bound_gp);
        assertTrue(google.isEnabled());
        tap(info, R.id.txt_bound_gp);
        // The row turns disabled once the screen has reloaded the bound rows after the bind, so
        // waiting on it also waits for the success toast.
        await(() -> !google.isEnabled());
        assertEquals(info.getString(R.string.tip_bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(last("onBindRespone").contains("\"way\":4"));
    }
}
