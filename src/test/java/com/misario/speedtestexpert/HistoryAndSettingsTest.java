/*
 * Checks MainActivity's history, clear-history and settings tabs, started through AppDriver with
 * its static state reset and no server. Each test writes rows straight into the app's database
 * with AppDriver.insertResult, clicks the tab buttons, then reads back table rows, the
 * single-result view, stored settings and the JSON list. Each dialog click is followed by
 * AppDriver.idle so that the click's work runs on the main looper before the checks.
 */
package com.misario.speedtestexpert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsTest {
    /**
     * Looks up a TextView under a given row or view, so one table row's cells can be read apart
     * from the others.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Index 0 holds a row that is no result, as a cleared history still leaves one child, so
     * results start at index 1, newest first.
     */
    private static TableLayout results(AppDriver app) {
        return app.activity.findViewById(R.id.tableLayout_results);
    }

    @Test
    public void historyListsNewestFirstAndOpensARow() {
        AppDriver app = new AppDriver(null, 0);
        AppDriver.insertResult("12", "1280", "640", "wifi", "100,", "2026-03-04 15:06:07");
        // Inserted second with the later timestamp, so it must come first in the table.
        AppDriver.insertResult("34", "2560", "128", "md", "200,", "2026-03-05 09:10:11");
        app.activity.btn_history.performClick();

        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.view_history).getVisibility());
        TableLayout table = results(app);
        assertEquals(3, table.getChildCount());
        TableRow newest = (TableRow) table.getChildAt(1);
        // The stored timestamp is shown as day, short month name and year, a CR-LF break, then a
        // 12-hour time with AM or PM.
        assertEquals("05-Mar-2026\r\n09:10 AM", text(newest, R.id.historyRow_time));
        assertEquals("34", text(newest, R.id.historyRow_ping));
        // Stored figures are shown in Mbps as value × 8 / 1024: 2560 gives 20.0 and 128 gives 1.0.
        assertEquals("20.0", text(newest, R.id.historyRow_download));
        assertEquals("1.0", text(newest, R.id.historyRow_upload));
        assertEquals("Mbps", text(newest, R.id.historyRow_downUnit));
        ImageView network = newest.findViewById(R.id.historyRow_network);
        // The icon comes from the stored network type: md gives the md drawable, wifi the wifi
        // drawable.
        assertEquals(R.drawable.md, shadowOf(network.getDrawable()).getCreatedFromResId());
        ImageView wifi = table.getChildAt(2).findViewById(R.id.historyRow_network);
        assertEquals(R.drawable.wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        // getColumns joins each row's values with a trailing comma, newest row first.
        assertArrayEquals(new String[] {"34,2560,", "12,1280,"}, MainActivity.db.getColumns("ping", "download"));

        // Clicking a row opens that result: its 1280 and 640 become 10.0 and 5.0, and the stored
        // public IP is shown after an IP prefix.
        table.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.view_single_result).getVisibility());
        assertEquals("12", app.text(R.id.singleResult_ping));
        assertEquals("10.0", app.text(R.id.singleResult_down));
        assertEquals("5.0", app.text(R.id.singleResult_up));
        assertEquals("IP: 203.0.113.7", app.text(R.id.txtPublicIP));
        // The graph string was "100," repeated 30 times, so sample 29, the last, reads 100.
        assertEquals(100, app.activity.result_dwSpeed[29]);
        assertNotNull(((ImageView) app.activity.findViewById(R.id.result_imageView)).getDrawable());
    }

    private static AlertDialog confirmClear(AppDriver app) {
        app.activity.btn_clearHistory.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void clearHistoryAsksFirst() {
        AppDriver app = new AppDriver(null, 0);
        AppDriver.insertResult("12", "1280", "640", "wifi", "100,", "2026-03-04 15:06:07");
        app.activity.btn_history.performClick();

        // Declining keeps the row and the table's two children.
        confirmClear(app).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(1, MainActivity.db.getResults().length);
        assertEquals(2, results(app).getChildCount());

        // Confirming deletes every row, leaves only the non-result row and empties the JSON list.
        confirmClear(app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(0, MainActivity.db.getResults().length);
        assertEquals(1, results(app).getChildCount());
        assertEquals("[]", app.activity.updateDataOnHTML());
    }

    @Test
    public void unitIsStoredReadBackAndFollowedByTheFigures() {
        AppDriver app = new AppDriver(null, 0);
        AppDriver.insertResult("12", "1280", "640", "wifi", "100,", "2026-03-04 15:06:07");
        app.activity.btn_settings.performClick();
        // Choosing KB/s sets MyView.mainUnit, what getUnit returns and the stored speed_unit
        // alike.
        app.activity.radio_KBs.performClick();

        assertEquals("KB/s", MyView.mainUnit);
        assertEquals("KB/s", app.activity.getUnit());
        assertEquals("KB/s", ((Hashtable<?, ?>) MainActivity.db.getColumns3("setting", "speed_unit")[0]).get("speed_unit"));
        // a fresh install leaves rate_count unset
        assertEquals("", ((Hashtable<?, ?>) MainActivity.db.getColumns2("speed_unit", "rate_count")[0]).get("rate_count"));
        app.activity.btn_history.performClick();
        // In KB/s the stored 1280 is shown unconverted, with KB/s as its unit.
        assertEquals("1280", text(results(app).getChildAt(1), R.id.historyRow_download));
        assertEquals("KB/s", text(results(app).getChildAt(1), R.id.historyRow_upUnit));

        // A new activity on the same database ticks the KB/s radio, which shows the unit is read
        // back; AppDriver does not reset mainUnit itself.
        AppDriver next = new AppDriver(null, 0);
        assertTrue(next.activity.radio_KBs.isChecked());
        assertFalse(next.activity.radio_mbps.isChecked());
        assertEquals("KB/s", MyView.mainUnit);
    }

    @Test
    public void historyIsGivenAsJsonAndAlertsShow() {
        AppDriver app = new AppDriver(null, 0);
        assertEquals("[]", app.activity.updateDataOnHTML());
        AppDriver.insertResult("12", "1280", "640", "md", "100,", "2026-03-04 15:06:07");
        // Each row becomes an object with ping, down, up, type and ts holding the stored strings.
        assertEquals("[{\"ping\":\"12\",\"down\":\"1280\",\"up\":\"640\",\"type\":\"md\",\"ts\":\"2026-03-04 15:06:07\"}]",
                app.activity.updateDataOnHTML());

        app.activity.alert("Hello");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
    }
}
