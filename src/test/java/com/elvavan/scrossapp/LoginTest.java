/*
 * Checks login by e-mail: a known address opens the menu and stores the user's prefs, an unknown
 * one shows the server's error, and an empty field is caught before any request.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvavan.scrossapp.bwsmartcity.Login_Activity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTest {

    @Test
    public void logInByEmailOpensTheMenuWithTheUsersPrefs() throws Exception {
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        // The address is typed with spaces around it and still matches user 1, so the spaces do
        // not reach the lookup.
        type(login, R.id.emailIdEditText, " asha.rao@example.com ");
        click(login, R.id.loginBtn);

        Intent menu = nextStarted(login);
        assertEquals(Menu_Activity.class.getName(), menu.getComponent().getClassName());
        // The static selectedMenuName reads "News Feed" once the login has started the menu.
        assertEquals("News Feed", Menu_Activity.selectedMenuName);
        assertTrue(login.isFinishing());
        assertEquals("1", PrefsHelper.getString(login, "userid"));
        assertEquals("Asha", PrefsHelper.getString(login, "first_name"));
        assertEquals("Northwind Ltd", PrefsHelper.getString(login, "company"));
        assertEquals("yes", PrefsHelper.getString(login, "login_status"));
        // the OneSignal player id went out with the request
        assertEquals(36, backend.userByEmail("asha.rao@example.com").get("playerid").getAsString().length());
    }

    @Test
    public void unknownEmailShowsTheServersErrorAndEmptyFieldAsksForOne() throws Exception {
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.Login_Toast_emailId), ShadowToast.getTextOfLatestToast());

        // Reset so the empty-field toast above cannot be mistaken for the server's reply.
        ShadowToast.reset();
        type(login, R.id.emailIdEditText, "nobody@example.com");
        click(login, R.id.loginBtn);
        assertEquals("This email id is not registered", toastAfterReply());
        assertFalse(login.isFinishing());
    }
}
