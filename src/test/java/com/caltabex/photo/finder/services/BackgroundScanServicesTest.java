/*
 * Tests the background scan service under Robolectric and reads its fields directly after the main
 * looper has been idled. The first test writes three images, two of them with identical bytes,
 * starts the service, and checks that its hash list holds each distinct MD5 exactly once. The
 * second test sets the scanning flag before the start. It checks that the start only clears the
 * flag, and that the next scan runs exactly ten hours later on the looper's clock.
 */
package com.caltabex.photo.finder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.caltabex.photo.finder.AppTestCase;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BackgroundScanServicesTest extends AppTestCase {

    /**
     * Gives the MD5 digest as 32 lowercase hex digits. Signum 1 makes BigInteger read the digest
     * as unsigned, and %032x puts back leading zeros the number drops, so a digest starting with
     * byte 0x0f prints as "0f…" rather than "f…".
     */
    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    @Test
    public void startKeepsEachDistinctImageHashOnce() throws Exception {
        write("a.jpg", png(Color.RED));
        // Same red image in a subfolder: it duplicates a.jpg by content, so it must not add a
        // third hash.
        write("DCIM/b.jpg", png(Color.RED));
        write("c.png", png(Color.BLUE));

        BackgroundScanServices service = Robolectric.buildService(BackgroundScanServices.class).create().startCommand(0, 1).get();
        idle();

        assertEquals(2, service.hashes.size());
        assertEquals(new HashSet<>(Arrays.asList(md5(png(Color.RED)), md5(png(Color.BLUE)))), new HashSet<>(service.hashes));
    }

    @Test
    public void startWhileScanningOnlyClearsTheFlagAndRunsAgainTenHoursLater() {
        ServiceController<BackgroundScanServices> controller = Robolectric.buildService(BackgroundScanServices.class).create();
        BackgroundScanServices service = controller.get();
        service.scanning = true;

        controller.startCommand(0, 1);
        idle();
        assertFalse(service.scanning);
        assertNull(service.hashes);

        // Advances to one second short of ten hours, so the null check after it proves no scan ran
        // early; the next second must then start one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(10).minusSeconds(1));
        assertNull(service.hashes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.scanning);
        assertNotNull(service.hashes);
    }
}
