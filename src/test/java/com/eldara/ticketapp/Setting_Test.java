/*
 * Tests of the Settings screen, which is opened from home through the drawer before each test.
 * Values are edited through each field's dialog. row reads back the settings table, whose first
 * four columns are expected to hold user name, password, entity id and REST URL in that order. The
 * audio switch is checked through the BEEP_ENABLED extra of the scanner intent, and the reset menu
 * item through its confirmation dialog.
 */
package com.eldara.ticketapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Switch;

import com.eldara.ticketapp.Activities.Calender_Activtiy;
import com.eldara.ticketapp.Activities.Home_Activity;
import com.eldara.ticketapp.Activities.Setting_activity;
import com.eldara.ticketapp.Classes.Data_Model;
import com.eldara.ticketapp.Classes.Resource_Decompiler;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Setting_Test {
    Home_Activity home;
    Setting_activity settings;

    @Before
    public void openSettingsFromHome() throws Exception {
        home = Test_Screens.startHome();
        settings = Test_Screens.settings(home);
    }

    /**
     * Opens the app's database directly and asserts that the settings table holds exactly one row.
     * The first four columns of that row are returned as strings.
     */
    static String[] row(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(Resource_Decompiler.Request_DB, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM " + Resource_Decompiler.Request_TDB, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
        cursor.close();
        return row;
    }

    @Test
    public void updateStoresEachValueAndDiscardChangesNothing() throws Exception {
        Test_Screens.edit(settings, R.id.editText_username, "gate", true);
        Test_Screens.edit(settings, R.id.editText_password, "secret", true);
        Test_Screens.edit(settings, R.id.editText_entryid, "7", true);
        Test_Screens.edit(settings, R.id.editText_url, "http://127.0.0.1:1/api/", true);
        // Discard must leave both the stored row and the field's text at the last updated value.
        Test_Screens.edit(settings, R.id.editText_username, "nobody", false);
        String[] expected = {"gate", "secret", "7", "http://127.0.0.1:1/api/"};
        assertEquals(String.join("|", expected), String.join("|", row(home)));
        assertEquals("gate", ((EditText) settings.findViewById(R.id.editText_username)).getText().toString());

        Data_Model data_model = (Data_Model) home.getApplication();
        // Blanking the in-memory values and then resuming home checks that all four values are
        // reloaded from the table into Data_Model.
        data_model.setUser_n("");
        data_model.setRest_uri("");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(String.join("|", expected), String.join("|", data_model.getUser_n(), data_model.getUser_p(),
                data_model.getEntity_id(), data_model.getRest_uri()));
    }

    @Test
    public void audioSwitchIsStoredAndTheScanBeepFollowsIt() throws Exception {
        ((Switch) settings.findViewById(R.id.switch_audio)).setChecked(true);
        assertTrue(home.getSharedPreferences(Resource_Decompiler.Request_Pref, Context.MODE_PRIVATE)
                .getBoolean(Resource_Decompiler.Request_Audio, false));
        // In the first pass the switch is on, so the scanner intent must carry BEEP_ENABLED true.
        // The default given to getBooleanExtra is always the opposite of the expected value, so a
        // missing extra fails the assertion. The switch is turned off before the second pass.
        for (boolean beep : new boolean[]{true, false}) {
            Calender_Activtiy scan = Test_Screens.open(Calender_Activtiy.class, Test_Screens.drawer(home, R.id.entry_event));
            scan.findViewById(R.id.current_btn).performClick();
            assertEquals(beep, shadowOf(scan).getNextStartedActivity().getBooleanExtra("BEEP_ENABLED", !beep));
            ((Switch) settings.findViewById(R.id.switch_audio)).setChecked(false);
        }
    }

    @Test
    public void resetRestoresTheDefaultsUnlessARequiredFieldIsBlank() throws Exception {
        Test_Screens.edit(settings, R.id.editText_password, "secret", true);
        Test_Screens.edit(settings, R.id.editText_url, "http://127.0.0.1:1/api/", true);
        shadowOf(settings).clickMenuItem(R.id.action_default);
        // Confirming the reset dialog writes the Request_ defaults back to the table and shows the
        // change toast.
        Test_Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Setting change", ShadowToast.getTextOfLatestToast());
        String[] defaults = {Resource_Decompiler.Request_Username, Resource_Decompiler.Request_Password,
                Resource_Decompiler.Request_Entity_ID, Resource_Decompiler.Request_URI_API_REST};
        assertEquals(String.join("|", defaults), String.join("|", row(home)));

        String saved = Resource_Decompiler.Request_Password;
        // The default password is set to a single space to make reset refuse with a prompt and
        // keep the password the user set. finally restores the saved value, so a failed press
        // cannot leave the changed default for later tests.
        Resource_Decompiler.Request_Password = " ";
        try {
            Test_Screens.edit(settings, R.id.editText_password, "secret", true);
            shadowOf(settings).clickMenuItem(R.id.action_default);
            Test_Screens.press(AlertDialog.BUTTON_POSITIVE);
        } finally {
            Resource_Decompiler.Request_Password = saved;
        }
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertEquals("secret", row(home)[1]);
    }
}
