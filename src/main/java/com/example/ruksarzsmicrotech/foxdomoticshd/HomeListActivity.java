/*
 * Shows every login row returned by DbHelper.getAllLoginDetails in a list through HomeListAdapter,
 * under a centred custom action-bar title with an Up arrow. The options menu opens the login
 * screen to add an account, or one of three image sync screens, and Up closes the activity.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amitekhd.R;

public class HomeListActivity extends AppCompatActivity {
    String[][] accountList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homedetail);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = new TextView(this);
        title.setText("SET ACCOUNT");
        title.setTextSize(20);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#eaeaea"));
        // setDisplayOptions with a single flag replaces all display options, so the custom
        // TextView becomes the title; the home and up calls after it turn the Up arrow back on.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DbHelper db=new DbHelper(this);
        accountList = db.getAllLoginDetails();
        ListView listView = findViewById(R.id.list_item);
        // A null result leaves the list without an adapter, so it stays empty.
        if(accountList!=null){
            listView.setAdapter(new HomeListAdapter(this, accountList));}

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setaccountmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each id is tested separately and every item returns true, so no menu event is passed on to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        if(id==R.id.add_accountbtn){
            startActivity(new Intent(this,LoginActivity.class));
        }
        if(id==R.id.syncroomimage){

            startActivity(new Intent(this,SynRoomImage.class));
        }
        if(id==R.id.syncirimage){
            startActivity(new Intent(this,SyncIRImage.class));
        }
        if(id==R.id.syncchannelimage){
            startActivity(new Intent(this,SyncFavouriteImage.class));
        }
        return true;
    }

}
