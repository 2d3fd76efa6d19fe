package com.dorvilix.binhtd.musicplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.dorvilix.binhtd.musicplayer.Api.ApiBuilder;
import com.dorvilix.binhtd.musicplayer.Api.SoundCloudApiBuilder;
import com.dorvilix.binhtd.musicplayer.UI.MainActivity;
import com.dorvilix.binhtd.musicplayer.UI.SplashActivity;
import com.dorvilix.binhtd.musicplayer.service.MediaPlayerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stub server, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static StubServer server;
    protected ServiceController<MediaPlayerService> service;

    @Before
    public void useStubServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        pointApisAt("http://127.0.0.1:" + server.port() + "/");
        // the host's part: the player gets media info for every stream, and the service that the
        // screens start and bind is created, started and handed to their binds
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        service = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
    }

    protected static void pointApisAt(String baseUrl) {
        System.setProperty(ApiBuilder.BASE_URL_SETTING, baseUrl + "config/");
        System.setProperty(SoundCloudApiBuilder.BASE_URL_SETTING, baseUrl + "soundcloud/");
    }

    /**
     * Idles the main looper until the condition holds (network answers arrive on it), for 5 s at most.
     */
    protected static void idleUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 5 s");
    }

    /**
     * Idles the main looper for this long in real time, so that network answers still on their way
     * are handled.
     */
    protected static void idleFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A server whose answer waits until the latch opens, as on a slow network.
     */
    protected static MockWebServer slowServer(CountDownLatch answer, MockResponse response) {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await();
                return response;
            }
        });
        return server;
    }

    /**
     * Starts the launcher activity as Android would, and the activity it hands over to once the
     * config has arrived.
     */
    protected static ActivityController<MainActivity> startProgram() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /**
     * The action bar's menu, as AppCompat filled it.
     */
    protected static Menu optionsMenu(Activity activity) {
        Toolbar actionBar = find(activity, android.support.v7.appcompat.R.id.action_bar);
        return actionBar.getMenu();
    }

    protected static <T extends View> T find(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
