/*
 * Shows the outcome of a request passed in as the JSON string extra "response". Its boolean
 * "status" picks a green success layout or a red error layout, and its "message" fills the text.
 * Once both fields are read, the "check" flag is set to true in the shared preferences. The button
 * and the up arrow close the screen, and the home action also closes the Calender_Activtiy
 * instance behind it.
 */
package com.eldara.ticketapp.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.ticketapp.Classes.Resource_Decompiler;
import com.eldara.ticketapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Result_Acticity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Parsed in onCreate from the "response" extra; initView reads it, so the parse must happen
     * first.
     */
    JSONObject Response;
    SharedPreferences.Editor editor;

    SharedPreferences Check_Pref;
    private ImageView img;
    private TextView report,msg_textview;
    private LinearLayout  header_layout;
    private Button reload_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result__acticity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.result_toollbar);
        toolbar.setTitle("Entry Result");
        setSupportActionBar(toolbar);

        try {
            Check_Pref = getSharedPreferences(Resource_Decompiler.Request_Pref, MODE_PRIVATE);
            // The extra must be JSON object text; on a JSONException the error is printed and
            // Response stays unset.
            Response=new JSONObject(getIntent().getStringExtra("response"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.result_home, menu);

        return true;
    }

    private void initView() {
        img=(ImageView)findViewById(R.id.img);
        report=(TextView)findViewById(R.id.report);
        header_layout=(LinearLayout)findViewById(R.id.header_layout);
        msg_textview=(TextView)findViewById(R.id.msg_textview);
        reload_btn=(Button)findViewById(R.id.reload_btn);
        reload_btn.setOnClickListener(this);

        try{
            // If "status" or "message" is missing, a JSONException skips the remaining view setup
            // and the flag write.
            boolean sucess=Response.getBoolean("status");
            Log.d("Re__",Response.toString());
            String txt=Response.getString("message");

            if (sucess){
                header_layout.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                report.setText("Sucess");
                img.setBackground(getResources().getDrawable(R.drawable.img_sucess));
                msg_textview.setText(txt);
                reload_btn.setBackground(getResources().getDrawable(R.drawable.shape_sucessbutton));
                reload_btn.setText("Continue");
            }else {
                header_layout.setBackgroundColor(getResources().getColor(R.color.colorRed));
                report.setText("Error");
                img.setBackground(getResources().getDrawable(R.drawable.img_faild));
                msg_textview.setText(txt);
                reload_btn.setBackground(getResources().getDrawable(R.drawable.shape_faildbutton));
                reload_btn.setText("Try again");
            }

       // Reached only after both keys are read, so the flag is written for success and failure
       // alike.
       editor = Check_Pref.edit();
        editor.putBoolean("check",true);
            editor.commit();
        }catch (JSONException x){
            x.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if (item.getItemId() == R.id.action_home) {
            // Finishes the activity held in Calender_Activtiy's static calender_activtiy field,
            // then this one, so both screens close together.
            Calender_Activtiy.calender_activtiy.finish();
            finish();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The button closes the screen for both outcomes; "Continue" and "Try again" differ
            // only in their label and background.
            case R.id.reload_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
