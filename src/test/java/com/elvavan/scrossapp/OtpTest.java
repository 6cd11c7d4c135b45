/*
 * Robolectric tests of the OTP step that follows a sign-up with a mobile number. signUpWithMobile
 * fills the sign-up form, checks the extras passed on, and builds the OTP screen from that intent.
 * issuedCode reads whichever code the backend currently holds for the new user. The tests cover a
 * wrong and then a right code leading to the profile editor, and the resend countdown and its
 * limit. They also cover codes delivered by SMS: receiveSms builds a real SMS-DELIVER PDU with
 * pack and broadcasts it, so the screen's receiver parses it as on a phone.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvavan.scrossapp.bwsmartcity.EditProfileActivity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.bwsmartcity.OtpActivity;
import com.elvavan.scrossapp.bwsmartcity.SigupActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OtpTest extends BackendTest {

    /** Signs up with the optional mobile box filled and opens the screen the sign-up opens. */
    private OtpActivity signUpWithMobile() throws InterruptedException {
        SigupActivity signUp = Robolectric.setupActivity(SigupActivity.class);
        type(signUp, R.id.firstName, "Kiran");
        type(signUp, R.id.emailId, "kiran@example.com");
        type(signUp, R.id.mobile, "9000054321");
        click(signUp, R.id.loginBtn);
        // The sign-up passes name, email and mobile to the OTP screen as extras, which are checked
        // before that screen is built from the same intent.
        Intent next = nextStarted(signUp);
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Kiran", next.getStringExtra("Name"));
        assertEquals("kiran@example.com", next.getStringExtra("email"));
        assertEquals("9000054321", next.getStringExtra("mobile"));
        return Robolectric.buildActivity(OtpActivity.class, next).setup().get();
    }

    /**
     * Looks the code up by Kiran's user id, so after a resend it returns the newer code.
     */
    private String issuedCode() {
        return backend.codeFor(backend.userByEmail("kiran@example.com").get("userid").getAsString());
    }

    @Test
    public void theCodeFromSignUpOpensTheProfileToComplete() throws Exception {
        OtpActivity otp = signUpWithMobile();
        // Picks a six-digit code sure to differ from the issued one: "111111" when the issued code
        // is "000000", otherwise "000000".
        type(otp, R.id.otpEditText, issuedCode().equals("000000") ? "111111" : "000000");
        click(otp, R.id.submitBtn);
        assertEquals("Provided email & otp does not match.", toastAfterReply());

        type(otp, R.id.otpEditText, issuedCode());
        click(otp, R.id.submitBtn);
        Intent next = nextStarted(otp);
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        // A verified code saves the mobile number and marks the profile as not yet complete.
        assertEquals("9000054321", PrefsHelper.getString(otp, "mobile"));
        assertEquals("NO", PrefsHelper.getString(otp, "profile_completed"));

        // a first profile: no back arrow, and the save opens the menu
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        // A first profile reached from sign-up has no back arrow.
        assertNull(((Toolbar) edit.findViewById(R.id.toolbar)).getNavigationIcon());
        type(edit, R.id.company, "Initech");
        type(edit, R.id.designation, "Recruiter");
        click(edit, R.id.save);
        assertEquals(Menu_Activity.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
        // Saving the first profile clears the flag that would ask for a login.
        assertFalse(PrefsHelper.loginRequired);
    }

    @Test
    public void afterTheCountdownResendGivesANewCodeThatTheSmsFillsIn() throws Exception {
        OtpActivity otp = signUpWithMobile();
        View resend = otp.findViewById(R.id.resendOtpBtn);
        assertEquals(View.GONE, resend.getVisibility());
        // Advancing the main looper's clock by 31 seconds runs the countdown out, after which
        // resend appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());

        String first = issuedCode();
        resend.performClick();
        // Resend hides the button again once the request is made; waiting for that ensures the
        // backend has issued the new code before it is compared.
        idleUntil(() -> resend.getVisibility() == View.GONE);
        assertNotEquals(first, issuedCode());

        // the complete profile of a returning user goes on to the menu
        backend.userByEmail("kiran@example.com").addProperty("is_profile_complete", "YES");
        // The profile is marked complete before the SMS arrives, so the verified login goes to the
        // menu instead of the profile editor.
        String code = issuedCode();
        // An SMS from this sender has its code typed into the static otpInput, and the screen then
        // proceeds without a click.
        receiveSms("VM-BWSSSA", code + " is your code for the event app");
        Intent next = nextStarted(otp);
        assertEquals(Menu_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, OtpActivity.otpInput.getText().toString());
        assertFalse(PrefsHelper.loginRequired);
    }

    @Test
    public void resendStopsAfterThreeCodesAndOtherSendersAreIgnored() throws Exception {
        OtpActivity otp = signUpWithMobile();
        View resend = otp.findViewById(R.id.resendOtpBtn);
        // Three resends, each after a full countdown, use up the codes allowed.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            resend.performClick();
            idleUntil(() -> resend.getVisibility() == View.GONE);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ShadowToast.reset();
        // A fourth attempt is refused with a toast and the button stays hidden.
        resend.performClick();
        assertEquals("A few deep breaths and you shall recieve your OTP via SMS", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, resend.getVisibility());

        receiveSms("SOMEONE", issuedCode() + " is a code");
        // Idling the looper makes sure the broadcast has been handled; a valid code from another
        // sender still leaves the box empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", OtpActivity.otpInput.getText().toString());
    }

    /** Delivers an SMS as the phone does: a GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String text) {
        // The PDU is written field by field in SMS-DELIVER order, with only what an alphanumeric
        // sender and a 7-bit body need.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        byte[] address = pack(sender);
        // The address length counts semi-octets of packed 7-bit data: "VM-BWSSSA" has 9
        // characters, or 63 bits, so (63 + 3) / 4 = 16.
        pdu.write((sender.length() * 7 + 3) / 4); // useful semi-octets
        pdu.write(0xD0); // alphanumeric
        pdu.write(address, 0, address.length);
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        // Seven fixed bytes fill the service-centre timestamp field.
        byte[] stamp = {0x72, 0x20, (byte) 0x81, 0x21, 0x00, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        // For a 7-bit body the length is given in characters (septets), not in packed bytes.
        pdu.write(text.length());
        byte[] body = pack(text);
        pdu.write(body, 0, body.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The broadcast carries the PDUs as an array under "pdus", one per message part; a single
        // part suffices here.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    /** GSM 7-bit packing of letters, digits and spaces (the same code points as ASCII). */
    private static byte[] pack(String text) {
        // Allows 7 bits per character, rounded up to whole bytes: 9 characters need (63 + 7) / 8 =
        // 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int c = text.charAt(i) & 0x7F;
            // The character's low bits go into its first byte, shifted past the bits earlier
            // characters used; the byte cast drops whatever spills over the top.
            packed[bit / 8] |= (byte) (c << (bit % 8));
            // A character starting at bit offset 2 to 7 overflows its byte, so its high bits go
            // into the next one; at offset 0 or 1 all 7 bits fit. For i = 1 the offset is 7, so
            // byte 0 takes the lowest bit and byte 1 the other six, shifted down by 1.
            if (bit % 8 > 1 && bit / 8 + 1 < packed.length) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
