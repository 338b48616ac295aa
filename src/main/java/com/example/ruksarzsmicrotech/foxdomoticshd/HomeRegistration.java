/*
 * Registers a new home with the remote service from a sign-up form. The click handler checks that
 * every field is filled, and validateInputs then checks the email format and that the passwords
 * match. With a working connection, the handler builds registrationUrl from the encoded values and
 * starts RegisterHomeTask. The task shows a progress dialog, fetches the reply off the UI thread
 * through ServiceHandler, and passes it to parseHomeResponse on the UI thread. That method reads
 * the home from the JSON reply, resets its stored status to "Offline", makes it the current home
 * with a fresh login row, dismisses the dialog and opens HomeActivity.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRegistration extends AppCompatActivity {
    Button registerButton;
    /**
     * Takes the service root from the "server.url" system property, or the built-in default when
     * the property is unset; registrationUrl appends the handler path and query to it.
     */
    String baseUrl = System.getProperty("server.url", "https://smarthome.service.example");
    String registrationUrl;
    String password,firstName,lastName,confirmPassword,email,address,homeName;
    /**
     * Created in onPreExecute and dismissed inside parseHomeResponse.
     */
    ProgressDialog progress;
    TextView homeNameView,firstNameView,lastNameView,emailView,passwordView,addressView,confirmPasswordView;
    public final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeregistration);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView title=new TextView(this);
        title.setTextSize(20);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText("REGISTER HOME");
        title.setTextColor(Color.parseColor("#eaeaea"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeNameView=findViewById(R.id.txthomename);
        firstNameView=findViewById(R.id.txtfirstname);
        lastNameView=findViewById(R.id.txtlastname);
        emailView=findViewById(R.id.txtemail);
        passwordView=findViewById(R.id.txtpassword);
        addressView=findViewById(R.id.txtaddress);
        registerButton=findViewById(R.id.btnregister);
        confirmPasswordView=findViewById(R.id.txtconfirmpassword);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown between reading the fields and starting the task is caught
                // at the end and dropped, so the tap then shows nothing.
                try {

                    //get textbox value
                    homeName = homeNameView.getText().toString();
                    firstName = firstNameView.getText().toString();
                    lastName = lastNameView.getText().toString();
                    email = emailView.getText().toString();
                    password = passwordView.getText().toString();
                    address = addressView.getText().toString();
                    confirmPassword = confirmPasswordView.getText().toString();

                    // The checks run in form order and stop at the first empty field, so each tap
                    // shows at most one toast; validateInputs runs only after every field has
                    // text.
                    if (homeName.isEmpty())
                        Toast.makeText(HomeRegistration.this, "Please enter Home Name", Toast.LENGTH_LONG).show();

                    else if (firstName.isEmpty())
                        Toast.makeText(HomeRegistration.this, "Please enter First Name", Toast.LENGTH_LONG).show();

                    else if (lastName.isEmpty())
                        Toast.makeText(HomeRegistration.this, "Please enter Last Name", Toast.LENGTH_LONG).show();

                    else if (email.isEmpty())
                        Toast.makeText(HomeRegistration.this, "Please enter EmailId", Toast.LENGTH_LONG).show();

                    else if (password.isEmpty())
                        Toast.makeText(HomeRegistration.this, "Please enter Password", Toast.LENGTH_LONG).show();
                    else if (confirmPassword.isEmpty())
                        Toast.makeText(HomeRegistration.this, "Please enter Confirm Password", Toast.LENGTH_LONG).show();
                    else if(validateInputs() == true) {
                        //checking internet connection is available for not...
                        NetworkChecker net = new NetworkChecker(getApplicationContext());
                        Boolean online;
                        // A failure inside isOnline is treated the same as having no connection.
                        try {
                            online = net.isOnline();
                        } catch (Exception e) {
                            online = false;
                        }
                        // Each value goes through Uri.encode before it joins the query, so a home
                        // name "My Home" is sent as "My%20Home" and an "&" in a password cannot
                        // split the query. The URL is kept in a field because RegisterHomeTask
                        // reads it from there.
                        if (!online) {

                            Toast.makeText(HomeRegistration.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
                        } else {
                            //If no Validation error visible,create new Thread to perform HomeRegistration request
                            registrationUrl = baseUrl + "/Home/AndroidHandler2.0/RegisterHome.ashx?homename=" + Uri.encode(homeName)
                                    + "&email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&address=" + Uri.encode(address) + "&firstname=" + Uri.encode(firstName) + "&lastname=" + Uri.encode(lastName);
                            // Showing progress dialog
                            new RegisterHomeTask().execute();

                        }
                    }
                }catch (Exception e){

                }
            }

            // Reads the views again rather than the fields. The email format is checked before the
            // password match; the first failure shows its toast and returns false, and the method
            // returns true only when both checks pass.
            private boolean validateInputs() {

                String pass = passwordView.getText().toString();
                String conpass = confirmPasswordView.getText().toString();
                String email = emailView.getText().toString();
                boolean valid = false;
                final Matcher matcher = emailPattern.matcher(email);
                if(!matcher.matches()){

                    Toast.makeText(HomeRegistration.this,"Invalid Email Address",Toast.LENGTH_SHORT).show();
                }
              else if (!pass.equals(conpass)) {
                    Toast.makeText(HomeRegistration.this, "Password Not matching", Toast.LENGTH_SHORT).show();
                }else{
              return true;
          }
                return valid;
            }
        });

    }
    // Async task to perform the home registration request.
    private class RegisterHomeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progress = new ProgressDialog(HomeRegistration.this);
            progress.setMessage("Please wait...");
            // Back can close the dialog, but the task keeps running and parseHomeResponse still
            // acts on the reply.
            progress.setCancelable(true);
            progress.show();

        }
        @Override
        protected String doInBackground(Void... params) {
            // An exception from makeServiceCall becomes a null result, which parseHomeResponse
            // logs as no data received.
            ServiceHandler serviceHandler = new ServiceHandler();
            String response;
            try {
                // response of the http request
                response = serviceHandler.makeServiceCall(registrationUrl, 1);
            } catch (Exception e) {
                return null;
            }
            Log.d("Response: ", "> " + response);
            return response;
        }
        /**
         * Runs on the UI thread, so the database writes, the dialog dismissal and startActivity in
         * parseHomeResponse all happen there.
         */
        @Override
        protected void onPostExecute(String result) {

            parseHomeResponse(result);
        }
    }
    /**
     * Expects a JSON object whose "Table" array holds rows with HOME_ID, HomeName, USER_ID and
     * OnlineAccess. Returns null when there is no reply, when the JSON does not fit, or when no
     * usable home id came back; otherwise it returns the list created at its start.
     */
    private ArrayList<HashMap<String,String>> parseHomeResponse(String result) {
        if (result != null) {
            try {

                ArrayList<HashMap<String, String>> homeList = new ArrayList<HashMap<String, String>>();
                // Getting JSON Array node
                JSONArray homes = null;
                JSONObject jsonRootObject = new JSONObject(result);
                homes = jsonRootObject.getJSONArray("Table");
                String registeredHomeName = null;
                String homeId = null;
                String userId = null;
                String onlineAccess = null;
                DbHelper db=new DbHelper(this);
                // Every row has its status reset to "Offline", but the variables keep only the
                // last row's values. With rows for homes 5 and 7, home 7 is the one made current
                // below.
                for (int i = 0; i < homes.length(); i++) {
                    JSONObject home = homes.getJSONObject(i);
                    homeId=home.getString("HOME_ID");
                    registeredHomeName = home.getString("HomeName");
                    userId = home.getString("USER_ID");
                    onlineAccess=home.getString("OnlineAccess");
                    db.deleteStatusByHome(Integer.parseInt(homeId));
                    db.insertStatus("Offline", Integer.parseInt(homeId));
                }
                // no row, or home id 0, means the server registered no home
                if (homeId == null || homeId.equalsIgnoreCase("0")) {
                    if(progress.isShowing()){
                        progress.dismiss();}
                    return null;
                }
                String[][] accountList;
                // When accounts are stored, the loop below runs its body once; when none are, the
                // else branch performs the same steps directly.
                accountList=db.getAllLoginDetails();
                if(accountList!=null) {

                    for (int j = 0; j < accountList.length; j++) {
                        String storedHomeId = accountList[j][1];
                        if(progress.isShowing()){
                            progress.dismiss();}
                        // The steps are the same whether or not column 1 of the first stored row
                        // (its home id) matches: clear the current homes, mark this home current
                        // with its user id, replace its login row with the form email and the
                        // server's name and online flag, then open HomeActivity.
                        if (homeId.equalsIgnoreCase(storedHomeId)) {
                            db.deleteAllCurrentHomes();
                            db.insertCurrentHome(Integer.parseInt(homeId), Integer.parseInt(userId));
                            db.deleteLoginDetailsByHome(Integer.parseInt(homeId));
                            db.insertLoginDetail(String.valueOf(email), Integer.parseInt(homeId), registeredHomeName, Integer.parseInt(userId),onlineAccess);
                            if(homeId.equalsIgnoreCase("0")){

                            }else {
                                Intent intent = new Intent(HomeRegistration.this, HomeActivity.class);
                                startActivity(intent);
                            }
                        }else {
                            db.deleteAllCurrentHomes();
                            db.insertCurrentHome(Integer.parseInt(homeId), Integer.parseInt(userId));
                            db.deleteLoginDetailsByHome(Integer.parseInt(homeId));
                            db.insertLoginDetail(String.valueOf(email), Integer.parseInt(homeId), registeredHomeName, Integer.parseInt(userId),onlineAccess);
                            if(homeId.equalsIgnoreCase("0")){

                            }else {
                                Intent intent = new Intent(HomeRegistration.this, HomeActivity.class);
                                startActivity(intent);
                            }


                        }
                        // both branches store the new home and open it, so once is enough
                        break;
                    }
                }else{
                    if(progress.isShowing()){
                        progress.dismiss();}
                    db.deleteAllCurrentHomes();
                    db.insertCurrentHome(Integer.parseInt(homeId), Integer.parseInt(userId));
                    db.deleteLoginDetailsByHome(Integer.parseInt(homeId));
                    db.insertLoginDetail(String.valueOf(email), Integer.parseInt(homeId), registeredHomeName, Integer.parseInt(userId),onlineAccess);
                    if(homeId.equalsIgnoreCase("0")){

                    }else {
                        Intent intent = new Intent(HomeRegistration.this, HomeActivity.class);
                        startActivity(intent);
                    }
                }

                return homeList;
            } catch (JSONException e) {
                if(progress.isShowing()){
                    progress.dismiss();}
                e.printStackTrace();
            }
        }else {
            // no result received
            if(progress.isShowing()){
                progress.dismiss();}
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return null;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes this screen, and every item returns true.
        if (id == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    /**
     * Touches that reach the activity itself, outside any view that handles them, close the soft
     * keyboard; returning true marks the event as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return true;
    }
}
