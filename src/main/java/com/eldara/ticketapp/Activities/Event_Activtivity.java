/*
 * Fetches the events of the entity stored in Data_Model with an authenticated GET and lists them;
 * tapping a row opens Calender_Activtiy as type "5" with that event's id. makeRequest runs from
 * initView during onCreate, and its callback fills four parallel lists that the inner adapter
 * reads by position. The lists are created only after the request is sent. The callback still
 * finds them, because the response is delivered on the main thread after onCreate returns.
 */
package com.eldara.ticketapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.ticketapp.Classes.Data_Model;
import com.eldara.ticketapp.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event_Activtivity extends AppCompatActivity {
    /**
     * The four lists stay index-aligned: entry i of each list belongs to the same event, and the
     * adapter and the row click rely on that.
     */
    ArrayList<String> arrayList_desp;
    ArrayList<String> arrayList_id;
    ArrayList<String> arrayList_title;
    ArrayList<String> arrayList_vender_desp;
    Data_Model data_model;
    private ListView event_listview;
    private LinearLayout linlaHeaderProgress_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event__activtivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Specific Event");
        setSupportActionBar(toolbar);
        initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.arrayList_id = new ArrayList<>();
        this.arrayList_title = new ArrayList<>();
        this.arrayList_desp = new ArrayList<>();
        this.arrayList_vender_desp = new ArrayList<>();
    }

    private void initView() {
        this.event_listview = (ListView) findViewById(R.id.event_listview);
        // Must be set before makeRequest, which reads the credentials, base URI and entity id from
        // it.
        this.data_model = (Data_Model) getApplicationContext();
        this.linlaHeaderProgress_login = (LinearLayout) findViewById(R.id.linlaHeaderProgress_login);
        makeRequest();
    }

    private void makeRequest() {
        // Stays visible until the success or failure callback hides it.
        this.linlaHeaderProgress_login.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(this.data_model.getUser_n(), this.data_model.getUser_p());
        // The entity id is appended to the path without encoding.
        client.get(this.data_model.getRest_uri() + "events/entity_id=" + this.data_model.getEntity_id(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    Event_Activtivity.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                    // The throwable's message is shown when errorResponse is null or has no "message".
                    Toast.makeText(Event_Activtivity.this, "" + (errorResponse != null && errorResponse.has("message") ? errorResponse.getString("message") : throwable.getMessage()), Toast.LENGTH_LONG).show();
                    Event_Activtivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the error body, which prints as "null" when none was parsed.
                Log.d("RESult", "" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // All four fields are read before anything is added, so an element missing
                        // a field is skipped as a whole and the lists stay aligned; the exception
                        // is only printed.
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        String event_id = jsonObject.getString("event_id");
                        String event_name = jsonObject.getString("event_name");
                        String event_desp = jsonObject.getString("event_description");
                        String event_veder_desp = jsonObject.getString("vendor_description");
                        Event_Activtivity.this.arrayList_id.add(event_id);
                        Event_Activtivity.this.arrayList_title.add(event_name);
                        Event_Activtivity.this.arrayList_desp.add(event_desp);
                        Event_Activtivity.this.arrayList_vender_desp.add(event_veder_desp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Event_Activtivity.this.linlaHeaderProgress_login.setVisibility(View.GONE);
                // The adapter takes its row count from the title list; the other lists are read by
                // the same position.
                Custom_adabpter adabpter = new Custom_adabpter(Event_Activtivity.this, R.layout.custom_event, Event_Activtivity.this.arrayList_title);
                Event_Activtivity.this.event_listview.setAdapter(adabpter);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter whose rows show title, description and vendor description for one position and open
     * the date screen for that event when tapped.
     */
    public class Custom_adabpter extends ArrayAdapter {
        /**
         * These fields hold only the views of the most recently bound row.
         */
        public TextView event_desp;
        public TextView event_name;
        public TextView event_vender_desp;
        public RelativeLayout relativeLayout;

        public Custom_adabpter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);
        }

        @Override
        @NonNull
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = Event_Activtivity.this.getLayoutInflater().inflate(R.layout.custom_event, parent, false);
            this.event_name = (TextView) view.findViewById(R.id.event_name);
            this.event_desp = (TextView) view.findViewById(R.id.event_desp);
            this.event_vender_desp = (TextView) view.findViewById(R.id.event_vender_desp);
            this.event_name.setText(Event_Activtivity.this.arrayList_title.get(position));
            this.event_desp.setText(Event_Activtivity.this.arrayList_desp.get(position));
            this.event_vender_desp.setText(Event_Activtivity.this.arrayList_vender_desp.get(position));
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            // position is final, so each row's listener keeps its own index.
            this.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Event_Activtivity.this, Calender_Activtiy.class);
                    intent.putExtra("type", "5");
                    intent.putExtra("name", "Specific Event");
                    // Taken from arrayList_id at the same position, which the list alignment
                    // guarantees belongs to the tapped title.
                    intent.putExtra("event_id", Event_Activtivity.this.arrayList_id.get(position));
                    Event_Activtivity.this.startActivity(intent);
                }
            });
            return view;
        }
    }
}
