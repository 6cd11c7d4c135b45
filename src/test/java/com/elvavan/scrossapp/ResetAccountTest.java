/*
 * Walks the account reset from the login screen. A malformed address is refused with a toast read
 * at once, without waiting for a reply. An unregistered address gets the server's refusal and
 * leaves the screen open. A registered address returns to login with a confirmation toast and
 * finishes the reset screen.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvavan.scrossapp.bwsmartcity.Login_Activity;
import com.elvavan.scrossapp.bwsmartcity.ResetAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetAccountTest extends BackendTest {

    @Test
    public void resetTheAccountFromTheLoginScreen() throws Exception {
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        click(login, R.id.resetAccountBtn);
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetAccountActivity.class.getName(), open.getComponent().getClassName());
        // The reset screen is built from the intent the login screen started, so whatever that
        // intent carries reaches the activity.
        ResetAccountActivity reset = Robolectric.buildActivity(ResetAccountActivity.class, open).setup().get();

        type(reset, R.id.resetEmailIdEditText, "mei.lin@example");
        click(reset, R.id.resetSubmitBtn);
        assertEquals("Please check your email id", ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toasts keeps the earlier format toast from satisfying the next
        // check.
        ShadowToast.reset();
        type(reset, R.id.resetEmailIdEditText, "nobody@example.com");
        click(reset, R.id.resetSubmitBtn);
        assertEquals("This email id is not registered", toastAfterReply());
        assertFalse(reset.isFinishing());

        ShadowToast.reset();
        type(reset, R.id.resetEmailIdEditText, "mei.lin@example.com");
        click(reset, R.id.resetSubmitBtn);
        Intent back = nextStarted(reset);
        assertEquals(Login_Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("A link to reset your account has been sent to mei.lin@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }
}
