/*
 * Checks the launch path. The launcher intent for the package opens HomeActivity inside the App
 * application class, which exposes itself through App.getAppContext, and creating the home screen
 * starts BackgroundScanServices. The second test clicks the four screen buttons in turn and checks
 * each started activity by class name.
 */
package com.caltabex.photo.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.caltabex.photo.finder.services.BackgroundScanServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTestCase {

    @Test
    public void launchOpensHomeInTheAppAndStartsTheHashingService() {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame on the class, so even a subclass of App would fail.
        assertSame(App.class, app.getClass());
        assertSame(app, App.getAppContext());
        // Resolved through the package manager, as a launcher would do it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(HomeActivity.class, launch).setup();

        // The first service started, which shows the home screen starts it during setup.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundScanServices.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // The recover button is left out because it starts a scan, not a screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.btn_images, R.id.btn_videos, R.id.btn_audio, R.id.btn_documents};
        Class<?>[] screens = {DuplicateImage.class, DuplicateVideo.class, DuplicateAudio.class, DuplicateDocument.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click is checked
            // against its own.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
