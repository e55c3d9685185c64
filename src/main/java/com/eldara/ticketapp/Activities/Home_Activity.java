/*
 * Serves as the app's main menu. On creation it opens the shared preferences and the local
 * database, seeds the one-row settings table on the first run, and copies that row into the
 * Data_Model application object through get(). onResume calls get() again, so values saved in
 * Setting_activity show up when the user comes back. The five tiles and the drawer items start
 * Calender_Activtiy with a type code and title, or start Event_Activtivity or Setting_activity.
 * Leaving through back or destroy empties the cache table and blanks the stored date preference.
 */
package com.eldara.ticketapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldara.ticketapp.Classes.Data_Model;
import com.eldara.ticketapp.Classes.Resource_Decompiler;
import com.eldara.ticketapp.R;

public class Home_Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each tile's click handler matches a drawer item in onNavigationItemSelected with the same
     * extras, so a change to one should also be made to the other.
     */
    private LinearLayout specific_entry_event,entry_event,temporary_exit,event_exit,ticket_information;
    /**
     * Opened in onCreate and closed at the end of onDestroy; get, onBackPressed and onDestroy all
     * rely on it being open.
     */
    SQLiteDatabase liteDatabase;
    Data_Model data_model;
/**
 * Holds the first-run flag and the cached date string; e is the editor reused for every write to
 * it.
 */
SharedPreferences Check_Pref;
    SharedPreferences.Editor e;
    LinearLayout linlaHeaderProgress_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Check_Pref = getSharedPreferences(Resource_Decompiler.Request_Pref, MODE_PRIVATE);
        liteDatabase=openOrCreateDatabase(Resource_Decompiler.Request_DB, MODE_PRIVATE, null);
        // On the first start the settings table gets its one row of defaults, the same values
        // Settings' reset writes.
        if (!Check_Pref.getBoolean(Resource_Decompiler.Request_CDB, false)){
            // get() reads columns by position 0 to 3, so this order (username, password, entity
            // id, URI) must stay in step with it.
            liteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+Resource_Decompiler.Request_TDB+"("+Resource_Decompiler.Request_Username_DB+" VARCHAR,"+Resource_Decompiler.Request_Password_DB+" VARCHAR,"+Resource_Decompiler.Request_Entity_ID_DB+" VARCHAR,"+Resource_Decompiler.Request_URI_DB+" VARCHAR);");
            liteDatabase.execSQL("INSERT INTO "+Resource_Decompiler.Request_TDB+" VALUES(?,?,?,?);", new Object[]{Resource_Decompiler.Request_Username, Resource_Decompiler.Request_Password, Resource_Decompiler.Request_Entity_ID, Resource_Decompiler.Request_URI_API_REST});
            e=Check_Pref.edit();
            e.putBoolean(Resource_Decompiler.Request_CDB,true);
            // commit writes synchronously, so the flag is stored before the activity goes on.
            e.commit();
        }
        // Must be assigned before get() runs, because get dereferences it; a null model would
        // throw inside get's catch-all and leave nothing loaded, with no visible error.
        data_model=(Data_Model)getApplicationContext();

        get();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only a warning: the screen still opens and works offline.
        if (!isNetworkAvailable(Home_Activity.this)){
            Toast.makeText(Home_Activity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        entry_event=(LinearLayout)findViewById(R.id.entry_event);
        specific_entry_event=(LinearLayout)findViewById(R.id.specific_entry_event);
        temporary_exit=(LinearLayout)findViewById(R.id.temporary_exit);
        event_exit=(LinearLayout)findViewById(R.id.event_exit);
        ticket_information=(LinearLayout)findViewById(R.id.ticket_information);
        linlaHeaderProgress_login=(LinearLayout)findViewById(R.id.linlaHeaderProgress_login);

        entry_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type codes "1" to "4" go with the titles "Entry Event", "Temporary Exit",
                // "Event Exit" and "Ticket Information", and the same pairs are used in the drawer
                // handler.
                Intent intent=new Intent(Home_Activity.this, Calender_Activtiy.class);
                intent.putExtra("type","1");
                intent.putExtra("name","Entry Event");
                startActivity(intent);
            }
        });

        specific_entry_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home_Activity.this, Event_Activtivity.class));
            }
        });

        temporary_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Home_Activity.this, Calender_Activtiy.class);
                intent.putExtra("type","2");
                intent.putExtra("name","Temporary Exit");
                startActivity(intent);
            }
        });

        event_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Home_Activity.this, Calender_Activtiy.class);
                intent.putExtra("type","3");
                intent.putExtra("name","Event Exit");
                startActivity(intent);
            }
        });

        ticket_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Home_Activity.this, Calender_Activtiy.class);
                intent.putExtra("type","4");
                intent.putExtra("name","Ticket Information");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        get();
        super.onResume();
    }

    /**
     * Walks every row of the settings table and copies it into the model, so each row overwrites
     * the one before; with the single seeded row, the model ends up holding that row. Any failure,
     * such as a missing table, is printed and leaves the model's earlier values in place.
     */
    public void get(){
        try{
            Cursor cursor_entryp=liteDatabase.rawQuery("SELECT * FROM "+Resource_Decompiler.Request_TDB+";",null);
            while (cursor_entryp.moveToNext()){
                data_model.setUser_n(cursor_entryp.getString(0));
                data_model.setUser_p(cursor_entryp.getString(1));
                data_model.setEntity_id(cursor_entryp.getString(2));
                data_model.setRest_uri(cursor_entryp.getString(3));
            }
            cursor_entryp.close();
        }catch (Exception x){
            x.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings action is consumed without doing anything; the settings screen is reached
        // through the nav_setting drawer item instead.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

       if (id == R.id.entry_event) {
           Intent intent=new Intent(this, Calender_Activtiy.class);
           intent.putExtra("type","1");
           intent.putExtra("name","Entry Event");
           startActivity(intent);

        } else if (id == R.id.specific_entry_event) {
           startActivity(new Intent(this, Event_Activtivity.class));
        }else if (id == R.id.temporary_exit) {
           Intent intent=new Intent(this, Calender_Activtiy.class);
           intent.putExtra("type","2");
           intent.putExtra("name","Temporary Exit");
           startActivity(intent);

        }else if (id == R.id.event_exit) {
           Intent intent=new Intent(this, Calender_Activtiy.class);
           intent.putExtra("type","3");
           intent.putExtra("name","Event Exit");
           startActivity(intent);
        }else if (id == R.id.ticket_information) {
           Intent intent=new Intent(this, Calender_Activtiy.class);
           intent.putExtra("type","4");
           intent.putExtra("name","Ticket Information");
           startActivity(intent);
       } else if (id == R.id.nav_setting) {
           startActivity(new Intent(Home_Activity.this, Setting_activity.class));
       } else if (id == R.id.nav_cache) {
            // Clearing the cache only blanks the date preference; unlike onBackPressed, it leaves
            // the rows in the cache table.
            e=Check_Pref.edit();
            e.putString(Resource_Decompiler.Request_IS_Date,"");
            e.commit();
            Toast.makeText(data_model, "Cache clear", Toast.LENGTH_SHORT).show();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after any item, including ids that match no branch, and returning true
        // marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when the
     * active one is not connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
   public void onBackPressed() {
        try{
            // Back from the home screen clears the cache table and the date before super finishes
            // the activity; a failure is printed and does not block leaving.
            liteDatabase.execSQL("DELETE  FROM  "+Resource_Decompiler.Request_TDB_Cache+";");
            e=Check_Pref.edit();
            e.putString(Resource_Decompiler.Request_IS_Date,"");
            e.commit();
        }catch (Exception x){
            x.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            // Same clean-up as onBackPressed, then the database is closed; the close comes last
            // because the delete needs the open connection.
            liteDatabase.execSQL("DELETE  FROM  "+Resource_Decompiler.Request_TDB_Cache+";");
            e=Check_Pref.edit();
            e.putString(Resource_Decompiler.Request_IS_Date,"");
            e.commit();
            liteDatabase.close();
        }catch (Exception x){
            x.printStackTrace();
        }
        super.onDestroy();
    }
}
