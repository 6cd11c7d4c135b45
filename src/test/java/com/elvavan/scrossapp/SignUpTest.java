/*
 * Covers sign-up. signUp fills the name and contact fields and submits. It then checks that the
 * password screen starts in a fresh task and that the new user's id is saved in preferences. The
 * two mode tests open that screen from the returned intent: an email gives login type "0" and
 * password mode, and a mobile number gives "1" and code mode. A third test runs the form's local
 * checks in order on one screen.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.elvavan.scrossapp.bwsmartcity.LoginPasswordActivity;
import com.elvavan.scrossapp.bwsmartcity.SigupActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends BackendTest {

    private Intent signUp(String name, String contact) throws InterruptedException {
        SigupActivity signUp = Robolectric.setupActivity(SigupActivity.class);
        type(signUp, R.id.firstName, name);
        type(signUp, R.id.emailId, contact);
        click(signUp, R.id.loginBtn);
        Intent next = nextStarted(signUp);
        assertEquals(LoginPasswordActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags and comparing to both requires each flag to be set while
        // ignoring any others; an intent with only FLAG_ACTIVITY_NEW_TASK would give a mismatch.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The saved userid must equal the one backend.store holds for this contact, looked up
        // through userByEmail even when the contact is a mobile number.
        assertEquals(backend.userByEmail(contact).get("userid").getAsString(), PrefsHelper.getString(signUp, "userid"));
        return next;
    }

    @Test
    public void signUpWithAnEmailOpensPasswordMode() throws Exception {
        Intent next = signUp("Ravi", "ravi@example.com");
        assertEquals("0", next.getStringExtra(PrefsHelper.EXTRA_LOGIN_TYPE));
        LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class, next).setup().get();
        assertEquals(password.getString(R.string.loginpassheadertext),
                ((TextView) password.findViewById(R.id.loginPassHeaderText)).getText().toString());
    }

    @Test
    public void signUpWithAMobileNumberOpensCodeMode() throws Exception {
        Intent next = signUp("Ravi", "9000012345");
        assertEquals("1", next.getStringExtra(PrefsHelper.EXTRA_LOGIN_TYPE));
        LoginPasswordActivity code = Robolectric.buildActivity(LoginPasswordActivity.class, next).setup().get();
        assertEquals(code.getString(R.string.otp), ((TextView) code.findViewById(R.id.loginPassword)).getHint().toString());
        assertEquals(code.getString(R.string.loginpassheaderotptext),
                ((TextView) code.findViewById(R.id.loginPassHeaderText)).getText().toString());
    }

    @Test
    public void invalidFormsShowTheirToastsInOrder() throws Exception {
        SigupActivity signUp = Robolectric.setupActivity(SigupActivity.class);
        // Each row holds a name, a contact and the name of the string resource the toast must
        // show, from both fields empty through a contact failing the email or mobile format.
        String[][] cases = {
                {"", "", "Login_Toast_All_fields"},
                {"", "ravi@example.com", "Login_Toast_Name"},
                {"Ravi", "", "Logintoastemailmobile"},
                {"Ravi", "ravi@example", "Login_Toast_invalideemailId"},
                {"Ravi", "90000", "loginmobilenovalidation"},
        };
        for (String[] c : cases) {
            type(signUp, R.id.firstName, c[0]);
            type(signUp, R.id.emailId, c[1]);
            click(signUp, R.id.loginBtn);
            int id = signUp.getResources().getIdentifier(c[2], "string", signUp.getPackageName());
            // getIdentifier turns the resource name into its id, and the name is passed as the
            // assertion message so a failure shows which row broke.
            assertEquals(c[2], signUp.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // an address already registered gets the server's error
        type(signUp, R.id.emailId, "mei.lin@example.com");
        click(signUp, R.id.loginBtn);
        // The reset drops the toast left by the last row, so the check below can only see one
        // raised later.
        ShadowToast.reset();
        assertEquals("mei.lin@example.com is already registered", toastAfterReply());
    }
}
