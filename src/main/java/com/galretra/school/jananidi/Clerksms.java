/*
 * Lets a clerk pick a class from a dropdown and send one text message to it through the school
 * server. onCreate reads the server base URL from default shared preferences, then getData fetches
 * class titles with Volley and getClassTitles fills the spinner. onItemSelected keeps the chosen
 * title in session for the confirmation dialog's title. Pressing send with a non-empty message
 * opens a yes/no dialog, and only "Yes" calls uploadDetails, which posts the message and the
 * spinner's selection on the queue getData created. A counter beside the field shows the message
 * length as it is typed.
 */
package com.galretra.school.jananidi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own item-selected listener, so spinner choices go straight to session.
 */
public class Clerksms extends AppCompatActivity implements AdapterView.OnItemSelectedListener{


    /**
     * Holds the "Section" array from the last successful class-list response.
     */
    private JSONArray result;
    /**
     * Backing list for the spinner adapter; titles are appended in server order and never cleared,
     * which works because getData runs once per onCreate.
     */
    private ArrayList<String> classTitles;
    public Spinner spinnersess;
    /**
     * Title of the selected class, set only by onItemSelected, so it is null until the spinner
     * first reports a selection.
     */
    String session;
    Button Send;
    TextView smscount;
    EditText msg;
    String schoolCodeString,schoolNameString,bulksms;
    String id;
    SharedPreferences prefs;
    /**
     * Created in getData and reused by uploadDetails, so both requests share one queue, which
     * onDestroy stops.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clerksms);
        // Each preference read below falls back to its own key name when the key is unset.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        schoolCodeString = prefs.getString("SCHOOLCODE", "SCHOOLCODE");
        schoolNameString = prefs.getString("SCHOOLNAME", "SCHOOLNAME");
        bulksms = prefs.getString("bulksms", "bulksms");



        //Initializing the list of spinner items
        classTitles = new ArrayList<String>();
        Send=findViewById(R.id.SubmitSms);
        msg=findViewById(R.id.messSms);
        smscount=findViewById(R.id.smssms);

        spinnersess=findViewById(R.id.spinnersession);
        // Registered before any adapter exists, so the selection the spinner makes once items
        // arrive is delivered to onItemSelected.
        spinnersess.setOnItemSelectedListener(Clerksms.this);
        //Calling method getData to get the JSON data
        getData();

        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an inline error and sends nothing.
                if(msg.getText().toString().isEmpty()){
                    msg.setError("Type Message");
                }
                else {

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Clerksms.this);
                    // For example, with "Class 5" selected the title reads "Send Sms To All Class
                    // 5".
                    alertDialog.setTitle("Send Sms To All "+session);
                    alertDialog.setMessage("Are You Sure Do you want to send SMS ?");
                    alertDialog.setIcon(R.drawable.logonew);

                    // Setting Positive "Yes" Button
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The send request is built only after the dialog closes on Yes; No
                            // just dismisses it.
                            uploadDetails();
                        }
                    });

                    // Setting Negative "NO" Button
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.create().show();
                }
            }
        });
        msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the field's whole current length, not the count argument, so typing "Hi
                // all" shows 6 whatever edit triggered the call.
                smscount.setText(String.valueOf(msg.length()));

            }



            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatcher threads so no further queued request is sent after the
        // activity ends.
        requestQueue.stop();
    }


    //Dropdown
    private void getData(){
        //Creating a string request
        try {

            String url = prefs.getString("jsonurl", "url") + "/clerknames.php";
            // The constructor without a method argument issues a GET.
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //Parsing the json response
                            JSONObject j = null;
                            try {
                                j = new JSONObject(response);
                                //Getting the JSON array from the response
                                result = j.getJSONArray("Section");
                                // Expects a body like
                                // {"Section":[{"class_title":"Nursery"},{"class_title":"LKG"}]},
                                // which yields spinner items Nursery and LKG; a missing key or
                                // malformed body lands in the catch and leaves the spinner empty.
                                getClassTitles(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        // Network errors are ignored here, so the spinner simply stays empty.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });

            //Creating a request queue
            requestQueue = Volley.newRequestQueue(Clerksms.this);

            //Adding request to the queue
            requestQueue.add(stringRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Throws on the first element lacking class_title; titles added before it stay in the list,
     * but the adapter is never set, so none of them show.
     */
    private void getClassTitles(JSONArray j) throws JSONException {
        //Traversing through all the items in the json array
        for(int i=0;i<j.length();i++){
            //Getting json object
            JSONObject json = j.getJSONObject(i);

            //Adding the class title to array list
            classTitles.add(json.getString(ClassConfig.TAG_USERNAME));

        }
        //Setting adapter to show the items in the spinner
        spinnersess.setAdapter(new ArrayAdapter<String>(Clerksms.this, android.R.layout.simple_spinner_dropdown_item, classTitles));

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the displayed string of the chosen row.
        session=parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //Uploading Details to the server

    private void uploadDetails() {
        try {

            // Not cancelable, so it stays up until one of the two listeners below dismisses it.
            final ProgressDialog loading = ProgressDialog.show(Clerksms.this, "Sending SMS...", "Please wait...", false, false);
            String url = prefs.getString("jsonurl", "url") + "/clerksms.php";
            final StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //dismissing the progress dialog
                    loading.dismiss();
                    //showing the server response
                    Toast.makeText(Clerksms.this, response, Toast.LENGTH_LONG).show();
                    // Clearing the field after a reply also resets the counter to 0 through the
                    // text watcher.
                    msg.setText("");

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //dismissing the progress dialog
                    loading.dismiss();

                    //showing the error message
                    Toast.makeText(Clerksms.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Read when Volley builds the POST body, so it reflects the views at send
                    // time, not at confirmation.
                    //Creating parameters
                    Map<String, String> params = new Hashtable<String, String>();

                    params.put("message", msg.getText().toString().trim());
                    // Sends the spinner's current item directly rather than session, though both
                    // come from the same selection.
                    params.put("select", spinnersess.getSelectedItem().toString());



                    return params;
                }


            };
            // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
            // multiplier.
            sr.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //Adding request to the queue that getData created
            requestQueue.add(sr);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
    }

}
