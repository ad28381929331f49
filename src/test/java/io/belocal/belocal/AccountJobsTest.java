/*
 * Robolectric tests of the account flow: first-run routing from MainActivity through welcome and
 * walkthrough, the field checks and error dialogs of login and signup, the walkthrough pager, and
 * restoring a saved session. Each test builds real activities, acts through AppTestBase helpers,
 * and checks which activity each screen starts next and what User.CurrentUser holds. waitFor is
 * used wherever an API callback has to land before the check.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.belocal.belocal.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Welcome, log in, sign up, walkthrough and the stored session, through the app's screens and the
 * API stand-in.
 */
public class AccountJobsTest extends AppTestBase {

    /** The latest alert that shows, progress dialogs aside. */
    static AlertDialog waitForAlert() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise the spinner
        // shown during a request could be returned instead of the error.
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String className(Intent intent) {
        // Gives the class name of the activity an explicit intent targets, which is how every
        // check below tells screens apart.
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunGoesThroughWelcomeAndWalkthroughOnce() {
        // First start with nothing seen: MainActivity must send the user to WelcomeActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), className(nextStarted(main)));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skip starts MainActivity. WelcomeActivity already marked itself seen in onCreate.
        click(welcome, R.id.btnWelcomeSkip);
        assertEquals(MainActivity.class.getName(), className(nextStarted(welcome)));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Second start: welcome is seen, so MainActivity goes to the walkthrough. Being sent there
        // once is enough, so the third start opens nothing and shows the tab host.
        assertEquals(WalkthroughActivity.class.getName(), className(nextStarted(main)));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStarted(main));
        assertNotNull(main.findViewById(R.id.materialTabHost));
    }

    /** Closes the alert with the back key. */
    static void back(AlertDialog dialog) {
        // onBackPressed cancels the dialog instead of pressing a button, so the tests check that
        // cancelling an error alert also re-enables the form.
        dialog.onBackPressed();
        // Idling the main looper runs the callbacks the dialog posted on dismiss and cancel.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loginChecksFieldsShowsServerErrorAndSignsIn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.btnWelcomeLogin);
        Intent toLogin = nextStarted(welcome);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText email = (EditText) login.findViewById(R.id.login_inputEmail);
        EditText password = (EditText) login.findViewById(R.id.login_inputPassword);
        Button button = (Button) login.findViewById(R.id.btnLogin);

        // Focus starts on password, so finding it on email afterwards proves that the empty-email
        // check moved it there.
        password.requestFocus();
        click(login, R.id.btnLogin);
        assertTrue(email.isFocused());
        email.setText("ana@example.com");
        click(login, R.id.btnLogin);
        assertTrue(password.isFocused());
        // Field errors are handled on screen: the button stays enabled and no dialog opens.
        assertTrue(button.isEnabled());
        assertNull(ShadowDialog.getLatestDialog());

        password.setText("wrong");
        click(login, R.id.btnLogin);
        // The button is disabled while the request runs, before the error alert appears.
        assertFalse(button.isEnabled());
        AlertDialog error = waitForAlert();
        assertEquals("Wrong email or password.", shadowOf(error).getMessage().toString());
        // Confirming the alert re-enables the button, and a refused login leaves no current user.
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(button.isEnabled());
        assertNull(User.CurrentUser());

        password.setText("belocal1");
        // Inside withoutApi the failure carries only an HTTP status, and the alert shows the
        // status line as ResponseError.of builds it.
        withoutApi(503, "Service Unavailable", () -> {
            click(login, R.id.btnLogin);
            AlertDialog down = waitForAlert();
            assertEquals("503 Service Unavailable", shadowOf(down).getMessage().toString());
            back(down);
            assertTrue(button.isEnabled());
        });
        // Outside the block the same details succeed: the user is stored and MainActivity is
        // started.
        click(login, R.id.btnLogin);
        waitFor("the user", () -> User.CurrentUser() != null);
        assertEquals("Ana Pereira", User.CurrentUser().full_name);
        assertEquals(MainActivity.class.getName(), className(nextStarted(login)));
    }

    @Test
    public void signupChecksInOrderRefusesTakenEmailAndSignsIn() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        EditText name = (EditText) signup.findViewById(R.id.login_inputFullname);
        EditText email = (EditText) signup.findViewById(R.id.login_inputEmail);
        EditText password = (EditText) signup.findViewById(R.id.login_inputPassword);
        EditText confirm = (EditText) signup.findViewById(R.id.login_inputConfirmPassword);

        // Each click shows the next failing check by where focus lands: name, then email, then
        // password, then confirm, which must match exactly, case included.
        email.requestFocus();
        click(signup, R.id.btnSignUp);
        assertTrue(name.isFocused());
        name.setText("Rui Costa");
        click(signup, R.id.btnSignUp);
        assertTrue(email.isFocused());
        email.setText("ana@example.com");
        click(signup, R.id.btnSignUp);
        assertTrue(password.isFocused());
        password.setText("secret");
        confirm.setText("secreT");
        click(signup, R.id.btnSignUp);
        assertTrue(confirm.isFocused());
        assertNull(ShadowDialog.getLatestDialog());

        // With every field valid the request goes out, and an email already in use is refused with
        // the server's message.
        confirm.setText("secret");
        click(signup, R.id.btnSignUp);
        AlertDialog error = waitForAlert();
        assertEquals("An account with this email already exists.", shadowOf(error).getMessage().toString());
        click(error, DialogInterface.BUTTON_POSITIVE);
        // An empty reason phrase still shows as the full status line "500 Internal Server Error"
        // in the alert.
        withoutApi(500, "", () -> {
            click(signup, R.id.btnSignUp);
            AlertDialog down = waitForAlert();
            assertEquals("500 Internal Server Error", shadowOf(down).getMessage().toString());
            back(down);
            assertTrue(signup.findViewById(R.id.btnSignUp).isEnabled());
        });

        // A new email signs up: the new user comes back with a token, and MainActivity starts.
        email.setText("rui@example.com");
        click(signup, R.id.btnSignUp);
        waitFor("the new user", () -> User.CurrentUser() != null);
        assertEquals("rui@example.com", User.CurrentUser().email);
        assertNotNull(User.CurrentUser().getAuthToken());
        assertEquals(MainActivity.class.getName(), className(nextStarted(signup)));
    }

    @Test
    public void walkthroughShowsFiveSlidesWithTheirCircleAndContinueOpensTabs() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.walkthroughSteps);
        LinearLayout circles = (LinearLayout) walkthrough.findViewById(R.id.stepIndications);
        // Five pages and five circle indicators, with the circle of the current page selected.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, circles.getChildCount());
        assertTrue(circles.getChildAt(0).isSelected());
        View first = slide(walkthrough, 0);
        assertEquals("It's time to step outside", ((TextView) first.findViewById(R.id.stepTitle)).getText().toString());
        // The first slide hides its Continue button.
        assertEquals(View.GONE, first.findViewById(R.id.btnContinue).getVisibility());

        // Jumping without animation moves the selection to the last circle and clears the first.
        pager.setCurrentItem(4, false);
        assertTrue(circles.getChildAt(4).isSelected());
        assertFalse(circles.getChildAt(0).isSelected());
        slide(walkthrough, 4).findViewById(R.id.btnContinue).performClick();
        assertEquals(MainActivity.class.getName(), className(nextStarted(walkthrough)));

        // recreate() checks that the slides are rebuilt with their texts after a configuration
        // change.
        WalkthroughActivity turned = Robolectric.buildActivity(WalkthroughActivity.class).setup().recreate().get();
        assertEquals("It's time to step outside", ((TextView) slide(turned, 0).findViewById(R.id.stepTitle)).getText().toString());
    }

    static View slide(WalkthroughActivity walkthrough, int position) {
        // Idling first lets the pager add its page fragments.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page
        // fragment can be found by that tag.
        return walkthrough.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.walkthroughSteps + ":" + position).getView();
    }

    @Test
    public void storedSessionIsRestoredAndAnUnknownTokenSignsOut() throws Exception {
        signIn();
        // Clearing the cached instance makes LoadCurrentUser read the stored session, as on a cold
        // start.
        setStatic(User.class, "currentUserInstance", null);
        User restored = User.LoadCurrentUser(RuntimeEnvironment.getApplication());
        assertEquals("ana@example.com", restored.email);
        // Loading returns the stored user at once; the profile check later replaces it with a
        // different object holding the server's data.
        waitFor("the profile check", () -> User.CurrentUser() != restored);
        assertEquals("Ana Pereira", User.CurrentUser().full_name);

        setStatic(User.class, "currentUserInstance", null);
        // After server.reset the stored token is refused. The load still returns a user at first,
        // and the check then signs out.
        server.reset();
        assertNotNull(User.LoadCurrentUser(RuntimeEnvironment.getApplication()));
        waitFor("the sign-out", () -> User.CurrentUser() == null);
        setStatic(User.class, "currentUserInstance", null);
        // Signing out also cleared the stored session, so a later load finds nothing.
        assertNull(User.LoadCurrentUser(RuntimeEnvironment.getApplication()));

        signIn();
        setStatic(User.class, "currentUserInstance", null);
        // A profile check that fails inside withoutApi keeps the stored user signed in; only a
        // refused token signs out.
        withoutApi(null, null, () -> {
            assertNotNull(User.LoadCurrentUser(RuntimeEnvironment.getApplication()));
            settle();
        });
        assertEquals("ana@example.com", User.CurrentUser().email);

        server.reset();
        setStatic(User.class, "currentUserInstance", null);
        assertNotNull(User.LoadCurrentUser(RuntimeEnvironment.getApplication()));
        // The instance is cleared while the check is still pending, and once everything settles
        // the refused token leaves no current user.
        setStatic(User.class, "currentUserInstance", null);
        settle();
        assertNull(User.CurrentUser());
    }
}
