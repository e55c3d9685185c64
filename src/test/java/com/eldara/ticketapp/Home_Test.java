/*
 * Robolectric tests of the home screen. Each test launches it through Test_Screens.startHome, then
 * checks four things: the default settings it loads into the Data_Model application object, the
 * screens its tiles and drawer items start, the offline warning, and the cache-clearing paths.
 * Started intents are read from the activity's shadow, so a click must come before
 * getNextStartedActivity, and each read consumes the intent it returns.
 */
package com.eldara.ticketapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.eldara.ticketapp.Activities.Calender_Activtiy;
import com.eldara.ticketapp.Activities.Event_Activtivity;
import com.eldara.ticketapp.Activities.Home_Activity;
import com.eldara.ticketapp.Activities.Setting_activity;
import com.eldara.ticketapp.Classes.Data_Model;
import com.eldara.ticketapp.Classes.Resource_Decompiler;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Home_Test {

    @Test
    public void startLoadsTheDefaultSettingsIntoDataModel() throws Exception {
        Home_Activity home = Test_Screens.startHome();
        // The application object is cast to Data_Model, so the manifest must name it as the
        // application class. Its four getters are expected to hold the Request_ default constants
        // right after a fresh start.
        Data_Model data_model = (Data_Model) home.getApplication();
        assertEquals(Resource_Decompiler.Request_Username, data_model.getUser_n());
        assertEquals(Resource_Decompiler.Request_Password, data_model.getUser_p());
        assertEquals(Resource_Decompiler.Request_Entity_ID, data_model.getEntity_id());
        assertEquals(Resource_Decompiler.Request_URI_API_REST, data_model.getRest_uri());
    }

    @Test
    public void eachTileAndItsDrawerItemOpenTheSameScreen() throws Exception {
        Home_Activity home = Test_Screens.startHome();
        // items and names are parallel arrays. Entry i must open the scan screen with type i + 1
        // as a string, so Entry Event sends "1" and Ticket Information sends "4".
        int[] items = {R.id.entry_event, R.id.temporary_exit, R.id.event_exit, R.id.ticket_information};
        String[] names = {"Entry Event", "Temporary Exit", "Event Exit", "Ticket Information"};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            // Two intents are checked for each item. The first is the one the tile click just
            // started, read first so it is consumed before the drawer tap. The second is the one
            // Test_Screens.drawer returns after tapping the drawer item with the same id.
            for (Intent intent : new Intent[]{shadowOf(home).getNextStartedActivity(), Test_Screens.drawer(home, items[i])}) {
                assertEquals(Calender_Activtiy.class.getName(), intent.getComponent().getClassName());
                assertEquals(String.valueOf(i + 1), intent.getStringExtra("type"));
                assertEquals(names[i], intent.getStringExtra("name"));
            }
        }
        // Specific Entry Event is kept out of the loop because it opens the event list rather than
        // the scan screen, and its type and name are not checked here.
        home.findViewById(R.id.specific_entry_event).performClick();
        assertEquals(Event_Activtivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Event_Activtivity.class.getName(),
                Test_Screens.drawer(home, R.id.specific_entry_event).getComponent().getClassName());
        assertEquals(Setting_activity.class.getName(), Test_Screens.drawer(home, R.id.nav_setting).getComponent().getClassName());
    }

    @Test
    public void offlineHomeWarnsAndTheScanButtonStartsNoScan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check fail during the home screen's setup.
        // The warning toast is therefore already recorded when startHome returns.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Home_Activity home = Test_Screens.startHome();
        assertEquals("No internet Connection", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.entry_event).performClick();
        // Clearing the recorded toasts here means the next assertion proves the scan screen's
        // button raised its own warning, not the one left over from the home screen.
        ShadowToast.reset();
        Calender_Activtiy scan = Test_Screens.open(Calender_Activtiy.class, shadowOf(home).getNextStartedActivity());
        scan.findViewById(R.id.current_btn).performClick();
        assertEquals("No internet Connection", ShadowToast.getTextOfLatestToast());
        // No started activity means the barcode scanner was never launched while offline.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void cacheClearBlanksTheDateAndBackEmptiesTheCacheTable() throws Exception {
        Home_Activity home = Test_Screens.startHome();
        // commit writes the preference synchronously, so the date is stored before the cache
        // drawer item runs.
        home.getSharedPreferences(Resource_Decompiler.Request_Pref, Context.MODE_PRIVATE).edit()
                .putString(Resource_Decompiler.Request_IS_Date, "2026-08-01").commit();
        // The cache item is expected to blank the stored date. The scan screen opened next must
        // then start no scan by itself and show today's date in textView_c.
        Test_Screens.drawer(home, R.id.nav_cache);
        assertEquals("Cache clear", ShadowToast.getTextOfLatestToast());
        Calender_Activtiy scan = Test_Screens.open(Calender_Activtiy.class, Test_Screens.drawer(home, R.id.entry_event));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(Test_Screens.today(), ((TextView) scan.findViewById(R.id.textView_c)).getText().toString());

        // Inserter is called directly to put a row in the cache table. The back press on home can
        // then be seen to empty that table and leave the stored date as an empty string rather
        // than null.
        scan.Inserter("2026-08-01");
        home.onBackPressed();
        SQLiteDatabase db = home.openOrCreateDatabase(Resource_Decompiler.Request_DB, Context.MODE_PRIVATE, null);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, Resource_Decompiler.Request_TDB_Cache));
        assertEquals("", home.getSharedPreferences(Resource_Decompiler.Request_Pref, Context.MODE_PRIVATE)
                .getString(Resource_Decompiler.Request_IS_Date, null));
    }
}
