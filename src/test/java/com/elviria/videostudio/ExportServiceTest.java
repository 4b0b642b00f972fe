/*
 * Robolectric tests for ExportService: they start the service through a ServiceController, then
 * check its foreground notification and the static wake lock field wl. They also call the static
 * build method directly to check progress and completion notifications. Because wl is shared
 * static state, reset clears it before each test.
 */
package com.elviria.videostudio;

import static android.app.Notification.*;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Notification;
import android.content.Intent;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ExportServiceTest {
    @Before public void reset() { ExportService.wl = null; }

    ServiceController<ExportService> start() {
        // startCommand passes flags 0 and start id 1; the stacking test adds start id 2 on the
        // same controller.
        return Robolectric.buildService(ExportService.class).create().startCommand(0, 1);
    }

    @Test public void startRunsInForegroundHoldingWakeLock() {
        Notification n = shadowOf(start().get()).getLastForegroundNotification();
        assertEquals("export", n.getChannelId());
        assertTrue(n.extras.getBoolean(EXTRA_PROGRESS_INDETERMINATE));
        assertTrue(ExportService.wl.isHeld());
    }

    @Test public void repeatedStartsStackNoAcquire() {
        // Two starts followed by one destroy must leave the lock released, so a second start must
        // not add a second acquire.
        start().startCommand(0, 2).destroy();
        assertFalse(ExportService.wl.isHeld());
    }

    @Test public void lockTimesOutAfterFourHoursAndStopToleratesIt() {
        var s = start();
        // 239 minutes is one short of the four-hour (240-minute) timeout, and the next two minutes
        // reach 241, past it.
        idleMainLooper(239, MINUTES);
        assertTrue(ExportService.wl.isHeld());
        idleMainLooper(2, MINUTES);
        assertFalse(ExportService.wl.isHeld());
        // Destroying after the lock has already timed out must not throw.
        s.destroy();
    }

    @Test public void progressIsOngoingAndDeterminate() {
        Notification n = ExportService.build(RuntimeEnvironment.getApplication(), 40, "x", false);
        assertTrue((n.flags & FLAG_ONGOING_EVENT) != 0);
        assertEquals(40, n.extras.getInt(EXTRA_PROGRESS));
        assertFalse(n.extras.getBoolean(EXTRA_PROGRESS_INDETERMINATE));
        assertTrue(n.extras.getString(EXTRA_TITLE).endsWith(" 40%"));
    }

    @Test public void completionIsCancelledByTapThatBringsMainActivityToFront() {
        Notification n = ExportService.build(RuntimeEnvironment.getApplication(), 100, "x", true);
        // Masking both flags and expecting only FLAG_AUTO_CANCEL checks that the finished
        // notification is dismissable and no longer ongoing.
        assertEquals(FLAG_AUTO_CANCEL, n.flags & (FLAG_AUTO_CANCEL | FLAG_ONGOING_EVENT));
        Intent it = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        int front = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(front, it.getFlags() & front);
        // Launching MainActivity with the saved intent checks that the activity starts from it.
        Robolectric.buildActivity(MainActivity.class, it).setup();
    }
}
