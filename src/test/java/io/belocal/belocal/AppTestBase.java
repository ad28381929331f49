/*
 * Shared harness for the app's Robolectric tests. Before each test it resets the app's static
 * state and the stub ApiServer. The main looper is paused, so Retrofit callbacks only run when a
 * helper idles it. waitFor and settle idle the looper while real time passes for the HTTP threads.
 * withoutApi takes the server off its port for a block of steps. signIn, click and nextStarted are
 * steps the job tests build on.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestLogin;
import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.api.ResponseUser;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Preferences;
import io.belocal.belocal.models.Booking;
import io.belocal.belocal.models.Category;
import io.belocal.belocal.models.Config;
import io.belocal.belocal.models.Tour;
import io.belocal.belocal.models.Tours;
import io.belocal.belocal.models.User;
import io.belocal.stub.ApiServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in on this machine's loopback, started
 * once on the port of the app's api_url setting and reset before every test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * The server is static, so it starts once and is kept across tests. It listens on the port of
     * the app's api_url, so the app needs no other setup.
     */
    static ApiServer server;

    @Before
    public void resetAppAndServer() throws Exception {
        if (server == null) {
            server = new ApiServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
            server.start(URI.create(Core.getApiUrl()).getPort());
        }
        // This runs before every test, the first included, so each test starts from the same
        // server state.
        server.reset();
        // The app keeps its current tour, booking, category, favourites and search requests in
        // static Globals fields, which outlive a test, so fresh values are put back each time.
        Globals.CurrentTour = new Tour();
        Globals.CurrentBookingRequest = new Booking();
        Globals.CurrentCategory = new Category();
        Globals.Favourites = Tours.FavouriteTours();
        Globals.CurrentToursRequest = new RequestTours();
        Globals.CurrentSearchToursRequest = new RequestTours();
        // User and Config cache their instances in private statics; clearing them means no test
        // starts signed in or with an earlier config.
        setStatic(User.class, "currentUserInstance", null);
        setStatic(Config.class, "currentConfigInstance", null);
        // Picasso keeps the first test's application; each test has its own.
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
    }

    /**
     * Writes a static field whatever its visibility. A wrong name throws NoSuchFieldException and
     * fails the setup.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: the app's API calls
     * answer on it.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds of wall-clock time; fail throws, which also ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idleFor moves the paused looper's clock on by 10 ms and runs what is due, so delayed
            // posts fire. The sleep gives the HTTP client and server threads real time between
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs anything posted after the condition became true, such as work queued by the
        // callback that made it true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second, so that answers to calls already sent arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("half a second", () -> System.currentTimeMillis() > end);
    }

    interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps with the stand-in away from its port: nothing listens there (as with no
     * network), or a bare server answers every request with the given status and body.
     */
    static void withoutApi(Integer status, String body, Steps steps) throws Exception {
        int port = URI.create(Core.getApiUrl()).getPort();
        server.stop();
        HttpServer bare = null;
        // A null status leaves the port free, so the app's connections are refused. A non-null
        // status needs a non-null body.
        if (status != null) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            bare = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            bare.createContext("/", exchange -> {
                exchange.getRequestBody().readAllBytes();
                // The request body is read before answering. A length of -1 tells HttpServer there
                // is no response body, which an empty body needs.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            bare.start();
        }
        try {
            steps.run();
        } finally {
            if (bare != null) {
                bare.stop(0);
            }
            server.start(port);
        }
    }

    /** Skips the welcome and walkthrough screens, as after a first run. */
    static void markFirstRunDone() {
        Preferences.SaveBoolean(RuntimeEnvironment.getApplication(), Preferences.WELCOME_SEEN, true);
        Preferences.SaveBoolean(RuntimeEnvironment.getApplication(), Preferences.WALKTHROUGH_SEEN, true);
    }

    /** Signs the stand-in's known user in through the app's own API client and user store. */
    static User signIn() {
        RequestLogin login = new RequestLogin();
        login.email = "ana@example.com";
        login.password = "belocal1";
        // A one-element array lets the anonymous callback hand out its result, since captured
        // locals must be effectively final.
        final ResponseUser[] result = new ResponseUser[1];
        Core.getApiClient().loginWithEmailAndPassword(login, new Callback<ResponseUser>() {
            @Override
            public void success(ResponseUser responseUser, Response response) {
                result[0] = responseUser;
            }

            @Override
            public void failure(RetrofitError error) {
                fail("login failed: " + error);
            }
        });
        waitFor("login", () -> result[0] != null);
        // Stores the answer through the app's own user store with the application context, then
        // returns the user read back from it.
        User.SetCurrentUser(result[0], RuntimeEnvironment.getApplication());
        return User.CurrentUser();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Performs the click, then idles the looper so the main-thread work it queued has run before
     * the next assertion.
     */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
