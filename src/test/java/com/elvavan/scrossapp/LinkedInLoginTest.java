/*
 * Covers logging in and signing up through the LinkedIn SDK's sign-in screen. Each test first sets
 * the member through LISessionManager.signInMember. signInWithLinkedIn then taps the button, runs
 * the SignInActivity that was started for a result, and passes its result code back. The test then
 * checks which screen opened next, the stored prefs and, for login, the backend's user record.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvavan.scrossapp.bwsmartcity.LoginPasswordActivity;
import com.elvavan.scrossapp.bwsmartcity.Login_Activity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.bwsmartcity.SigupActivity;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LinkedInLoginTest extends BackendTest {

    /** Taps the LinkedIn button; the host runs the sign-in screen and hands its result back. */
    private static void signInWithLinkedIn(Activity activity) {
        click(activity, R.id.signupwithlinkedin);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity(); // the same start, so nextStarted waits for the next one
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
        // Only the sign-in screen's result code is passed back, with no data intent.
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void aSignedInMemberLogsInThroughTheSocialEndpoint() throws Exception {
        LISessionManager.signInMember("li-77", "new.member@example.com", "Nora Field");
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        signInWithLinkedIn(login);

        Intent menu = nextStarted(login);
        assertEquals(Menu_Activity.class.getName(), menu.getComponent().getClassName());
        // The social id ends up both in the prefs and on the backend user found by the member's
        // e-mail. Only the first word of the name is kept as first_name.
        assertEquals("li-77", PrefsHelper.getString(login, "social_id"));
        assertEquals("Nora", PrefsHelper.getString(login, "first_name"));
        assertEquals("li-77", backend.userByEmail("new.member@example.com").get("social_id").getAsString());
    }

    @Test
    public void signUpWithLinkedInKeepsTheProfileAndOpensThePasswordScreen() throws Exception {
        LISessionManager.signInMember("li-12", "daniel.okafor@example.com", "Daniel Okafor");
        SigupActivity signUp = Robolectric.setupActivity(SigupActivity.class);
        signInWithLinkedIn(signUp);

        Intent next = nextStarted(signUp);
        assertEquals(LoginPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The e-mail belongs to existing backend user 2, so sign-up takes on that user's id and
        // company instead of creating a new user.
        assertEquals("2", PrefsHelper.getString(signUp, "userid"));
        assertEquals("Contoso", PrefsHelper.getString(signUp, "company"));
        assertEquals("yes", PrefsHelper.getString(signUp, "login_status"));
    }

    @Test
    public void withNoMemberNothingOpens() throws Exception {
        // With no member, the tap starts nothing for a result and the login screen stays open.
        LISessionManager.signInMember(null, null, null);
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        click(login, R.id.signupwithlinkedin);
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertFalse(login.isFinishing());
    }
}
