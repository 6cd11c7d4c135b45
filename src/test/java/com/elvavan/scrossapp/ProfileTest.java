/*
 * Robolectric tests of the profile screen and its editor for Asha, who logs in by email.
 * openProfile goes through login and the menu to the profile, and openEdit follows the profile's
 * edit button to the editor started for a result. The tests check the shown fields and a QR code
 * decoded back to text, along with the share, edit and notes buttons. They also cover saving edits
 * to the backend and prefs and then refreshing the profile, the order of the editor's validation
 * toasts, and a picked photo being scaled, uploaded and served. The photo test answers the picker
 * through a media ContentProvider registered with Robolectric.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;

import com.elvavan.scrossapp.bwsmartcity.EditProfileActivity;
import com.elvavan.scrossapp.bwsmartcity.Login_Activity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.bwsmartcity.NoteActivity;
import com.elvavan.scrossapp.bwsmartcity.ProfileActivity;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends BackendTest {

    /** Logs Asha in by email, opens the menu and taps My Profile (item 17). */
    private ActivityController<ProfileActivity> openProfile() throws InterruptedException {
        // Only the email is typed; the menu is then built from the intent the login starts, as
        // after a real login.
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        type(login, R.id.emailIdEditText, "asha.rao@example.com");
        click(login, R.id.loginBtn);
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class, nextStarted(login)).setup().get();
        GridView grid = menu.findViewById(R.id.menuGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        // Position 16 is zero-based, the 17th item, and the menu records the name of the item
        // picked.
        grid.performItemClick(grid.getAdapter().getView(16, null, grid), 16, 16);
        Intent profile = shadowOf(menu).getNextStartedActivity();
        assertEquals("My Profile", Menu_Activity.selectedMenuName);
        // The controller is returned, not just the activity, so later steps can hand results back
        // to the same screen.
        return Robolectric.buildActivity(ProfileActivity.class, profile).setup();
    }

    private static Bitmap shown(Activity activity, int id) {
        // Assumes the image view holds a BitmapDrawable; anything else fails the cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void theProfileShowsTheUserAndAQrCodeOfIt() throws Exception {
        // The location shown comes from the prefs key "address", set here before the screen opens.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "address", "Pune");
        backend.userByEmail("asha.rao@example.com").addProperty("image", backend.baseUrl() + "uploads/event/background.png");
        ProfileActivity profile = openProfile().get();
        assertEquals("Asha Rao", text(profile, R.id.name));
        assertEquals("HR Manager at Northwind Ltd", text(profile, R.id.designation));
        assertEquals("Pune", text(profile, R.id.location));
        // Picasso hands its loaded photos on in a batch after 200 ms of the app's clock
        idleUntil(() -> {
            // Each check moves the main looper's clock on by 100 ms so the batch can be delivered;
            // the wait ends once the shown bitmap is the 64-pixel-wide photo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(profile, R.id.profileIv).getWidth() == 64;
        });

        Bitmap qr = shown(profile, R.id.barcodeImgIv);
        // The QR bitmap's pixels are copied out as ARGB ints and decoded with ZXing, so the check
        // is on what the code holds rather than how it looks.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The code joins name, email, designation, company, photo URL and location, each separated
        // by " \n ".
        assertEquals("Asha Rao \n asha.rao@example.com \n HR Manager \n Northwind Ltd \n "
                + backend.baseUrl() + "uploads/event/background.png \n Pune", decoded);

        ShadowActivity shadow = shadowOf(profile);
        click(profile, R.id.moreTv);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I am attending the annual HR summit on 18 February 2027.", share.getStringExtra(Intent.EXTRA_TEXT));
        click(profile, R.id.editprofile);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is started for a result with request code 111; the save test later hands a
        // result back to the profile.
        assertEquals(111, edit.requestCode);
        click(profile, R.id.mynote);
        assertEquals(NoteActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the profile's edit screen. */
    private static EditProfileActivity openEdit(ActivityController<ProfileActivity> profile) {
        click(profile.get(), R.id.editprofile);
        // Uses the intent the profile started for a result, so the editor gets the same extras the
        // profile gave it.
        Intent edit = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
    }

    @Test
    public void savedFieldsComeBackIntoThePrefsAndTheProfile() throws Exception {
        // Blank designation and company make the profile hide its designation line, which should
        // reappear after the edit.
        backend.userByEmail("asha.rao@example.com").addProperty("designation", "");
        backend.userByEmail("asha.rao@example.com").addProperty("company", "");
        ActivityController<ProfileActivity> profile = openProfile();
        assertEquals(View.GONE, profile.get().findViewById(R.id.designation).getVisibility());
        EditProfileActivity edit = openEdit(profile);
        // Reached from the profile, the editor shows a back arrow, unlike a first profile after
        // sign-up.
        assertNotNull(((Toolbar) edit.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals("asha.rao@example.com", text(edit, R.id.email));
        type(edit, R.id.lastName, "Rao-Menon");
        type(edit, R.id.designation, "HR Director");
        type(edit, R.id.company, "Northwind Group");
        type(edit, R.id.city, "Bengaluru");
        ((Switch) edit.findViewById(R.id.switch1)).setChecked(false);
        // Drains every started intent queued so far, so the check after the save sees only what
        // the save itself starts.
        while (shadowOf(edit).getNextStartedActivity() != null) {
            // the profile's own start of this screen
        }
        click(edit, R.id.save);
        assertEquals("Your profile updated successfully", toastAfterReply());
        assertTrue(edit.isFinishing());
        assertNull("returns to the profile, no second menu", shadowOf(edit).getNextStartedActivity());
        // The new last name reached the backend's stored user.
        assertEquals("Rao-Menon", backend.userByEmail("asha.rao@example.com").get("user_last_name").getAsString());
        // Turning the switch off is saved as "OFF" under notifcation_status, and the city is saved
        // under "address".
        assertEquals("OFF", PrefsHelper.getString(edit, "notifcation_status"));
        assertEquals("Bengaluru", PrefsHelper.getString(edit, "address"));

        // Handing RESULT_OK back to the profile makes it redraw from the saved values; both
        // designation views it had hidden show again.
        shadowOf(profile.get()).receiveResult(new Intent(profile.get(), EditProfileActivity.class), Activity.RESULT_OK, null);
        assertEquals("Asha Rao-Menon", text(profile.get(), R.id.name));
        assertEquals("HR Director at Northwind Group", text(profile.get(), R.id.designation));
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.designation).getVisibility());
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.designationTxt).getVisibility());
        assertEquals("Bengaluru", text(profile.get(), R.id.location));
    }

    @Test
    public void eachInvalidFieldShowsItsToastInOrder() throws Exception {
        EditProfileActivity edit = openEdit(openProfile());
        // Required fields are emptied first, so every save in the loop has something to reject.
        for (int id : new int[]{R.id.firstName, R.id.mobile, R.id.email, R.id.company, R.id.designation}) {
            type(edit, id, "");
        }
        // Each row is the field name, the value to type, and the toast expected before that value
        // is typed, so each toast comes from the state left by the earlier rows. A blank mobile
        // and then "12" both give the mobile toast. A blank email and then "asha.rao@example" give
        // the two email toasts in turn.
        String[][] steps = {
                {"firstName", "Asha", "Please enter your first name"},
                {"mobile", "12", "Please enter your correct mobile number"},
                {"mobile", "9876543210", "Please enter your correct mobile number"},
                {"email", "asha.rao@example", "Please enter your email"},
                {"email", "asha.rao@example.com", "Please enter your correct email"},
                {"company", "Northwind Ltd", "Please enter your company name"},
                {"designation", "HR Manager", "Please enter your designation"},
        };
        for (String[] step : steps) {
            click(edit, R.id.save);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            // getIdentifier turns the field name in the row into its view id.
            type(edit, edit.getResources().getIdentifier(step[0], "id", edit.getPackageName()), step[1]);
        }
    }

    @Test
    public void aPickedPhotoIsScaledUploadedAndServed() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
        File picked = File.createTempFile("photo", ".png");
        picked.deleteOnExit();
        // A real 400 by 300 PNG on disk, since decoding now needs actual image data.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked);
        MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        row.addRow(new Object[]{picked.getPath()});
        // A cursor whose data column is null gives an image entry with no file path.
        MatrixCursor noFile = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        noFile.addRow(new Object[]{null});
        // Queries to the "media" authority get the file row for item 7 and the null row for any
        // other item.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                return uri.getLastPathSegment().equals("7") ? row : noFile;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // Granting storage permission up front lets the photo tap go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        EditProfileActivity edit = openEdit(openProfile());
        // an image with no file behind it is not taken
        click(edit, R.id.userImage);
        // Item 8 resolves to no file, so nothing is uploaded, and the next result request comes
        // from the second tap.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        click(edit, R.id.userImage);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("Profile photo uploaded", toastAfterReply());

        String served = PrefsHelper.getString(edit, "image");
        // The prefs now hold the URL the server serves the upload at.
        assertEquals(ApiConstants.BASE_URL + "/uploads/user/user_1.png", served);
        try (InputStream in = new URL(served).openStream()) {
            BufferedImage photo = ImageIO.read(in);
            // The 400 by 300 pick comes back 200 by 150, both sides halved, so the photo was
            // scaled before upload and kept its 4:3 shape.
            assertEquals(200, photo.getWidth());
            assertEquals(150, photo.getHeight());
        }
    }
}
