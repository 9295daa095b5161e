/*
 * Shows discount places near the device, ordered and grouped by distance. onCreate reads the
 * device latitude and longitude as text from the intent extras, then starts a
 * DownloadDiscountsTask that fetches the near-me JSON off the UI thread and hands it to
 * parseJsonResponse back on the UI thread. Parsing fills near_me, the list the adapter is bound
 * to, with one NearMeModel per place, each with a km distance from calculateDistance. It sorts the
 * list nearest first when distances exist, snapshots it into near_me_copy, then adds m or km
 * suffixes. The four distance buttons rebuild near_me from that snapshot, and tapping an entry
 * opens InfoDetailsActivity with its fields.
 */
package com.alveno.discountsunlocked;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alveno.discountsunlocked.Adapters.CustomListNearMeAdapter;
import com.alveno.discountsunlocked.GlobalVariables.GlobalVariables;
import com.alveno.discountsunlocked.Models.NearMeModel;
import com.alveno.discountsunlocked.Tools.HttpServices;
import com.alveno.discountsunlocked.Tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListNearMeActivity extends AppCompatActivity {

    // Variable Declaration
    public static Context mContext;
    private HttpServices httpServices;
    private Utils utils;
    private static final String TAG = ListNearMeActivity.class.getSimpleName();
    /**
     * The adapter's backing list. Only setListViewAdapter assigns it; every other change edits it
     * in place and is followed by notifyDataSetChanged.
     */
    private ArrayList<NearMeModel> near_me;     // NearMe updated array
    /**
     * After a parse this holds the same NearMeModel objects as near_me, not copies, so the " m" or
     * " km" suffixes set later in parseJsonResponse show up here too; the filter buttons read
     * their distances from it.
     */
    private ArrayList<NearMeModel> near_me_copy = new ArrayList<>(); // NearMe copy
    private ArrayAdapter<NearMeModel> adapter;
    private ListView listview;
    private DownloadDiscountsTask downloadTask; // the latest download, whose dialog onDestroy dismisses
    /**
     * Overwritten for each place that has coordinates, so after parsing it holds the last value
     * computed, which decides whether sorting and suffixing run.
     */
    String _distFromYou = "--";
    /**
     * Read in onCreate before the download starts; parseJsonResponse compares both to "0.0" and
     * parses them with Double.valueOf.
     */
    String _dLatitude;
    String _dLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_near_me);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Variable Initialization
        mContext        = getApplicationContext();
        httpServices    = new HttpServices(mContext);
        utils           = new Utils();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get dLat/dLng from the intent extras
        _dLatitude = getIntent().getExtras().getString("dLatitude");
        // Precondition: the starting intent carries both extras, because getExtras() is
        // dereferenced directly and parseJsonResponse needs the values.
        _dLongitude = getIntent().getExtras().getString("dLongitude");

        // Toolbar back arrow
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Listview initialize
        listview = (ListView)findViewById(R.id.lv_near_me);

        // Set listview adapter
        setListViewAdapter();

        try {
            // This only starts the background task, so near_me is still empty when onCreate
            // returns and fills in later through parseJsonResponse; any exception here is printed
            // and otherwise ignored.
            getTenerifeNearDiscounts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The entry is read through the adapter, so the position refers to near_me as
                // currently filtered by the distance buttons, not to near_me_copy.
                NearMeModel nm = (NearMeModel) parent.getItemAtPosition(position);

                // Lat and Lng are passed as the text parts of the place's coordinates string; the
                // computed distance is not passed.
                Intent intent = new Intent(view.getContext(), InfoDetailsActivity.class);
                intent.putExtra("Image", nm.getImageUrl());
                intent.putExtra("Name", nm.getName());
                intent.putExtra("Phone", nm.getPhone());
                intent.putExtra("Location", nm.getLocation());
                intent.putExtra("Lat", nm.getCoorLat());
                intent.putExtra("Lng", nm.getCoorLng());
                intent.putExtra("Bonus", nm.getBonus());
                intent.putExtra("Type", nm.getType());
                startActivity(intent);

            }
        });

        // Shows every parsed entry again, including those whose distance is "--", which the three
        // range buttons leave out.
        Button showR0 = (Button) findViewById(R.id.dist0);
        showR0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear Near me
                int i = 0;
                // Each pass removes the head until the list is empty. The list is cleared in place
                // rather than replaced because the adapter holds this exact ArrayList.
                while(near_me.size() > 0)
                {
                    near_me.remove(i);
                }

                // reload all from near me COPY
                for (i = 0; i < near_me_copy.size(); i++) {
                    // Entries keep the snapshot's order, so they come back nearest first whenever
                    // the parse sorted them.
                    near_me.add(near_me_copy.get(i));
                }

                // Needed because near_me was changed directly rather than through adapter methods;
                // without it the ListView keeps showing stale rows.
                adapter.notifyDataSetChanged();
            }
        });

        // Show < 2 km
        Button showR1 = (Button) findViewById(R.id.dist1);
        showR1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear Near me
                int i = 0;
                while(near_me.size() > 0)
                {
                    near_me.remove(i);
                }

                // near_me_copy stays empty until parseJsonResponse has filled it.
                for (i = 0; i < near_me_copy.size(); i++) {
                    // Entries whose distance contains "--" are skipped, so places without
                    // coordinates or without a device position never appear under a range button.
                    String sDistAux1  = near_me_copy.get(i).getDistanceBetween();
                    if (!sDistAux1.contains("--")) {
                        String sDistAux2 = "";
                        String sDist = "";
                        // A value with " m" is in metres, so after replaceDistance it is divided
                        // by 1000 and all bounds compare in km; a metre reading of 350 becomes
                        // 0.35 and passes < 2, while a km value is parsed as it is.
                        if (sDistAux1.contains(" m")) {
                            sDistAux2 = utils.replaceDistance(sDistAux1);
                            sDist = String.valueOf(Float.parseFloat(sDistAux2) / 1000);
                        } else {
                            sDist = utils.replaceDistance(sDistAux1);
                        }

                        if (Float.parseFloat(sDist) < 2) {
                            near_me.add(near_me_copy.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Show >= 2 km and < 10 km
        Button showR2 = (Button) findViewById(R.id.dist2);
        // Bounds are set so that each distance falls in exactly one range: 2 is excluded from
        // dist1 and included here, and 10 is excluded here and included in dist3.
        showR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear Near me
                int i = 0;
                while(near_me.size() > 0)
                {
                    near_me.remove(i);
                }
                for (i = 0; i < near_me_copy.size(); i++) {
                    String sDistAux1  = near_me_copy.get(i).getDistanceBetween();
                    if (!sDistAux1.contains("--")) {
                        String sDistAux2 = "";
                        String sDist = "";
                        if (sDistAux1.contains(" m")) {
                            sDistAux2 = utils.replaceDistance(sDistAux1);
                            sDist = String.valueOf(Float.parseFloat(sDistAux2) / 1000);
                        } else {
                            sDist = utils.replaceDistance(sDistAux1);
                        }

                        if (Float.parseFloat(sDist) >= 2 && Float.parseFloat(sDist) < 10) {
                            near_me.add(near_me_copy.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Show >= 10 Km
        Button showR3 = (Button) findViewById(R.id.dist3);
        // Same clear-and-refill pattern as the other range buttons, keeping only distances of 10
        // km or more, e.g. 12.40.
        showR3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear Near me
                int i = 0;
                while(near_me.size() > 0)
                {
                    near_me.remove(i);
                }
                for (i = 0; i < near_me_copy.size(); i++) {
                    String sDistAux1  = near_me_copy.get(i).getDistanceBetween();
                    if (!sDistAux1.contains("--")) {
                        String sDistAux2 = "";
                        String sDist = "";
                        if (sDistAux1.contains(" m")) {
                            sDistAux2 = utils.replaceDistance(sDistAux1);
                            sDist = String.valueOf(Float.parseFloat(sDistAux2) / 1000);
                        } else {
                            sDist = utils.replaceDistance(sDistAux1);
                        }

                        if (Float.parseFloat(sDist) >= 10) {
                            near_me.add(near_me_copy.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A download still running must not leave its dialog on the destroyed screen.
        if (downloadTask != null) downloadTask.progressDialog.dismiss();
        super.onDestroy();
    }

    /********************************************************************************************************************************
     * 02-setListViewAdapter()
     * Initialize listview adapter
     ********************************************************************************************************************************/
    private void setListViewAdapter() {
        // Called once in onCreate, before the download starts, so parseJsonResponse always finds
        // near_me and adapter already set.
        near_me    = new ArrayList<>();
        adapter    = new CustomListNearMeAdapter(this, R.layout.item_lv_near_me, near_me);
        listview.setAdapter(adapter);
    }

    /********************************************************************************************************************************
     * 03-parseJsonResponse(String result)
     * Parse json response string
     ********************************************************************************************************************************/
    public void parseJsonResponse(String result) {
        // String.valueOf turns a null result into the text "null", so logging itself never throws.
        Log.i(TAG, String.valueOf(result));

        JSONObject json, page, jsonAllChildrenO, jsonAllChildrenR;
        JSONArray jArraySubAllChildrenO, jArraySubAllChildrenR, address, cuisine_type, phone, coordinates, discount, jArray;
        String[] coord;
        String lat, lng;

        // children is read with getString and parsed again as a JSONArray, which accepts the array
        // whether it is nested directly or stored as a string. Fewer than two top-level children,
        // or a missing key, throws and ends parsing.
        try {

            // Create a JSONObject from string received
            json = new JSONObject(result);

            // Store the JSONObject under page
            page = json.getJSONObject("page");

            // Extract response object under children
            jArray = new JSONArray(page.getString("children"));

            // Children 0 = Others
            jsonAllChildrenO = jArray.getJSONObject(0);

            // Children 1 = Restaurants
            jsonAllChildrenR = jArray.getJSONObject(1);

            // Extract response object under children
            jArraySubAllChildrenO = new JSONArray(jsonAllChildrenO.getString("children"));
            jArraySubAllChildrenR = new JSONArray(jsonAllChildrenR.getString("children"));

            // For each "Others" children...
            for (int i = 0; i < jArraySubAllChildrenO.length(); i++) {

                JSONObject jObject = jArraySubAllChildrenO.getJSONObject(i);
                NearMeModel nm = new NearMeModel();

                // Get values from each children...
                nm.setName(utils.replaceText(jObject.getString("title")));
                if (!jObject.isNull("thumbnail")) nm.setImageUrl(jObject.getString("thumbnail"));
                // A place is added to near_me only inside this block, so a child without
                // custom_fields is skipped entirely.
                if (!jObject.isNull("custom_fields")) {
                    // Fetch custom_fields object
                    JSONObject cf = jObject.getJSONObject("custom_fields");
                    if (!cf.isNull("address")) {
                        // Each field is an array of which only the first element is kept; an empty
                        // array makes getString(0) throw, which stops parsing of every remaining
                        // place.
                        address = new JSONArray(cf.getString("address"));
                        nm.setLocation(address.getString(0));
                    }
                    if (!cf.isNull("business_type")) {
                        cuisine_type = new JSONArray(cf.getString("business_type"));
                        nm.setType(cuisine_type.getString(0));
                    }
                    if (!cf.isNull("discount")) {
                        discount = new JSONArray(cf.getString("discount"));
                        nm.setBonus(discount.getString(0));
                    }
                    if (!cf.isNull("coordinates")) {
                        coordinates = new JSONArray(cf.getString("coordinates"));
                        String coords = coordinates.getString(0);
                        // The first coordinates entry is expected as "lat,lng". The parts are
                        // stored as text and parsed as doubles for the distance. Without a comma
                        // the place has no coordinates, and its distance stays "--".
                        coord = coords.split(",");
                        if (coord.length > 1) {
                            lat = coord[0];
                            lng = coord[1];
                            nm.setCoorLat(lat);
                            nm.setCoorLng(lng);

                            // Calculate distance between coordinates using Android Location
                            if (!_dLatitude.equals("0.0") && !_dLongitude.equals("0.0")) {
                                // The place comes first and the device second; distanceTo is
                                // symmetric, so the order does not matter. The result is km text
                                // with two decimals, e.g. "1.23", and a lat or lng part that is
                                // not a number throws here.
                                _distFromYou = calculateDistance(Double.valueOf(lat), Double.valueOf(lng), Double.valueOf(_dLatitude), Double.valueOf(_dLongitude));
                            } else {
                                // If either device coordinate is "0.0", it counts as no position,
                                // and every distance becomes "--".
                                _distFromYou = "--";
                            }

                            nm.setDistanceBetween(_distFromYou);
                        }
                    }
                    if (!cf.isNull("phone")) {
                        phone = new JSONArray(cf.getString("phone"));
                        nm.setPhone(phone.getString(0));
                    }
                    near_me.add(nm);
                }
            }

            // For each "Restaurants" children...
            for (int i = 0; i < jArraySubAllChildrenR.length(); i++) {

                // Restaurants are parsed like the others but also read parent and take the type
                // from "cuisine" instead of "business_type"; they are appended after all other
                // places, so without sorting they come last.
                JSONObject jObject = jArraySubAllChildrenR.getJSONObject(i);
                NearMeModel nm = new NearMeModel();

                // Get values from each children...
                nm.setName(utils.replaceText(jObject.getString("title")));
                if (!jObject.isNull("parent")) nm.setParent(jObject.getString("parent"));
                if (!jObject.isNull("thumbnail")) nm.setImageUrl(jObject.getString("thumbnail"));
                if (!jObject.isNull("custom_fields")) {
                    // Fetch custom_fields object
                    JSONObject cf = jObject.getJSONObject("custom_fields");
                    if (!cf.isNull("address")) {
                        address = new JSONArray(cf.getString("address"));
                        nm.setLocation(address.getString(0));
                    }
                    if (!cf.isNull("cuisine")) {
                        cuisine_type = new JSONArray(cf.getString("cuisine"));
                        nm.setType(cuisine_type.getString(0));
                    }
                    if (!cf.isNull("discount")) {
                        discount = new JSONArray(cf.getString("discount"));
                        nm.setBonus(discount.getString(0));
                    }
                    if (!cf.isNull("coordinates")) {
                        coordinates = new JSONArray(cf.getString("coordinates"));
                        String coords = coordinates.getString(0);
                        coord = coords.split(",");
                        if (coord.length > 1) {
                            lat = coord[0];
                            lng = coord[1];
                            nm.setCoorLat(lat);
                            nm.setCoorLng(lng);

                            // Calculate distance between coordinates using Android Location
                            if (!_dLatitude.equals("0.0") && !_dLongitude.equals("0.0")) {
                                _distFromYou = calculateDistance(Double.valueOf(lat), Double.valueOf(lng), Double.valueOf(_dLatitude), Double.valueOf(_dLongitude));
                            } else {
                                _distFromYou = "--";
                            }

                            nm.setDistanceBetween(_distFromYou);
                        }
                    }
                    if (!cf.isNull("phone")) {
                        phone = new JSONArray(cf.getString("phone"));
                        nm.setPhone(phone.getString(0));
                    }
                    near_me.add(nm);
                }
            }

            // Sort by distance, nearest first
            if (near_me.size() > 0 && !_distFromYou.contains("--")) {
                // Sorting happens before the unit suffixes are added, while distances are still
                // plain km numbers like "1.23". A place without coordinates ("--") goes last.
                Collections.sort(near_me, new Comparator<NearMeModel>() {
                    // Each distance is run through utils.replaceText and parsed as a float, with
                    // "--" mapped to Float.MAX_VALUE, so "0.35" sorts before "4.20", which sorts
                    // before "--". Collections.sort is stable, so equal distances keep the
                    // others-before-restaurants order.
                    @Override
                    public int compare(NearMeModel v1, NearMeModel v2) {
                        Float one = v1.getDistanceBetween().contains("--") ? Float.MAX_VALUE : Float.valueOf(utils.replaceText(v1.getDistanceBetween()));
                        Float two = v2.getDistanceBetween().contains("--") ? Float.MAX_VALUE : Float.valueOf(utils.replaceText(v2.getDistanceBetween()));
                        return one.compareTo(two);
                    }
                });
            }

            // Create copy
            near_me_copy = new ArrayList<>();
            // Taken after sorting, so the snapshot has the final order, but before suffixing,
            // whose string changes reach the snapshot through the shared objects.
            for (int i = 0; i < near_me.size(); i++) {
                near_me_copy.add(near_me.get(i));
            }

            // Show distances under 1 km in meters, the rest in kilometers
            if (!_distFromYou.contains("--")) {
                // _distFromYou holds the value from the last entry with coordinates, so one "--"
                // there skips suffixing for all entries. A place without coordinates keeps "--".
                for (int i = 0; i < near_me.size(); i++) {
                    // Values still come straight from calculateDistance here, so Float.parseFloat
                    // accepts them: "0.35" becomes "350 m" (0.35 × 1000, rounded), while "1.50"
                    // becomes "1.50 km".
                    String td = near_me.get(i).getDistanceBetween();
                    if (td.contains("--")) continue;
                    if (Float.parseFloat(td) < 1) {
                        near_me.get(i).setDistanceBetween(Math.round(Float.valueOf(td) * 1000) + " m");
                    } else near_me.get(i).setDistanceBetween(td + " km");
                }
            }

            // Update listview
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Parsing stops at the first exception, a null result included. Entries already added
            // stay in near_me, unsorted and without a copy, and are shown.
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

    /********************************************************************************************************************************
     * 04-getTenerifeNearDiscounts()
     * Get NearMe discounts for Tenerife
     ********************************************************************************************************************************/
    private void getTenerifeNearDiscounts() throws Exception {

        String serviceUrl = "";
        // The connection check comes first, so with no connection the URL toast never shows; in
        // either failure case no task starts and downloadTask stays null.
        if(httpServices.checkInternetConnection(mContext)){

            serviceUrl = GlobalVariables.WS_NEARME_PRO_ENV;

            // execute returns the task itself, which is cast back and kept so onDestroy can reach
            // its dialog.
            if (serviceUrl.length()>0) downloadTask = (DownloadDiscountsTask) new DownloadDiscountsTask().execute(serviceUrl);
            else {
                Toast toast = Toast.makeText(mContext, "No web service url found. Save your settings and try again", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(mContext, "No Internet connection, try later", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /*********************************************************************************************************************************
     * Method to calculate difference between one point and the second
     * *******************************************************************************************************************************/
    private String calculateDistance(double lat1, double lon1, double lat2, double lon2) {

        // The provider name is left empty because only latitude and longitude are used; distanceTo
        // returns metres as a float.
        Location loc1 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);
        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        Float distanceInMeters = loc1.distanceTo(loc2);
        Float ff = distanceInMeters / 1000;

        // String.format follows the default locale, so its decimal separator can be a comma, while
        // Float.parseFloat later needs a dot; the text goes through utils.replaceComma before it
        // is returned. For example, 1234.5 m gives 1.2345 km and then "1.23".
        String s = String.format("%.2f", ff);
        return utils.replaceComma(s);

    }

    /***********************************************************************************************************************************
     * Asyntask class to initialize HTTP web service
     **********************************************************************************************************************************/
    private class DownloadDiscountsTask extends AsyncTask<String, Void, String> {

        /**
         * Built when the task is constructed on the UI thread, with this activity as its owner;
         * onDestroy reaches it through this field.
         */
        ProgressDialog progressDialog = new ProgressDialog(ListNearMeActivity.this, R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            // Touches outside the dialog do not close it, so it stays up until onPostExecute or
            // onDestroy dismisses it.
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Reading data...");
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonResult = null;
            try {
                // Runs on a background thread; any exception is printed and null is returned,
                // which parseJsonResponse then fails on and handles.
                jsonResult = httpServices.executeHttpGetWithRetry(strings[0], "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so parsing may touch the adapter. parseJsonResponse catches
            // its own exceptions, so the dialog is dismissed even when parsing fails.
            parseJsonResponse(result);
            progressDialog.dismiss();
        }
    }
}
