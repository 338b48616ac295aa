/*
 * Logs in from an email and password, stores the homes the server returns, and hands over to the
 * sync screen. A click on the log-in button checks the two fields and connectivity, builds
 * loginUrl and starts LoginTask. LoginTask fetches the reply off the UI thread, and storeHomes
 * then parses it and writes the database. The click handler sets email and loginUrl before the
 * task starts, and storeHomes reads email afterwards. The progress field is shared between the
 * task's pre- and post-execute steps.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an account in. Each home of the account is stored as HomeRegistration stores one, the last
 * becomes the current home, and JSONACTIVITY then syncs it and opens HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Read once, when the activity is constructed, so a "server.url" property set later only
     * reaches activities created after it.
     */
    String baseUrl = System.getProperty("server.url", "https://server.example");
    String loginUrl;
    /**
     * email outlives the click because storeHomes writes it into every login-detail row.
     */
    String email, password;
    TextView emailView, passwordView;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailView = findViewById(R.id.txtemail);
        passwordView = findViewById(R.id.txtpassword);
        Button loginButton = findViewById(R.id.btnlogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailView.getText().toString();
                password = passwordView.getText().toString();
                // The checks run in order (email, password, connectivity), and the first one to
                // fail shows its toast without sending any request.
                if (email.isEmpty())
                    Toast.makeText(LoginActivity.this, "Please enter EmailId", Toast.LENGTH_LONG).show();
                else if (password.isEmpty())
                    Toast.makeText(LoginActivity.this, "Please enter Password", Toast.LENGTH_LONG).show();
                else if (!new NetworkChecker(getApplicationContext()).isOnline())
                    Toast.makeText(LoginActivity.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
                else {
                    // Uri.encode keeps a password such as "a&b" from splitting the query: it is
                    // sent as "a%26b".
                    loginUrl = baseUrl + "/Home/AndroidHandler2.0/Login.ashx?email=" + Uri.encode(email) + "&password=" + Uri.encode(password);
                    // An AsyncTask instance can execute only once, so each click needs a new one.
                    new LoginTask().execute();
                }
            }
        });
        findViewById(R.id.txtregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, HomeRegistration.class));
            }
        });
    }

    private class LoginTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(LoginActivity.this);
            progress.setMessage("Please wait...");
            // Because the dialog can be cancelled, it may already be closed when the reply
            // arrives, which is why the dismiss at the end of the task is guarded by isShowing.
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // ServiceHandler returns null on any failure, and storeHomes turns null into false.
            return new ServiceHandler().makeServiceCall(loginUrl, 1);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            if (storeHomes(result)) {
                startActivity(new Intent(LoginActivity.this, JSONACTIVITY.class));
                // Finishing takes the log-in screen off the back stack once the homes are stored.
                finish();
            } else {
                Toast.makeText(LoginActivity.this, "Login Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores every home of the reply and makes the last one current. A reply with no row, a row
     * with HOME_ID "0" or no readable reply stores nothing and gives false.
     */
    boolean storeHomes(String result) {
        if (result == null) {
            return false;
        }
        try {
            // The reply must be an object with a "Table" array, and a non-JSON reply or a missing
            // key ends in the JSONException catch.
            JSONArray homes = new JSONObject(result).getJSONArray("Table");
            if (homes.length() == 0) {
                return false;
            }
            // This first pass reads every row before anything is written. Rows with HOME_ID "3"
            // and "0" therefore store nothing at all.
            for (int i = 0; i < homes.length(); i++) {
                if (homes.getJSONObject(i).getString("HOME_ID").equals("0")) {
                    return false;
                }
            }
            DbHelper db = new DbHelper(this);
            for (int i = 0; i < homes.length(); i++) {
                JSONObject home = homes.getJSONObject(i);
                int homeId = Integer.parseInt(home.getString("HOME_ID"));
                int userId = Integer.parseInt(home.getString("USER_ID"));
                // Deleting before inserting leaves one status row per home, reset to "Offline" on
                // every log-in.
                db.deleteStatusByHome(homeId);
                db.insertStatus("Offline", homeId);
                db.deleteLoginDetailsByHome(homeId);
                db.insertLoginDetail(email, homeId, home.getString("HomeName"), userId, home.getString("OnlineAccess"));
                // The current home is rewritten for each row. With rows for homes 3 and then 7, it
                // ends as home 7 with its USER_ID.
                db.deleteAllCurrentHomes();
                db.insertCurrentHome(homeId, userId);
            }
            return true;
        } catch (JSONException e) {
            // A key missing in a later row still returns false here, but rows already written by
            // the second loop stay stored.
            return false;
        }
    }
}
