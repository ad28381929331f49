/*
 * Checks the profile tab of MainActivity and the screens it starts, for a guest and for a
 * signed-in user, against the API that Core.getApiUrl names. The static helpers are shared with
 * other job tests: openTab starts MainActivity on a given pager page, tab finds that page's
 * fragment, and section finds a profile row by its label. Several tests check both the device side
 * (User.CurrentUser, the Globals lists, started intents) and the server side through plain HTTP
 * requests. The PickedFiles provider and pick let a test answer the picture picker with a content
 * Uri whose file path it chooses.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Preferences;
import io.belocal.belocal.models.Tour;
import io.belocal.belocal.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab and what it opens: sections, log out, edit profile, currency and picture.
 */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Marks the first run as done so the start is that of a later run; the view_to_show extra
     * picks the pager page, 3 being the profile and 2 the favourites in these tests. The main
     * looper is idled so work posted during setup has run before the controller is returned.
     */
    static ActivityController<MainActivity> openTab(int position) {
        markFirstRunDone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("view_to_show", position);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Looks the page up by a tag in the format FragmentPagerAdapter uses, android:switcher:<pager
     * id>:<position>; findFragmentByTag gives null when no fragment has that tag.
     */
    static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Waits until the sections have been added, then matches each row's sectionLabel text exactly,
     * so a label that carries a value, such as "Choose currency (USD)", must be given in full; no
     * match fails the test.
     */
    static View section(MainActivity main, String title) {
        final LinearLayout sections = (LinearLayout) main.findViewById(R.id.profileSections);
        waitFor("the profile sections", () -> sections.getChildCount() > 0);
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView label = (TextView) sections.getChildAt(i).findViewById(R.id.sectionLabel);
            if (label.getText().toString().equals(title)) {
                return sections.getChildAt(i);
            }
        }
        throw new AssertionError("no section " + title);
    }

    @Test
    public void guestSeesLoginBoxThatOpensWelcomeAndTheProfileOnceSignedIn() {
        // Page 3 is the profile; with no user the profile box and log-out button are hidden and
        // the login box offers the way in.
        ActivityController<MainActivity> controller = openTab(3);
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.userProfileBox).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnLogout).getVisibility());
        main.findViewById(R.id.userLoginBox).findViewById(R.id.btnLogin).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(Preferences.GetBoolean(main, Preferences.WELCOME_SEEN));

        signIn();
        // The same activity is paused and resumed so the profile is read again after signIn,
        // instead of building a new MainActivity.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.userProfileBox).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userLoginBox).getVisibility());
    }

    @Test
    public void signedInProfileShowsUserAndItsSectionsOpenTheirScreens() {
        signIn();
        MainActivity main = openTab(3).get();
        assertEquals("Ana Pereira", ((TextView) main.findViewById(R.id.textFullName)).getText().toString());
        // The join date is shown as a day count, so only its shape is checked, for example "Joined
        // 12 days ago".
        assertTrue(((TextView) main.findViewById(R.id.textMemberSince)).getText().toString().matches("Joined \\d+ days ago"));

        section(main, "See walkthrough").performClick();
        assertEquals(WalkthroughActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        section(main, "My bookings").performClick();
        assertEquals(BookingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        section(main, "Notifications").performClick();
        assertEquals(NotificationsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        section(main, "Help").performClick();
        // Help leaves the app: a VIEW intent for the help page under the API's base URL.
        Intent web = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Core.getApiUrl() + "/pages/help", web.getDataString());
    }

    @Test
    public void logoutClearsUserOnDeviceAndServerAndOpensWelcome() throws Exception {
        String token = signIn().getAuthToken();
        MainActivity main = openTab(3).get();
        main.findViewById(R.id.btnLogout).performClick();
        waitFor("the logout", () -> User.CurrentUser() == null);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Log out starts exactly one screen.
        assertNull(nextStarted(main));
        // Clearing the cached static instance by reflection makes LoadCurrentUser read the user
        // again through the context, so null here shows the user was removed on the device and not
        // only from memory.
        setStatic(User.class, "currentUserInstance", null);
        assertNull(User.LoadCurrentUser(main));

        // A direct request with the old token must get 401, which shows the session also ended on
        // the server.
        HttpURLConnection profile = (HttpURLConnection) new URL(Core.getApiUrl() + "/v1/users/me").openConnection();
        profile.setRequestProperty("X-Auth-Token", token);
        assertEquals(401, profile.getResponseCode());
    }

    @Test
    public void editProfileSavesFieldsAndShowsServerErrors() throws Exception {
        signIn();
        ActivityController<MainActivity> mainController = openTab(3);
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        EditProfileActivity edit = controller.get();
        EditText name = (EditText) edit.findViewById(R.id.inputFullName);
        EditText email = (EditText) edit.findViewById(R.id.inputEmail);
        assertEquals("Ana Pereira", name.getText().toString());
        assertEquals("Always planning the next trip.", ((EditText) edit.findViewById(R.id.inputBio)).getText().toString());

        // An invalid address is refused before anything is saved: the alert shows and the screen
        // stays open.
        email.setText("not an email");
        shadowOf(edit).clickMenuItem(R.id.save);
        AlertDialog error = AccountJobsTest.waitForAlert();
        assertEquals("Please enter a valid email address.", shadowOf(error).getMessage().toString());
        assertFalse(edit.isFinishing());
        click(error, DialogInterface.BUTTON_POSITIVE);
        // Inside withoutApi, given status 502 and an HTML body, the alert is expected to show the
        // status code and reason rather than the page.
        withoutApi(502, "<html>Bad Gateway</html>", () -> {
            shadowOf(edit).clickMenuItem(R.id.save);
            assertEquals("502 Bad Gateway", shadowOf(AccountJobsTest.waitForAlert()).getMessage().toString());
        });

        email.setText("ana.p@example.com");
        name.setText("Ana P. Pereira");
        ((EditText) edit.findViewById(R.id.inputWeb)).setText("https://ana.example");
        shadowOf(edit).clickMenuItem(R.id.save);
        // The screen finishing marks a save that went through; the user's website then holds the
        // new value.
        waitFor("the save", edit::isFinishing);
        assertEquals("https://ana.example", User.CurrentUser().website);

        // The profile tab, started before the edit, shows the new name once it resumes.
        mainController.pause().resume();
        assertEquals("Ana P. Pereira", ((TextView) mainController.get().findViewById(R.id.textFullName)).getText().toString());
    }

    @Test
    public void choosingCurrencyUpdatesUserAndTheListsComeBackInIt() {
        signIn();
        ActivityController<MainActivity> controller = openTab(0);
        MainActivity main = controller.get();
        waitFor("discover tours", () -> Globals.CurrentToursRequest.tours.size() > 0);
        // Prices come in the user's currency, USD at first, so the first tour reads $25.
        assertEquals("$25", Globals.CurrentToursRequest.tours.get(0).getPrice(main));
        // A one-element array lets the anonymous callback set a flag the waiting lambda can read;
        // favouriting the fourth tour gives the favourites tab a tour whose price is checked in
        // euros later.
        final boolean[] favourited = new boolean[1];
        Globals.CurrentToursRequest.tours.get(3).favourite(new Callback() {
            @Override
            public void success(Object o, Response response) {
                favourited[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor("the favourite", () -> favourited[0]);

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        section(main, "Choose currency (USD)").performClick();
        waitFor("the currency dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The dialog's list starts checked on the current currency at position 0; clicking
        // position 1 switches the user to EUR, and the section label follows.
        assertEquals(0, choices.getCheckedItemPosition());
        shadowOf(choices).performItemClick(1);
        waitFor("the new currency", () -> "EUR".equals(User.CurrentUser().currency));
        assertTrue(section(main, "Choose currency (EUR)").isShown());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Going back to Discover gives a list in the new currency: the tour shown as $25 before
        // now reads €23.
        waitFor("discover tours in euros", () -> Globals.CurrentToursRequest.tours.size() > 0);
        Tour first = Globals.CurrentToursRequest.tours.get(0);
        assertEquals("€23", first.getPrice(main));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        waitFor("favourites in euros", () -> Globals.Favourites.size() > 0);
        // The favourited tour is likewise shown in euros, as €405.
        assertEquals("€405", Globals.Favourites.get(0).getPrice(main));
    }

    /** Hands out the path of a picked file as the media store does. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers any query with a one-row cursor whose _data column holds the Uri's path
         * parameter; a Uri without that parameter gives a null path, which is how pick imitates a
         * picture that has no file on the device.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the file, or with null a picture that has no path on the device. */
    static void pick(MainActivity main, File file) {
        main.findViewById(R.id.profilePic).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri picked = Uri.parse("content://picked/image" + (file == null ? "" : "?path=" + Uri.encode(file.getAbsolutePath())));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void pickingAPictureUploadsItAndANonImageIsRefused() throws Exception {
        // Registers PickedFiles under the authority picked, the one that pick's Uris use.
        Robolectric.buildContentProvider(PickedFiles.class).create("picked");
        signIn();
        MainActivity main = openTab(3).get();

        // A .txt file is refused as not an image, and the user's picture stays person3.png.
        File text = File.createTempFile("notes", ".txt");
        pick(main, text);
        AlertDialog error = AccountJobsTest.waitForAlert();
        assertEquals(main.getString(R.string.error_file_not_image), shadowOf(error).getMessage().toString());
        assertEquals(Core.getApiUrl() + "/images/person3.png", User.CurrentUser().user_pic);
        click(error, DialogInterface.BUTTON_POSITIVE);
        // With no path the picked picture is refused with the not-valid message.
        pick(main, null);
        assertEquals(main.getString(R.string.error_file_not_valid), shadowOf(AccountJobsTest.waitForAlert()).getMessage().toString());

        File png = File.createTempFile("picture", ".png");
        // A PNG from the test data is copied to a temp file so the upload has real image bytes.
        Files.copy(Paths.get("stubs/data/images/person1.png"), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        pick(main, png);
        // The upload is done once user_pic no longer names the old picture; the server must then
        // serve exactly as many bytes as the picked file holds.
        waitFor("the upload", () -> !User.CurrentUser().user_pic.endsWith("person3.png"));
        HttpURLConnection served = (HttpURLConnection) new URL(User.CurrentUser().user_pic).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals(Files.size(png.toPath()), served.getInputStream().readAllBytes().length);
        assertNotNull(User.CurrentUser());
    }
}
