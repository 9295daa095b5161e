/*
 * Main menu with three entries that open the restaurant list, the shopping list and the near-me
 * list, each only when a connection is available. A GPSLocation helper supplies coordinates once
 * at start-up and again on each near-me tap. The coordinates are kept in _dLatitude and
 * _dLongitude and passed to each list as text extras named dLatitude and dLongitude. When no
 * location is available, the settings prompt from GPSLocation is shown instead.
 */
package com.alveno.discountsunlocked;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alveno.discountsunlocked.Tools.GPSLocation;
import com.alveno.discountsunlocked.Tools.HttpServices;

public class MenuActivity extends Activity {

    public Context mContext;
    private HttpServices httpServices;
    /**
     * Default 0.0 until a location is read, so the first two entries pass "0.0" for both when no
     * fix has been taken.
     */
    double _dLatitude;
    double _dLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Final so the click listeners below can capture it.
        final GPSLocation mGPS = new GPSLocation(MenuActivity.this);


        // Context
        mContext = getApplicationContext();

        // Http services
        httpServices = new HttpServices(mContext);

        findViewById(R.id.linear_menu_restaurants).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( httpServices.checkInternetConnection(mContext) ) {
                    Intent i = new Intent(v.getContext(), ListRestaurantActivity.class);
                    // String.valueOf turns the double into text, for example 28.46 becomes
                    // "28.46", which the list activity reads back with getString.
                    i.putExtra("dLatitude", String.valueOf(_dLatitude));
                    i.putExtra("dLongitude", String.valueOf(_dLongitude));
                    startActivity(i);
                }
                else{
                    Toast toast = Toast.makeText(mContext, "No Internet connection, try later", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


        findViewById(R.id.linear_menu_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( httpServices.checkInternetConnection(mContext) ) {
                    Intent i = new Intent(v.getContext(), ListOthersDiscountsActivity.class);
                    i.putExtra("dLatitude", String.valueOf(_dLatitude));
                    i.putExtra("dLongitude", String.valueOf(_dLongitude));
                    startActivity(i);
                }
                else{
                    Toast toast = Toast.makeText(mContext, "No Internet connection, try later", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        findViewById(R.id.linear_menu_near_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the location on each tap, so near-me gets the position at the time of
                // the click rather than the one from onCreate. This also updates the stored
                // coordinates used by the other two entries.
                mGPS.getLocation();

                if(mGPS.canGetLocation() )
                {
                    _dLatitude = mGPS.getLatitude();
                    _dLongitude = mGPS.getLongitude();

                    if( httpServices.checkInternetConnection(mContext) ) {
                        Intent i = new Intent(v.getContext(), ListNearMeActivity.class);
                        i.putExtra("dLatitude", String.valueOf(_dLatitude));
                        i.putExtra("dLongitude", String.valueOf(_dLongitude));
                        startActivity(i);
                    }
                    else{
                        Toast toast = Toast.makeText(mContext, "No Internet connection, try later", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else
                {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    mGPS.showSettingsAlert();

                }
            }
        });

        // Reads the public flag directly, without first calling getLocation; when the flag is set,
        // one fix is taken now so the first two entries have coordinates to pass.
        if (!mGPS.canGetLocation)
        {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            mGPS.showSettingsAlert();

        }
        else
        {
            mGPS.getLocation();
            _dLatitude = mGPS.getLatitude();
            _dLongitude = mGPS.getLongitude();
        }
    }
}
