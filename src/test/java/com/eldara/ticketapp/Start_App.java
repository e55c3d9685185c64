/*
 * Launches the home screen under Robolectric and prints its action bar title, the label of each of
 * the five tiles and every drawer item's title. It asserts nothing.
 */
package com.eldara.ticketapp;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.ticketapp.Activities.Home_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, Robolectric, and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start_App {

    @Test
    public void start() throws Exception {
        Home_Activity home = Test_Screens.startHome();
        System.out.println("== " + home.getClass().getSimpleName() + ": " + home.getSupportActionBar().getTitle());
        // Each tile is cast to a ViewGroup whose first child must be the TextView holding its
        // label; any other layout fails the cast.
        for (int id : new int[]{R.id.entry_event, R.id.specific_entry_event, R.id.temporary_exit, R.id.event_exit, R.id.ticket_information}) {
            System.out.println("[tile] " + ((TextView) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getText());
        }
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("[drawer] " + drawer.getItem(i).getTitle());
        }
    }
}
