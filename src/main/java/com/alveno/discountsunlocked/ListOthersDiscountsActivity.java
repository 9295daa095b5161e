/*
 * Lists other-business discounts with a search box. onCreate starts a DownloadDiscountsTask that
 * fetches JSON in the background, and parseJsonResponse on the UI thread turns it into
 * DiscountModel entries through JsonParser and puts them into othersDiscounts, the list the
 * adapter is bound to. The toolbar search passes typed text to the adapter's filter, and clearing
 * it rebuilds the adapter and downloads again. Tapping an entry opens InfoDetailsActivity with
 * that discount's fields.
 */
package com.alveno.discountsunlocked;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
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

import com.alveno.discountsunlocked.Adapters.CustomListDiscountViewAdapter;
import com.alveno.discountsunlocked.GlobalVariables.GlobalVariables;
import com.alveno.discountsunlocked.Models.DiscountModel;
import com.alveno.discountsunlocked.Tools.HttpServices;
import com.alveno.discountsunlocked.Tools.JsonParser;
import com.alveno.discountsunlocked.Tools.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListOthersDiscountsActivity extends AppCompatActivity {

    // Variable Declaration
    public static Context mContext;
    private HttpServices httpServices;
    private JsonParser jsonParser;
    private Utils utils;
    private static final String TAG = ListOthersDiscountsActivity.class.getSimpleName();
    /**
     * The adapter's backing list. Each setListViewAdapter call replaces it together with the
     * adapter, so after the search is cleared the earlier list and adapter are no longer shown.
     */
    private ArrayList<DiscountModel> othersDiscounts;       // Other Discounts updated array
    /**
     * Holds the parser's result, which is copied entry by entry into othersDiscounts, so the
     * adapter never holds the parser's own list.
     */
    private ArrayList<DiscountModel> othersDiscountsFromJson; // Other Discounts from Json response (only used in here)
    String _distFromYou;
    String _dLatitude;
    String _dLongitude;
    private ArrayAdapter<DiscountModel> adapter;
    private ListView listview;
    private DownloadDiscountsTask downloadTask; // the latest download, whose dialog onDestroy dismisses

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_others_discounts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Variable Initialization
        mContext        = getApplicationContext();
        httpServices    = new HttpServices(mContext);
        utils           = new Utils();
        jsonParser      = new JsonParser();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Toolbar back arrow
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        // Listview initialize
        listview = (ListView)findViewById(R.id.lv_others_discounts);

        // Set listview adapter
        setListViewAdapter();

        try {
            // This only starts the background download; the list fills in later through
            // parseJsonResponse, and any exception here is printed and otherwise ignored.
            getTenerifeOthersDiscounts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Item click listener on listview
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The entry is read through the adapter, so while a search is active the position
                // is resolved against the adapter's current contents.
                DiscountModel discount = (DiscountModel) parent.getItemAtPosition(position);

                Intent intent = new Intent(view.getContext(), InfoDetailsActivity.class);
                intent.putExtra("Image", discount.getImageUrl());
                intent.putExtra("Name", discount.getName());
                intent.putExtra("Phone", discount.getPhone());
                intent.putExtra("Location", discount.getLocation());
                intent.putExtra("Lat", discount.getCoorLat());
                intent.putExtra("Lng", discount.getCoorLng());
                intent.putExtra("Bonus", discount.getBonus());
                intent.putExtra("Type", discount.getType());
                startActivity(intent);

            }
        });

        // Get dLat/dLng from the intent extras
        _dLatitude = getIntent().getExtras().getString("dLatitude");
        _dLongitude = getIntent().getExtras().getString("dLongitude");
    }

    /********************************************************************************************************************************
     * 01-onCreateOptionsMenu
     * Create Options Menu (include search function)
     ********************************************************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_restaurants, menu);

        // SearchManager supplies the searchable configuration registered for this activity's
        // component, which the SearchView needs before it can search.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =(SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(" Search by name or type...");

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Text is passed to the filter on every change, without waiting for submit.
                if (newText.length() > 0) adapter.getFilter().filter(newText);
                else {
                    // Clearing the query rebuilds the list and adapter and downloads everything
                    // again, rather than clearing the filter. parseJsonResponse replaces the
                    // list's entries, so an earlier download that ends later adds none twice.
                    setListViewAdapter();
                    try {
                        getTenerifeOthersDiscounts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if (query.length() > 0) adapter.getFilter().filter(query);
                else {
                    setListViewAdapter();
                    try {
                        getTenerifeOthersDiscounts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true keeps SearchView from starting its default search action, so
                // submitting only filters or reloads here.
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);

        return super.onCreateOptionsMenu(menu);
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
        // Called from onCreate and again whenever the query is cleared; each call swaps in a fresh
        // empty list and adapter, so the list is blank until the next download's parseJsonResponse
        // fills it.
        othersDiscounts    = new ArrayList<>();
        adapter    = new CustomListDiscountViewAdapter(this, R.layout.item_lv_discount, othersDiscounts);
        listview.setAdapter(adapter);
    }

    /********************************************************************************************************************************
     * 03-parseJsonResponse(String result)
     * Parse json response string
     ********************************************************************************************************************************/
    public void parseJsonResponse(String result) {

        Log.i(TAG, String.valueOf(result));
        try {

            // The parser runs before the clear below, so if it throws, the list keeps its earlier
            // entries.
            othersDiscountsFromJson = jsonParser.parseJsonOthersDiscounts(result);

            // Entries replace those of the list the current adapter was built on.
            othersDiscounts.clear();
            for (int i = 0; i < othersDiscountsFromJson.size(); i++) {
                othersDiscounts.add(othersDiscountsFromJson.get(i));
            }

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Failures are only printed and the adapter is not notified; onPostExecute still
            // dismisses the dialog afterwards.
            e.printStackTrace();
        }
    }

    /********************************************************************************************************************************
     * 04-getTenerifeOthersDiscounts()
     * Get Other discounts for Tenerife
     ********************************************************************************************************************************/
    private void getTenerifeOthersDiscounts() throws Exception {

        String serviceUrl = "";
        // The connection check comes before the URL check; in either failure case a centered toast
        // is shown and no task starts.
        if(httpServices.checkInternetConnection(mContext)){
            serviceUrl = GlobalVariables.WS_OTHERS_PRO_ENV;

            // execute returns the task itself, which is kept so onDestroy can dismiss its dialog.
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

        Location loc1 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);
        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        int distanceInMeters = (int) loc1.distanceTo(loc2);

        // Change format to display only 2 decimals
        DecimalFormat formato = new DecimalFormat("#.##");

        String ff = formato.format(distanceInMeters / 1000.0);
        return ff + " km";
    }

    /***********************************************************************************************************************************
     * Asyntask class to initialize HTTP web service
     **********************************************************************************************************************************/
    private class DownloadDiscountsTask extends AsyncTask<String, Void, String> {

        /**
         * Created with the task on the UI thread and owned by this activity; onDestroy reaches it
         * through this field.
         */
        ProgressDialog progressDialog = new ProgressDialog(ListOthersDiscountsActivity.this, R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Reading data...");
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonResult = null;
            try {
                // Runs off the UI thread; any exception is printed and null is returned instead of
                // the response.
                jsonResult = httpServices.executeHttpGetWithRetry(strings[0], "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing runs on the UI thread and catches its own exceptions, so the dismiss that
            // follows always runs.
            parseJsonResponse(result);
            progressDialog.dismiss();
        }


    }

}
