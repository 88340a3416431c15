/*
 * Checks when MainActivity shows its rate-us prompt, driven by the setting table's rate_count and
 * is_rated columns. startWithCount starts the app once so the setting row exists, clears recorded
 * dialogs, writes the count and starts again, so the latest dialog is the second start's prompt or
 * null.
 */
package com.misario.speedtestexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {
    /**
     * Reads one column of the first setting row.
     */
    private static String setting(String column) {
        return (String) ((Hashtable<?, ?>) MainActivity.db.getColumns3("setting", column)[0]).get(column);
    }

    private AppDriver app;

    /** Starts the app with the given visit count and gives the rate-us prompt, if it shows. */
    private AlertDialog startWithCount(String count) {
        new AppDriver(null, 0);
        ShadowDialog.reset();
        MainActivity.db.update("update setting set rate_count='" + count + "'");
        app = new AppDriver(null, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptShowsOnTheSecondAndFromTheEighteenthVisit() {
        // Counts 1 and 17 give no prompt; 2, 18 and 40 do, and the prompt at 2 moves the count to
        // 3.
        assertNull(startWithCount("1"));
        assertNull(startWithCount("17"));
        AlertDialog prompt = startWithCount("2");
        assertTrue(prompt.isShowing());
        assertEquals("3", setting("rate_count"));
        assertTrue(startWithCount("18").isShowing());
        assertTrue(startWithCount("40").isShowing());

        prompt = startWithCount("18");
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(prompt.isShowing());
        // After declining at 18 the count stands at 3 and is_rated stays empty.
        assertEquals("3", setting("rate_count"));
        assertEquals("", setting("is_rated"));
    }

    @Test
    public void rateNowStoresTheRatingAndOpensTheMarket() {
        AlertDialog prompt = startWithCount("2");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Rate now stores is_rated as 1 and opens the store page of the app's own package; a later
        // start at 18 shows nothing.
        assertEquals("1", setting("is_rated"));
        Intent market = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.misario.speedtestexpert", market.getDataString());
        assertNull(startWithCount("18"));
    }

    @Test
    public void eachShownResultCountsOneVisitUntilRated() {
        app = new AppDriver(null, 0);
        // Each showResult adds one from the unset count, so two give 2, which prompts on the next
        // start.
        app.activity.showResult();
        app.activity.showResult();
        assertEquals("2", setting("rate_count"));
        new AppDriver(null, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MainActivity.db.update("update setting set is_rated='1'");
        AppDriver rated = new AppDriver(null, 0);
        // Once rated, neither the start nor a shown result moves the count from 3.
        rated.activity.showResult();
        assertEquals("3", setting("rate_count"));
    }
}
