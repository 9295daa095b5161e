/*
 * Shows a list of discounts downloaded from a web service, lets the user filter it from the
 * toolbar search view and opens a detail screen for the tapped entry. onCreate builds the helpers
 * and an empty adapter, then getTenerifeRestaurants starts a DownloadDiscountsTask. That task's
 * onPostExecute hands the response body to parseJsonResponse, which fills the list the current
 * adapter wraps. Clearing the search text swaps in a new empty adapter and downloads again, so
 * restaurants and adapter are only ever replaced together, by setListViewAdapter.
 */
package com.alveno.discountsunlocked;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alveno.discountsunlocked.Adapters.CustomListDiscountViewAdapter;
import com.alveno.discountsunlocked.GlobalVariables.GlobalVariables;
import com.alveno.discountsunlocked.Models.DiscountModel;
import com.alveno.discountsunlocked.Tools.HttpServices;
import com.alveno.discountsunlocked.Tools.JsonParser;
import com.alveno.discountsunlocked.Tools.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
* This activity displays a list of discounts and the clicking functionality for each element
* */
public class ListRestaurantActivity extends AppCompatActivity {

    private static final String TAG = ListRestaurantActivity.class.getSimpleName();
    private JsonParser jsonParser;
    private HttpServices httpServices;
    private Utils utils;
    private ListView listview;
    private DownloadDiscountsTask downloadTask; // the latest download, whose dialog onDestroy dismisses
    private ArrayAdapter<DiscountModel> adapter;
    private ArrayList<DiscountModel> restaurantsFromJson;
    private ArrayList<DiscountModel> restaurants;
    /**
     * Static, and set to the application context in onCreate, so helpers and toasts here use a
     * context that outlives this activity.
     */
    public static Context mContext;
    /**
     * Coordinates arrive as text in the starting intent's extras, as MenuActivity writes them with
     * String.valueOf.
     */
    String _dLatitude;
    String _dLongitude;
    String _distFromYou;

    //declare a GoogleAppIndexing
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_restaurant);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Context
        mContext = getApplicationContext();

        // Http services
        httpServices = new HttpServices(mContext);

        // Utils
        utils = new Utils();

        // Json parser
        jsonParser = new JsonParser();

        // show un arrow in bar to indicate the way back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getExtras() is dereferenced directly, so the starting intent must carry extras;
        // MenuActivity always puts both coordinate keys.
        _dLatitude = getIntent().getExtras().getString("dLatitude");
        _dLongitude = getIntent().getExtras().getString("dLongitude");

        // The up arrow finishes this activity instead of navigating to a declared parent, so it
        // returns to whichever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview = (ListView) findViewById(R.id.lv_restaurants);
        // Must run before the download starts, because parseJsonResponse writes into the list this
        // call creates.
        setListViewAdapter();


        // Get data
        try {
            getTenerifeRestaurants();
        }catch (Exception e){
            e.printStackTrace();
        }

        /* Clicking sending information to activity info details the values below for each
        * element of the discount list cliked*/
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // While a filter is active the adapter holds only the matching entries, so
            // getItemAtPosition returns the entry shown in that row, not the one at the same index
            // of the full download.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // ListView Clicked item index
                DiscountModel restaurant = (DiscountModel) parent.getItemAtPosition(position);

                Intent i = new Intent(view.getContext(), InfoDetailsActivity.class);

                // Each value travels under a fixed string key that InfoDetailsActivity has to read
                // back under the same name.
                i.putExtra("Image", restaurant.getImageUrl());
                i.putExtra("Name", restaurant.getName());
                i.putExtra("Type", restaurant.getType());
                i.putExtra("Phone", restaurant.getPhone());
                i.putExtra("Location", restaurant.getLocation());
                i.putExtra("Lat", restaurant.getCoorLat());
                i.putExtra("Lng", restaurant.getCoorLng());
                i.putExtra("Bonus", restaurant.getBonus());

                startActivity(i);
            }
        });

        // create a client
        client = new GoogleApiClient.Builder(this)
                // this is it from App index API
                .addApi(AppIndex.API).build();
    }

    // handle the search view
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_restaurants, menu);

        // Get the search manager
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Initialize and set search view
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Ties the view to this activity's searchable configuration; the listener below does the
        // actual filtering in place.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(" Search by name or type...");

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Non-empty text filters the adapter asynchronously. Empty text, for example after
                // the user deletes the last character, rebuilds an empty adapter and downloads the
                // full list again rather than clearing the filter.
                if( newText.length() > 0 ) {
                    // search intent
                    adapter.getFilter().filter(newText);
                }
                else {
                    // reset adapter
                    setListViewAdapter();
                    try {
                        getTenerifeRestaurants();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Returning true marks the event as handled, so the search view takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // search intent
                if( query.length() > 0 ){
                    // Same rule as on text change: submitting empty text reloads the list from the
                    // web service.
                    adapter.getFilter().filter(query);
                }
                else {
                    // reset adapter
                    setListViewAdapter();
                    try {
                        getTenerifeRestaurants();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }




                return true;
            }
        };

        searchView.setOnQueryTextListener(textChangeListener);

        return super.onCreateOptionsMenu(menu);
    }

    // Set the listview's adapter to the given arrayadapter
    private void setListViewAdapter(){
        // A fresh list each time, so an old adapter whose filter is still running keeps its own
        // list, and the field now points at the list that later downloads fill.
        restaurants = new ArrayList<>();
        adapter = new CustomListDiscountViewAdapter(this, R.layout.item_lv_discount, restaurants);

        // set adapter
        listview.setAdapter(adapter);
        // enable filtering
        listview.setTextFilterEnabled(true);
    }

    public void parseJsonResponse(String result){
        // Logs the whole raw body at info level, including null when the download failed.
        Log.i(TAG, String.valueOf(result));
        try {
            // If the parser throws, the catch below skips the clear and the adds, so the entries
            // already shown stay as they were.
            restaurantsFromJson = jsonParser.parseJsonRestaurants(result);

            // replace the entries, so an earlier download that ends later adds none twice
            restaurants.clear();
            for(int i=0;i<restaurantsFromJson.size();i++){
                restaurants.add(
                        restaurantsFromJson.get(i)
                );

            }

            // Needed because the items were changed directly in the backing list rather than
            // through the adapter's add methods.
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs one GET off the main thread and returns the body, or null when the call throws, to
     * onPostExecute on the main thread. The dialog is created together with the task, so the task
     * has to be created on the activity's UI thread.
     */
    private class DownloadDiscountsTask  extends AsyncTask<String,Void,String> {
        ProgressDialog progressDialog = new ProgressDialog(ListRestaurantActivity.this, R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            // Show a progress dialog
            progressDialog.setIndeterminate(true);
            // An outside touch does not close the dialog; the code closes it in onPostExecute or
            // onDestroy.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Reading data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String...strings) {
            String response = null;
            // Make the call
            try {
                // Only the first execute argument is used. An exception is printed and becomes a
                // null result instead of ending the worker.
                response = httpServices.executeHttpGetWithRetry(strings[0], "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // parse the result
            parseJsonResponse(result);
            // Dismissed after parsing, so the dialog covers the list until the new entries are in
            // the adapter.
            progressDialog.dismiss();
        }
    }

    /**
     * Checks connectivity first, then that the configured URL is non-empty. Either failure shows a
     * centered long toast and starts no task.
     */
    private void getTenerifeRestaurants() throws Exception {
        if( httpServices.checkInternetConnection(mContext) ) {
            // Get the webservice url
            String serviceUrl = GlobalVariables.WS_RESTAURANTS_PRO_ENV;
            if (serviceUrl.length() > 0) {
                // Make the request
                downloadTask = (DownloadDiscountsTask) new DownloadDiscountsTask().execute(serviceUrl);
            } else {
                Toast toast = Toast.makeText(mContext, "No web service url found. Save your settings and try again", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        else{
            Toast toast = Toast.makeText(mContext, "No Internet connection, try later", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // onStart call client.connect
    @Override
    public void onStart() {
        super.onStart();
        // Connect comes before AppIndexApi.start, and onStop ends the view before disconnecting,
        // so each start is paired with an end on a connected client.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ListRestaurant Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.alveno.discountsunlocked/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    // onStop call client.disconnect
    @Override
    public void onStop() {
        super.onStop();

        // Built with the same type, title and URIs as in onStart, so the end call matches the view
        // that was started.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ListRestaurant Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.alveno.discountsunlocked/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    // onDestroy dismiss the dialog of a download still running
    @Override
    protected void onDestroy() {
        // Null when no download was ever started, for example when there was no connection.
        if (downloadTask != null) downloadTask.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Builds two Location objects with an empty provider name only to use Location.distanceTo,
     * which measures in meters; the int cast drops the fractional meters.
     */
    private String calculateDistance(double lat1, double lon1, double lat2, double lon2){
        Location loc1 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);

        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        int distanceInMeters = (int)loc1.distanceTo(loc2);

        DecimalFormat formato = new DecimalFormat("#.##");
        String ff = formato.format(distanceInMeters / 1000);

        return ff + " km";
    }
}
