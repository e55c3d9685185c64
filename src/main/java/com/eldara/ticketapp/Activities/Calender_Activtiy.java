/*
 * Lets the user choose a ticket date, scans a barcode with the ZXing scanner and sends barcode
 * plus date to one of five REST endpoints chosen by the "type" intent extra. A scan can start in
 * three ways: from the button, from onCreate when a date was stored by an earlier Send, or from
 * onResume when the "check" preference is true. The scan result arrives in onActivityResult, which
 * passes it to the matching request method. On a successful response, Send opens Result_Acticity
 * and stores the date, and Inserter then logs the date in a local SQLite table. Date_ is the state
 * that all of these steps read and write.
 */
package com.eldara.ticketapp.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.ticketapp.Classes.Data_Model;
import com.eldara.ticketapp.Classes.Resource_Decompiler;
import com.eldara.ticketapp.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class Calender_Activtiy extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the current instance in onCreate, so it holds the most recently created screen until
     * another one replaces it.
     */
    public static AppCompatActivity calender_activtiy;
    /**
     * Copy of the "check" preference read in onResume; when true there, a scan starts
     * automatically.
     */
    boolean Check;
    /**
     * Preference file holding the beep flag, the stored date written by Send and the "check" flag.
     */
    SharedPreferences Check_Pref;
    private Button current_btn;
    Data_Model data_model;
    /**
     * Editor reused for every preference write; each write is committed synchronously with
     * commit().
     */
    SharedPreferences.Editor e;
    /**
     * Progress layout shown while a scanned code is being sent; failure handlers and onResume's
     * automatic-scan path hide it, the success path does not.
     */
    LinearLayout linlaHeaderProgress_login;
    /**
     * Opened in onCreate and written only by Inserter.
     */
    SQLiteDatabase liteDatabase;
    TextView name_textView;
    private IntentIntegrator qrScan;
    /**
     * radio_c selects today's date and radio_s a custom date; each click handler unchecks the
     * other so exactly one stays checked.
     */
    private RadioButton radio_c;
    private RadioButton radio_s;
    /**
     * textView_c shows today's or the stored date, textView_s the custom date picked in the
     * dialog.
     */
    private TextView textView_c;
    private TextView textView_s;
    /**
     * Value of the "type" extra, "1" to "5", which picks the endpoint in onActivityResult.
     */
    String type = "";
    /**
     * Date in yyyy-MM-dd form sent with every request and stored by Send; onCreate fills it before
     * any scan can start.
     */
    String Date_ = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender__activtiy);
        calender_activtiy = this;
        // The application object is the Data_Model that supplies the user name, password and REST
        // base URI used by every request.
        this.data_model = (Data_Model) getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.calender_toolbar);
        toolbar.setTitle("Select Your Date");
        setSupportActionBar(toolbar);
        // Binds the views used just below (name_textView, both radios, both date views), so it
        // must come before them.
        initView();
        // Opened before any scan can start, because a successful response calls Inserter, which
        // uses it.
        this.liteDatabase = openOrCreateDatabase(Resource_Decompiler.Request_DB, MODE_PRIVATE, null);
        this.Check_Pref = getSharedPreferences(Resource_Decompiler.Request_Pref, MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.qrScan = new IntentIntegrator(this);
        // Beep follows the audio preference, which counts as off when it is unset.
        if (this.Check_Pref.getBoolean(Resource_Decompiler.Request_Audio, false)) {
            this.qrScan.setBeepEnabled(true);
        } else {
            this.qrScan.setBeepEnabled(false);
        }
        // An empty stored date means no earlier Send has run, so today's date is used. Otherwise
        // this screen reopens after a successful scan and starts scanning at once with the stored
        // date.
        this.Date_ = this.Check_Pref.getString(Resource_Decompiler.Request_IS_Date, "");
        if (this.Date_.equals("")) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            this.Date_ = df.format(c.getTime());
        } else {
            // "check" is cleared right after starting the scan, so the onResume that follows
            // onCreate does not start a second scan.
            this.qrScan.initiateScan();
            this.e = this.Check_Pref.edit();
            this.e.putBoolean("check", false);
            this.e.commit();
        }
        // Values other than "1" to "5" make onActivityResult send nothing.
        this.type = getIntent().getStringExtra("type");
        this.name_textView.setText(getIntent().getStringExtra("name"));
        // radio_c is always selected at start, so textView_c shows Date_ whether it came from the
        // preference or from today.
        this.radio_s.setChecked(false);
        this.radio_c.setChecked(true);
        // Only one of the two date views is shown at a time.
        this.textView_c.setVisibility(View.VISIBLE);
        this.textView_s.setVisibility(View.GONE);
        this.textView_c.setText(this.Date_);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen; super is still called afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        this.radio_c = (RadioButton) findViewById(R.id.radio_c);
        this.textView_c = (TextView) findViewById(R.id.textView_c);
        this.radio_s = (RadioButton) findViewById(R.id.radio_s);
        this.textView_s = (TextView) findViewById(R.id.textView_s);
        this.name_textView = (TextView) findViewById(R.id.name_textView);
        this.current_btn = (Button) findViewById(R.id.current_btn);
        this.linlaHeaderProgress_login = (LinearLayout) findViewById(R.id.linlaHeaderProgress_login);
        this.current_btn.setOnClickListener(this);
        // Choosing the current-date option recomputes today and overwrites any custom date picked
        // earlier.
        this.radio_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calender_Activtiy.this.radio_s.setChecked(false);
                Calender_Activtiy.this.radio_c.setChecked(true);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calender_Activtiy.this.Date_ = df.format(c.getTime());
                Calender_Activtiy.this.textView_c.setVisibility(View.VISIBLE);
                Calender_Activtiy.this.textView_s.setVisibility(View.GONE);
                Calender_Activtiy.this.textView_c.setText(Calender_Activtiy.this.Date_);
            }
        });
        // Choosing custom hides the current date and opens the picker; textView_s becomes visible
        // only when Pick is pressed, so Discard leaves no date view showing while Date_ keeps its
        // previous value.
        this.radio_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calender_Activtiy.this.radio_c.setChecked(false);
                Calender_Activtiy.this.radio_s.setChecked(true);
                Calender_Activtiy.this.textView_c.setVisibility(View.GONE);
                Calender_Activtiy.this.showDatePickerDialog(Calender_Activtiy.this);
            }
        });
        // Tapping the shown custom date reopens the picker to change it.
        this.textView_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calender_Activtiy.this.showDatePickerDialog(Calender_Activtiy.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_btn:
                // Only this manual path checks connectivity; the automatic scans in onCreate and
                // onResume start without checking.
                if (isNetworkAvailable(this)) {
                    this.qrScan.initiateScan();
                    return;
                } else {
                    Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        // When "check" is true, scanning restarts and the flag is cleared so the next resume does
        // not scan again. The progress layout, which the success path leaves visible, is hidden
        // here.
        this.Check = this.Check_Pref.getBoolean("check", false);
        if (this.Check) {
            this.qrScan.initiateScan();
            this.e = this.Check_Pref.edit();
            this.e.putBoolean("check", false);
            this.e.commit();
            this.linlaHeaderProgress_login.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the connected state counts; a network that is still connecting gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled, so nothing is sent.
            if (result.getContents() != null) {
                this.linlaHeaderProgress_login.setVisibility(View.VISIBLE);
                // Date_ is read at this moment, so the date that is selected when the scan returns
                // is the one sent.
                if (this.type.equals("1")) {
                    getEntry_Event(result.getContents(), this.Date_);
                } else if (this.type.equals("2")) {
                    getTemporary_exit(result.getContents(), this.Date_);
                } else if (this.type.equals("3")) {
                    getevent_exit(result.getContents(), this.Date_);
                } else if (this.type.equals("4")) {
                    getTicket_information(result.getContents(), this.Date_);
                } else if (this.type.equals("5")) {
                    // Type "5" also needs the "event_id" extra, which Event_Activtivity's list
                    // supplies.
                    getSpecificEntry_Event(result.getContents(), this.Date_, getIntent().getStringExtra("event_id"));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the custom-date dialog.
     */
    public void showDatePickerDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog provides the container.
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
        dialogBuilder.setTitle("Pick Your Custom Date");
        dialogBuilder.setPositiveButton("Pick", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Calender_Activtiy.this.textView_s.setVisibility(View.VISIBLE);
                // DatePicker months are zero-based, so one is added; a month or day below 10 gets
                // a leading zero to match yyyy-MM-dd. Example: month index 2 becomes 3 and is
                // written "-03", and day 7 is written "-07".
                int month = datePicker.getMonth() + 1;
                if (month < 10) {
                    Calender_Activtiy.this.Date_ = datePicker.getYear() + "-0" + month;
                } else {
                    Calender_Activtiy.this.Date_ = datePicker.getYear() + "-" + month;
                }
                if (datePicker.getDayOfMonth() < 10) {
                    Calender_Activtiy.this.Date_ = Calender_Activtiy.this.Date_ + "-0" + datePicker.getDayOfMonth();
                } else {
                    Calender_Activtiy.this.Date_ = Calender_Activtiy.this.Date_ + "-" + datePicker.getDayOfMonth();
                }
                Calender_Activtiy.this.textView_s.setText(Calender_Activtiy.this.Date_);
            }
        });
        // Discard only closes the dialog; Date_ and the views stay unchanged.
        dialogBuilder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * POSTs ticket_entry with barcode and date placed as path text, the barcode encoded as one path
     * segment. Basic auth uses the Data_Model credentials.
     */
    private void getEntry_Event(String barcode, String date) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(this.data_model.getUser_n(), this.data_model.getUser_p());
        // The URL is the base URI + "ticket_entry/barcode=<encoded barcode>/date=<date>", with the
        // date appended as is.
        client.post(this.data_model.getRest_uri() + "ticket_entry/barcode=" + Uri.encode(barcode) + "/date=" + date, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                Toast.makeText(Calender_Activtiy.this, "" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Calender_Activtiy.this.Send(response.toString());
                Calender_Activtiy.this.Inserter(Calender_Activtiy.this.Date_);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                    Toast.makeText(Calender_Activtiy.this, "No route was found matching the URL and request method", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("RESult", "");
            }
        });
    }

    /**
     * Same flow as getEntry_Event, sent to the ticket_temp_exit endpoint for type "2".
     */
    private void getTemporary_exit(String barcode, String date) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(this.data_model.getUser_n(), this.data_model.getUser_p());
        client.post(this.data_model.getRest_uri() + "ticket_temp_exit/barcode=" + Uri.encode(barcode) + "/date=" + date, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                Toast.makeText(Calender_Activtiy.this, "" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // On success the progress layout stays visible until onResume hides it.
                Calender_Activtiy.this.Send(response.toString());
                Calender_Activtiy.this.Inserter(Calender_Activtiy.this.Date_);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                    Toast.makeText(Calender_Activtiy.this, "No route was found matching the URL and request method", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("RESult", "");
            }
        });
    }

    /**
     * Same flow as getEntry_Event, sent to the ticket_exit endpoint for type "3".
     */
    private void getevent_exit(String barcode, String date) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(this.data_model.getUser_n(), this.data_model.getUser_p());
        client.post(this.data_model.getRest_uri() + "ticket_exit/barcode=" + Uri.encode(barcode) + "/date=" + date, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                Toast.makeText(Calender_Activtiy.this, "" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Calender_Activtiy.this.Send(response.toString());
                Calender_Activtiy.this.Inserter(Calender_Activtiy.this.Date_);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                    Toast.makeText(Calender_Activtiy.this, "No route was found matching the URL and request method", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("RESult", "");
            }
        });
    }

    /**
     * Type "4": looks a ticket up with GET instead of POST, using the same URL shape; responses
     * are handled as in the POST methods.
     */
    private void getTicket_information(String barcode, String date) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The client's own GET encoding first decodes the URL, which would turn an encoded slash
        // in the barcode back into a path separator; the URL is sent as built, as POST sends it.
        client.setURLEncodingEnabled(false);
        client.setBasicAuth(this.data_model.getUser_n(), this.data_model.getUser_p());
        client.get(this.data_model.getRest_uri() + "ticket/barcode=" + Uri.encode(barcode) + "/date=" + date, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                Toast.makeText(Calender_Activtiy.this, "" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Calender_Activtiy.this.Send(response.toString());
                Calender_Activtiy.this.Inserter(Calender_Activtiy.this.Date_);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                    Toast.makeText(Calender_Activtiy.this, "No route was found matching the URL and request method", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("RESult", "");
            }
        });
    }

    /**
     * Type "5": the ticket_entry URL plus an "/event_id=" segment holding the event chosen in
     * Event_Activtivity, appended without encoding.
     */
    private void getSpecificEntry_Event(String barcode, String date, String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(this.data_model.getUser_n(), this.data_model.getUser_p());
        client.post(this.data_model.getRest_uri() + "ticket_entry/barcode=" + Uri.encode(barcode) + "/date=" + date + "/event_id=" + id, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                Toast.makeText(Calender_Activtiy.this, "" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Calender_Activtiy.this.Send(response.toString());
                Calender_Activtiy.this.Inserter(Calender_Activtiy.this.Date_);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    Calender_Activtiy.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                    Toast.makeText(Calender_Activtiy.this, "No route was found matching the URL and request method", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("RESult", "");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears "check" so a leftover flag cannot start a scan automatically the next time this
        // screen resumes.
        this.e = this.Check_Pref.edit();
        this.e.putBoolean("check", false);
        this.e.commit();
        super.onBackPressed();
    }

    /**
     * Passes the raw JSON text to Result_Acticity, then stores Date_ so a new instance of this
     * screen starts scanning at once with that date (see onCreate).
     */
    public void Send(String res) {
        Intent i = new Intent(this, Result_Acticity.class);
        i.putExtra("response", res);
        startActivity(i);
        this.e = this.Check_Pref.edit();
        this.e.putString(Resource_Decompiler.Request_IS_Date, this.Date_);
        this.e.commit();
    }

    @Override
    protected void onDestroy() {
        // Clears "check" on every destroy, which also covers exits other than Back.
        this.e = this.Check_Pref.edit();
        this.e.putBoolean("check", false);
        this.e.commit();
        super.onDestroy();
    }

    /**
     * Creates the cache table on first use, then appends one row holding D on each call, so
     * repeated scans add duplicate dates; D is bound as a parameter, not joined into the SQL text.
     */
    public void Inserter(String D) {
        this.liteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Resource_Decompiler.Request_TDB_Cache + "(" + Resource_Decompiler.Request_DB_Date + " VARCHAR );");
        this.liteDatabase.execSQL("INSERT INTO " + Resource_Decompiler.Request_TDB_Cache + "(" + Resource_Decompiler.Request_DB_Date + ") VALUES(? );", new Object[]{D});
    }
}
