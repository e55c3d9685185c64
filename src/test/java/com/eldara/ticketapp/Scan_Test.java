/*
 * End-to-end tests of the scan jobs against a TicketServer that is started before each test on a
 * free local port from stubs/tickets.txt and stopped after it. Setup points the app's REST URL at
 * that server through the Settings screen, so every request from the scan and event screens
 * reaches it. A scan is simulated by answering the screen's CaptureActivity intent with a barcode.
 * The reply is handled on the main looper, which await idles until the result screen has been
 * started. Ticket states live in the server's memory, so each test starts from fresh states.
 */
package com.eldara.ticketapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldara.ticketapp.Activities.Calender_Activtiy;
import com.eldara.ticketapp.Activities.Event_Activtivity;
import com.eldara.ticketapp.Activities.Home_Activity;
import com.eldara.ticketapp.Activities.Result_Acticity;
import com.eldara.ticketapp.Activities.Setting_activity;
import com.eldara.ticketapp.Classes.Resource_Decompiler;
import com.sun.net.httpserver.HttpServer;

import stubs.TicketServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The request jobs, against the ticket server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class Scan_Test {
    HttpServer server;
    Home_Activity home;
    Setting_activity settings;

    @Before
    public void pointSettingsAtTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        server = TicketServer.start(0, Paths.get("stubs/tickets.txt"));
        home = Test_Screens.startHome();
        settings = Test_Screens.settings(home);
        // The URL is saved through the Update button of the field's dialog, the same path a user's
        // edit takes. Its path must end with TicketServer.BASE, since the server only serves paths
        // under it.
        Test_Screens.edit(settings, R.id.editText_url, "http://127.0.0.1:" + server.getAddress().getPort() + TicketServer.BASE, true);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    Calender_Activtiy scanScreen(int item) {
        return Test_Screens.open(Calender_Activtiy.class, Test_Screens.drawer(home, item));
    }

    /** Hands the started scan the barcode and opens the result screen the reply leads to. */
    Result_Acticity send(Calender_Activtiy screen, String barcode, String report, String message) throws Exception {
        Test_Screens.scan(screen, barcode);
        // peekNextStartedActivity checks without consuming the intent, so getNextStartedActivity
        // below can still take it and open the result screen.
        Test_Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Result_Acticity result = Test_Screens.open(Result_Acticity.class, shadowOf(screen).getNextStartedActivity());
        // report shows "Sucess" or "Error" and msg_textview shows the server's message, so each
        // call pins both the status and the exact wording.
        assertEquals(report, ((TextView) result.findViewById(R.id.report)).getText().toString());
        assertEquals(message, ((TextView) result.findViewById(R.id.msg_textview)).getText().toString());
        return result;
    }

    Result_Acticity scan(Calender_Activtiy screen, String barcode, String report, String message) throws Exception {
        // Clicking current_btn starts the scanner for today's date, and send then answers that
        // scan. Screens that start their scan on their own are given to send directly instead.
        screen.findViewById(R.id.current_btn).performClick();
        return send(screen, barcode, report, message);
    }

    /** Opens the event list from the drawer and waits for its rows. */
    Event_Activtivity eventList() throws Exception {
        Event_Activtivity events = Test_Screens.open(Event_Activtivity.class, Test_Screens.drawer(home, R.id.specific_entry_event));
        ListView list = events.findViewById(R.id.event_listview);
        // The adapter is set only after the event reply has been handled, so its presence marks
        // the list as loaded.
        Test_Screens.await(() -> list.getAdapter() != null);
        return events;
    }

    /**
     * Reads a string from the app's shared preferences, or null when the key is absent.
     */
    String stored(String key) {
        return home.getSharedPreferences(Resource_Decompiler.Request_Pref, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void entryAdmitsATicketOnceAndCachesTheDate() throws Exception {
        Calender_Activtiy entry = scanScreen(R.id.entry_event);
        Result_Acticity result = scan(entry, "T1001", "Sucess", "Welcome to Winter Concert: ticket T1001 entered");
        assertEquals("Continue", ((TextView) result.findViewById(R.id.reload_btn)).getText().toString());
        // A successful entry stores today as the cached date and adds exactly one row to the cache
        // table. The repeated entry below is refused, and the result button's label switches from
        // Continue to Try again.
        assertEquals(Test_Screens.today(), stored(Resource_Decompiler.Request_IS_Date));
        assertEquals(1, DatabaseUtils.queryNumEntries(home.openOrCreateDatabase(Resource_Decompiler.Request_DB, 0, null),
                Resource_Decompiler.Request_TDB_Cache));
        result = scan(entry, "T1001", "Error", "Ticket T1001 is already inside");
        assertEquals("Try again", ((TextView) result.findViewById(R.id.reload_btn)).getText().toString());
        // A slash in the code stays part of the barcode, not a path of its own.
        scan(entry, "T1001/x", "Error", "Unknown ticket T1001/x");
    }

    @Test
    public void temporaryExitThenEventExitOnATicketInside() throws Exception {
        scan(scanScreen(R.id.entry_event), "T1001", "Sucess", "Welcome to Winter Concert: ticket T1001 entered");
        // The stored date of that success makes each next scan screen start its scan at once.
        send(scanScreen(R.id.temporary_exit), "T1001", "Sucess", "Ticket T1001 left Winter Concert and may come in again");
        send(scanScreen(R.id.entry_event), "T1001", "Sucess", "Welcome to Winter Concert: ticket T1001 entered");
        send(scanScreen(R.id.event_exit), "T1001", "Sucess", "Ticket T1001 made its final exit from Winter Concert");
    }

    @Test
    public void ticketInformationTellsTheTicket() throws Exception {
        Calender_Activtiy screen = scanScreen(R.id.ticket_information);
        // The information reply reports the ticket's state on today's date. It is outside because
        // this test made no entry.
        scan(screen, "T1002", "Sucess",
                "Ticket T1002: Jazz Night (event 12), valid on 2020-01-01..2099-12-31, outside on " + Test_Screens.today());
        scan(screen, "T1002/x", "Error", "Unknown ticket T1002/x");
    }

    @Test
    public void eventListShowsTheEventsOrTheServersRefusal() throws Exception {
        Event_Activtivity events = eventList();
        ListView list = events.findViewById(R.id.event_listview);
        // The two rows are the events of the configured entity. Row 1 is built through getView so
        // that its name, description and vendor text can be read.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Jazz Night|Small hall, doors at 20:00|Snacks by Blue Note Bar", String.join("|",
                ((TextView) row.findViewById(R.id.event_name)).getText(), ((TextView) row.findViewById(R.id.event_desp)).getText(),
                ((TextView) row.findViewById(R.id.event_vender_desp)).getText()));

        // A wrong password makes the server answer 401 with its message. The event screen is
        // expected to show that message as a toast and finish.
        Test_Screens.edit(settings, R.id.editText_password, "wrong", true);
        Event_Activtivity refused = Test_Screens.open(Event_Activtivity.class, Test_Screens.drawer(home, R.id.specific_entry_event));
        Test_Screens.await(refused::isFinishing);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specificEntrySendsTheTappedEvent() throws Exception {
        Event_Activtivity events = eventList();
        ListView list = events.findViewById(R.id.event_listview);
        // Tapping the row's relative_layout starts the scan screen with type "5" and the tapped
        // event. The server then refuses a ticket that belongs to another event.
        list.getAdapter().getView(1, null, list).findViewById(R.id.relative_layout).performClick();
        Intent intent = shadowOf(events).getNextStartedActivity();
        assertEquals("5", intent.getStringExtra("type"));
        Calender_Activtiy screen = Test_Screens.open(Calender_Activtiy.class, intent);
        scan(screen, "T1001", "Error", "Ticket T1001 is for Winter Concert, not for event 12");
        scan(screen, "T1002", "Sucess", "Welcome to Jazz Night: ticket T1002 entered");
    }

    @Test
    public void aCustomDateIsSentUntilTodayIsChosenAgain() throws Exception {
        Calender_Activtiy entry = scanScreen(R.id.entry_event);
        entry.findViewById(R.id.radio_s).performClick();
        ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(2026, 7, 1);
        Test_Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2026-08-01", ((TextView) entry.findViewById(R.id.textView_s)).getText().toString());
        scan(entry, "T1003", "Sucess", "Welcome to Winter Concert: ticket T1003 entered");
        // The stored date follows the custom date that was sent, not today.
        assertEquals("2026-08-01", stored(Resource_Decompiler.Request_IS_Date));

        // Choosing radio_c returns to today's date. The test expects this ticket to be refused as
        // not valid today, even though it was just admitted on the custom date.
        entry.findViewById(R.id.radio_c).performClick();
        scan(entry, "T1003", "Error", "Ticket T1003 is not valid on " + Test_Screens.today());
    }

    @Test
    public void continueScansAgainAndHomeClosesBothScreens() throws Exception {
        Calender_Activtiy entry = scanScreen(R.id.entry_event);
        Result_Acticity result = scan(entry, "T1002", "Sucess", "Welcome to Jazz Night: ticket T1002 entered");
        // Continue finishes the result screen. Resuming the scan screen afterwards is expected to
        // start the next scan at once, so send answers it without a click.
        result.findViewById(R.id.reload_btn).performClick();
        assertTrue(result.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(entry);
        result = send(entry, "T1002", "Error", "Ticket T1002 is already inside");
        // The home menu item must finish the result screen and the scan screen beneath it, with no
        // new scan started.
        shadowOf(result).clickMenuItem(R.id.action_home);
        assertTrue(result.isFinishing());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
