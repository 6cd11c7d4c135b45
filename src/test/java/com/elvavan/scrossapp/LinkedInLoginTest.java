package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvavan.scrossapp.bwsmartcity.Login_Activity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LinkedInLoginTest extends BackendTest {

    @Test
    public void aSignedInMemberLogsInThroughTheSocialEndpoint() throws Exception {
        LISessionManager.signInMember("li-77", "new.member@example.com", "Nora Field");
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        click(login, R.id.signupwithlinkedin);

        // the host runs the sign-in screen and hands its result back
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
        shadowOf(login).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), null);

        Intent menu = nextStarted(login);
        assertEquals(Menu_Activity.class.getName(), menu.getComponent().getClassName());
        assertEquals("li-77", PrefsHelper.getString(login, "social_id"));
        assertEquals("Nora", PrefsHelper.getString(login, "first_name"));
        assertEquals("li-77", backend.userByEmail("new.member@example.com").get("social_id").getAsString());
    }

    @Test
    public void withNoMemberNothingOpens() throws Exception {
        LISessionManager.signInMember(null, null, null);
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        click(login, R.id.signupwithlinkedin);
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertFalse(login.isFinishing());
    }
}
