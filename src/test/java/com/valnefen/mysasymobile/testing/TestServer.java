package com.valnefen.mysasymobile.testing;

import android.os.SystemClock;

import com.google.firebase.FirebaseApp;
import com.rollbar.android.Rollbar;
import com.valnefen.mysasymobile.entity.User;
import com.valnefen.mysasymobile.model.EnvironmentManager;
import com.valnefen.mysasymobile.model.RepositoryManager;
import com.valnefen.mysasymobile.model.api.ApiManager;
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener;
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver;
import com.valnefen.mysasymobile.model.api.ApiResponse;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.UUID;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The stand-in server for tests: started once (per JVM, that is per Robolectric sandbox) on a free
 * loopback port, with the app pointed at it. Every call points EnvironmentManager at it again, so
 * a test that pointed the app elsewhere (an unreachable server) leaves nothing behind. It also
 * starts Firebase and Rollbar as the app's start (SplashActivity) does, for tests that begin at
 * another screen.
 */
public final class TestServer {
    /**
     * One server per sandbox; only start() sets it, while holding the class lock.
     */
    private static StubServer server;

    private TestServer() {
    }

    /**
     * Only the first call starts the server; every later call points the app at it again and
     * initializes Firebase again.
     */
    public static synchronized StubServer start() {
        if (server == null) {
            AndroidHttp.install();
            try {
                // Port 0 asks the system for any free port; baseUrl() then gives the address the
                // app must use.
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in server did not start", e);
            }
        }
        EnvironmentManager environment = EnvironmentManager.getInstance();
        environment.setServer(server.baseUrl());
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        if (!Rollbar.isInit()) {
            // Set up once per sandbox and enabled only when the environment is in production mode,
            // so test runs report nothing otherwise.
            Rollbar.init(RuntimeEnvironment.getApplication(), null, environment.getModeHuman(), true, false,
                    builder -> builder.enabled(environment.isProduction()).build());
        }
        return server;
    }

    /**
     * The app's state as on a new install, the device's clock the machine's. Robolectric gives each
     * test a new application and files,
     * but the app's singletons live on between the tests of one sandbox: their state is emptied.
     */
    public static void freshInstall() {
        // Also starts the server, so a test can begin with this call alone.
        start();
        // the device's clock is the machine's (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        RepositoryManager repository = RepositoryManager.instance;
        repository.setUser(null);
        repository.getBlogPosts().clear();
        repository.getTutorialPosts().clear();
        repository.setDisplayedBlogPost(null);
        repository.getMeasurements().clear();
        repository.clearOngoingMeasurement();
        repository.setSkipMeasurementWalkthrough(false);
        repository.getPastOngoingMeasurements().clear();
        repository.clearLastOngoingMeasurementTimestamp();
        repository.getDownloadImageForViewTaskRuntimeCache().clear();
        repository.getAdBanners().clear();
        repository.setAdBannerCountdown(null);
        repository.getCountries().clear();
        EnvironmentManager.getInstance().setMockHrm(false);
    }

    /** A progress listener that shows nothing. */
    public static final ApiManagerProgressListener QUIET = new ApiManagerProgressListener() {
        @Override
        public void hideProgressBar() {
        }

        @Override
        public void showProgressBar(Integer textResId) {
        }
    };

    /**
     * One request through ApiManager, answered. Its tasks hold the receiver weakly (BaseApiMethod),
     * so it is held here until the answer is in: a collection would drop the answer otherwise.
     */
    public static ApiResponse request(Consumer<ApiManagerResponseReceiver> send) {
        // A one-element array, since the lambda below cannot assign to a local variable.
        ApiResponse[] response = new ApiResponse[1];
        ApiManagerResponseReceiver receiver = output -> response[0] = output;
        send.accept(receiver);
        // A request that never answers fails the test here after 30 seconds.
        Await.until(30000, () -> response[0] != null);
        // The wait's lambda reads only the array, so without this fence the receiver could be
        // collected as soon as send.accept returns.
        Reference.reachabilityFence(receiver);
        return response[0];
    }

    /** Logs a user in through ApiManager and stores it, as the login screen does. */
    public static User storeUser(String email, String password) {
        start();
        ApiResponse response = request(receiver ->
                ApiManager.instance.loginViaEmailAndPassword(email, password, receiver, QUIET));
        if (!response.getSuccess()) {
            throw new AssertionError("Log-in of " + email + " refused: " + response.toString(RuntimeEnvironment.getApplication()));
        }
        User user = (User) response.getData();
        RepositoryManager.instance.setUser(user);
        RepositoryManager.instance.save(RuntimeEnvironment.getApplication());
        return user;
    }

    /**
     * Registers a new account on the server (Sport or SportTrial with a partner code, else FREE), as
     * the registration screens do, with the password {@link #PASSWORD}; returns its e-mail.
     */
    public static String register(String partnerCode, String gender) {
        start();
        // A random address on each call, so no two registrations clash on one e-mail within one
        // server's life.
        String email = "fresh-" + UUID.randomUUID() + "@example.com";
        ApiResponse response = request(receiver -> ApiManager.instance.registerViaEmailAndPassword(
                RuntimeEnvironment.getApplication(), receiver, email, PASSWORD, "Fresh", "Runner", gender,
                1, 2, 1990, "en", partnerCode, 1, null, null, null, null, QUIET));
        if (!response.getSuccess()) {
            throw new AssertionError("Registration refused: " + response.toString(RuntimeEnvironment.getApplication()));
        }
        return email;
    }

    /**
     * Shared by every account register() makes; pass it with the returned e-mail to storeUser to
     * log that account in.
     */
    public static final String PASSWORD = "fresh-password-1";
}
