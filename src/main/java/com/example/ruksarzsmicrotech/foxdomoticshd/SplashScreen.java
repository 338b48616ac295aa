/*
 * Shows the splash layout for two seconds, then opens the login screen when no current home is
 * stored and the home screen otherwise.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amitekhd.R;

public class SplashScreen extends Activity {

    String homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final Thread timerThread = new Thread(){
            @Override
            public void run() {
                try{
                    // The finally block runs even if the sleep is interrupted, so navigation
                    // happens either way.
                    sleep(2000);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    DbHelper dbHelper=new DbHelper(SplashScreen.this);
                    String currentHome=dbHelper.getCurrentHome();
                    String[] ids=currentHome.split(":");
                    // Splitting an empty string still yields one empty element, so this does not
                    // throw when no home is stored.
                    homeId=ids[0];

                    Intent intent;
                    if(currentHome.equals("")){
                        intent=new Intent(SplashScreen.this,LoginActivity.class);
                    }else {
                        intent=new Intent(SplashScreen.this,HomeActivity.class);
                    }
                    startActivity(intent);
                }

            }
        };
        timerThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash from the back stack once the next activity covers
        // it.
        finish();
    }

}
