/*
 * Tests the one-time code step that follows sign-up. signUp registers a name with a mobile number
 * and runs the screen the sign-up starts. The tests then read the code the backend issued for the
 * stored user id. One test enters it and expects the menu with the prefs set; the other checks the
 * empty, wrong and whitespace-only cases.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.elvavan.scrossapp.bwsmartcity.LoginPasswordActivity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.bwsmartcity.SigupActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginCodeTest extends BackendTest {

    /** Signs up with a mobile number and opens the screen the sign-up opens. */
    private LoginPasswordActivity signUp() throws InterruptedException {
        SigupActivity signUp = Robolectric.setupActivity(SigupActivity.class);
        type(signUp, R.id.firstName, "Kiran");
        type(signUp, R.id.emailId, "9000054321");
        click(signUp, R.id.loginBtn);
        Intent next = nextStarted(signUp);
        return Robolectric.buildActivity(LoginPasswordActivity.class, next).setup().get();
    }

    @Test
    public void theCodeIssuedAtRegistrationOpensTheMenu() throws Exception {
        // loginRequired is a static flag. Setting it first lets the last assertion show that a
        // successful code check clears it.
        PrefsHelper.loginRequired = true;
        LoginPasswordActivity code = signUp();
        String userId = PrefsHelper.getString(code, "userid");
        type(code, R.id.loginPassword, backend.codeFor(userId));
        click(code, R.id.loginPasswordSubmitBtn);

        Intent menu = nextStarted(code);
        assertEquals(Menu_Activity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Kiran", PrefsHelper.getString(code, "first_name"));
        assertEquals("9000054321", PrefsHelper.getString(code, "mobile"));
        assertEquals("yes", PrefsHelper.getString(code, "login_status"));
        assertFalse(PrefsHelper.loginRequired);
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndAnEmptyOneIsAskedFor() throws Exception {
        LoginPasswordActivity code = signUp();
        // An empty field is rejected with the local blank-code message.
        click(code, R.id.loginPasswordSubmitBtn);
        assertEquals(code.getString(R.string.otpblanck), ShadowToast.getTextOfLatestToast());

        String issued = backend.codeFor(PrefsHelper.getString(code, "userid"));
        // Any code other than the issued one will do: if the issued code is 000000 the test types
        // 111111, otherwise it types 000000.
        type(code, R.id.loginPassword, issued.equals("000000") ? "111111" : "000000");
        click(code, R.id.loginPasswordSubmitBtn);
        // Clearing the blank-code toast means the next toast read comes from the server's reply.
        ShadowToast.reset();
        assertEquals("The code does not match", toastAfterReply());
        assertFalse(code.isFinishing());

        // EXTRA_LOGIN_TYPE "0" puts the same screen in password mode, where three spaces are
        // rejected as a blank password.
        Intent passwordMode = new Intent(code, LoginPasswordActivity.class).putExtra(PrefsHelper.EXTRA_LOGIN_TYPE, "0");
        LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class, passwordMode).setup().get();
        type(password, R.id.loginPassword, "   ");
        click(password, R.id.loginPasswordSubmitBtn);
        assertEquals(password.getString(R.string.passwordblanck), ShadowToast.getTextOfLatestToast());
    }
}
