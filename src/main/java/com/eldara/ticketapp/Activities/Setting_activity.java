/*
 * Lets the user view and edit the four connection settings and the audio switch. The fields start
 * from the Data_Model application object. Tapping a field opens a dialog whose Update writes that
 * one column to the settings table, the model and the field. The audio switch saves its state to
 * shared preferences as soon as it changes. The reset menu action puts the default values into the
 * fields, turns audio on and updates the model; if username, password and entity id are not empty,
 * it then writes all four columns through Save_Data.
 */
package com.eldara.ticketapp.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.eldara.ticketapp.Classes.Data_Model;
import com.eldara.ticketapp.Classes.Resource_Decompiler;
import com.eldara.ticketapp.R;

public class Setting_activity extends AppCompatActivity{

    /**
     * Each field opens showUpdateDialog when clicked, with codes 1 to 4 selecting username,
     * password, entity id and REST URI.
     */
    private EditText editText_entryid,editText_resturi,editText_username,editText_password;
    SQLiteDatabase liteDatabase;
    Data_Model data_model;
    private Switch switch_audio;
    SharedPreferences Check_Pref;
    SharedPreferences.Editor e;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        toolbar.setTitle("Setting");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        data_model=(Data_Model)getApplicationContext();
        // Uses the same database and preference names as Home_Activity, so what is saved here is
        // picked up by Home's get() when it resumes.
        liteDatabase=openOrCreateDatabase(Resource_Decompiler.Request_DB, MODE_PRIVATE, null);
        Check_Pref = getSharedPreferences(Resource_Decompiler.Request_Pref, MODE_PRIVATE);

        initView();
    }

    private void initView() {
        editText_username=(EditText)findViewById(R.id.editText_username);
        editText_password=(EditText)findViewById(R.id.editText_password);
        editText_entryid=(EditText)findViewById(R.id.editText_entryid);
        editText_resturi=(EditText) findViewById(R.id.editText_url);

        editText_username.setText(data_model.getUser_n());
        editText_password.setText(data_model.getUser_p());
        editText_entryid.setText(data_model.getEntity_id());
        editText_resturi.setText(data_model.getRest_uri());

        switch_audio=(Switch)findViewById(R.id.switch_audio);

        // The audio preference defaults to false when it has never been set.
        if (Check_Pref.getBoolean(Resource_Decompiler.Request_Audio,false)==true){
            switch_audio.setChecked(true);
        }else {
            switch_audio.setChecked(false);
        }


        // The listener is attached after the switch's initial state is set, so loading the screen
        // neither toasts nor writes. Later setChecked calls, such as the one in reset, do fire it.
        switch_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    Toast.makeText(Setting_activity.this.data_model, "Audio enable", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(Setting_activity.this.data_model, "Audio disable", Toast.LENGTH_SHORT).show();
                }
                e = Check_Pref.edit();
                e.putBoolean(Resource_Decompiler.Request_Audio,b);
                e.commit();
            }
        });

        editText_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateDialog(Setting_activity.this, data_model.getUser_n(),1,editText_username);
            }
        });

        editText_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateDialog(Setting_activity.this, data_model.getUser_p(),2,editText_password);
            }
        });

        editText_entryid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateDialog(Setting_activity.this, data_model.getEntity_id(),3,editText_entryid);
            }
        });

        editText_resturi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateDialog(Setting_activity.this, data_model.getRest_uri().replaceAll(" ", "%20").trim().replaceAll(System.getProperty("line.separator"), "").trim(),4,editText_resturi);
            }
        });




    }

    /**
     * txt is the dialog's starting text, update is the column code and edit_Text is the screen
     * field that is refreshed after saving; Discard closes the dialog without changing anything.
     */
    public void showUpdateDialog(Context context,String txt ,int update,EditText edit_Text) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate(R.layout.custom_updatedialog, null);
        dialogBuilder.setView(dialogView);

        final EditText editText = (EditText) dialogView.findViewById(R.id.editText_txt);
        editText.setText(txt);

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The field shows the value as stored: the REST URI in its encoded form, the others
                // trimmed.
                String stored = editText.getText().toString().trim();
                // These UPDATEs have no WHERE clause, so they set the column in every row of the
                // table, which is seeded with one row.
                if (update==1){
                    liteDatabase.execSQL("UPDATE "+Resource_Decompiler.Request_TDB+" SET "+Resource_Decompiler.Request_Username_DB+"=?;", new Object[]{editText.getText().toString().trim()});
                    data_model.setUser_n(editText.getText().toString());
                }else if (update==2){
                    liteDatabase.execSQL("UPDATE "+Resource_Decompiler.Request_TDB+" SET "+Resource_Decompiler.Request_Password_DB+"=?;", new Object[]{editText.getText().toString().trim()});
                    data_model.setUser_p(editText.getText().toString());
                }else if (update==3){
                    liteDatabase.execSQL("UPDATE "+Resource_Decompiler.Request_TDB+" SET "+Resource_Decompiler.Request_Entity_ID_DB+"=?;", new Object[]{editText.getText().toString().trim()});
                    data_model.setEntity_id(editText.getText().toString());
                }else if (update==4){
                    stored = editText.getText().toString().replaceAll(" ", "%20").replaceAll(System.getProperty("line.separator"), "").trim();
                    liteDatabase.execSQL("UPDATE " + Resource_Decompiler.Request_TDB + " SET " + Resource_Decompiler.Request_URI_DB + "=?;", new Object[]{stored});
                    data_model.setRest_uri(editText.getText().toString());
                }
                // The field always shows the stored form. For a code outside 1 to 4, it gets the
                // trimmed dialog text and nothing is saved.
                edit_Text.setText(stored);
            }
        });
        dialogBuilder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.action_default) {
            // The dialog is not cancelable, so the user must pick Yes or No to dismiss it.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.mipmap.ic_launcher);
            dialogBuilder.setTitle("Confirm!");
            dialogBuilder.setMessage("Are you sure to reset setting?");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    editText_username.setText(Resource_Decompiler.Request_Username);
                    editText_password.setText(Resource_Decompiler.Request_Password);
                    editText_entryid.setText(Resource_Decompiler.Request_Entity_ID);
                    editText_resturi.setText(Resource_Decompiler.Request_URI_API_REST);
                    // This fires the switch listener, which saves audio as enabled and shows its
                    // toast.
                    switch_audio.setChecked(true);


                    // The model takes the defaults from the fields before submit checks them.
                    data_model.setEntity_id(editText_entryid.getText().toString());
                    data_model.setUser_n(editText_username.getText().toString());
                    data_model.setUser_p(editText_password.getText().toString());
                    data_model.setRest_uri(editText_resturi.getText().toString());
                    submit();

                }
            });
            dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            dialogBuilder.show();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the trimmed username, password and entity id in that order; the first empty one shows
     * a toast and returns without saving. The URI is not checked.
     */
    private void submit() {
        String username = editText_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "Please enter username", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = editText_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
            return;
        }
        String entryid = editText_entryid.getText().toString().trim();
        if (TextUtils.isEmpty(entryid)) {
            Toast.makeText(this, "Please enter entry id", Toast.LENGTH_SHORT).show();
            return;
        }
    Save_Data();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate; any dialog callback that runs after this would
        // find it closed.
        liteDatabase.close();
        super.onDestroy();
    }

    /**
     * Writes the raw text of all four fields in a single UPDATE over every row, then confirms with
     * a toast.
     */
    public  void Save_Data(){
        liteDatabase.execSQL("UPDATE "+Resource_Decompiler.Request_TDB+" SET "+Resource_Decompiler.Request_Username_DB+"=?,"+Resource_Decompiler.Request_Password_DB+"=?,"+Resource_Decompiler.Request_Entity_ID_DB+"=?,"+Resource_Decompiler.Request_URI_DB+"=?;",
                new Object[]{editText_username.getText().toString(), editText_password.getText().toString(), editText_entryid.getText().toString(), editText_resturi.getText().toString()});
        Toast.makeText(data_model, "Setting change", Toast.LENGTH_SHORT).show();
    }
}
