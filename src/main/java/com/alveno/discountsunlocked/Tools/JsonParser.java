/*
 * Turns the web service's JSON page into name-sorted lists of DiscountModel, one method for
 * restaurants and one for other discounts. Both read page.children, map each child's title,
 * thumbnail and custom_fields onto a new model, and then sort. They differ only in where the type
 * comes from: cuisine for restaurants, business_type for others. Each custom field is a JSON array
 * held in a string, and only its first element is used.
 */
package com.alveno.discountsunlocked.Tools;

import com.alveno.discountsunlocked.Models.DiscountModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * A new list is built on every call, so a list returned earlier is left untouched by later
     * calls.
     */
    private ArrayList<DiscountModel> restaurants;
    private ArrayList<DiscountModel> othersDiscounts;

    private       Utils utils;

    //Parse restaurants
    public ArrayList parseJsonRestaurants(String result) {

        utils = new Utils();

        restaurants = new ArrayList<DiscountModel>();
        try{
            JSONObject json = new JSONObject(result);
            JSONObject page = json.getJSONObject("page");
            // The children value is read as text and then parsed again as a JSON array.
            JSONArray jArray = new JSONArray(page.getString("children"));

            for(int i=0; i < jArray.length(); i++) {

                JSONObject jObject = jArray.getJSONObject(i);
                DiscountModel restaurant = new DiscountModel();

                // Titles pass through replaceText to turn entity remnants back into characters;
                // the name is set before any optional field, so every model has one.
                restaurant.setName(utils.replaceText(jObject.getString("title")));
                // isNull is true both for a missing key and for JSON null, so either leaves the
                // image URL unset, and the adapters then show their default drawable.
                if(!jObject.isNull("thumbnail")){
                    restaurant.setImageUrl(jObject.getString("thumbnail"));
                }

                if(!jObject.isNull("custom_fields")){

                    JSONObject cf = jObject.getJSONObject("custom_fields");

                    if(!cf.isNull("address")){
                        JSONArray address = new JSONArray(cf.getString("address"));
                        // Only the first element is kept; an empty array throws JSONException,
                        // which ends the whole parse.
                        restaurant.setLocation(address.getString(0));
                    }
                    if(!cf.isNull("cuisine")){
                        JSONArray cuisine = new JSONArray(cf.getString("cuisine"));
                        restaurant.setType(cuisine.getString(0));
                    }
                    if(!cf.isNull("discount")){
                        JSONArray discount = new JSONArray(cf.getString("discount"));
                        restaurant.setBonus(discount.getString(0));
                    }
                    if(!cf.isNull("coordinates")){
                        JSONArray coordinates = new JSONArray(cf.getString("coordinates"));
                        String coords = coordinates.getString(0);
                        // The coordinates are one "lat,lng" string, for example "40.1,-3.2", which
                        // gives lat "40.1" and lng "-3.2". Both are stored as strings. Without a
                        // comma the place keeps no coordinates.
                        String[] coord = coords.split(",");
                        if (coord.length > 1) {
                            String lat = coord[0];
                            String lng = coord[1];
                            restaurant.setCoorLat(lat);
                            restaurant.setCoorLng(lng);
                        }
                    }
                    if(!cf.isNull("phone")){
                        JSONArray phone = new JSONArray(cf.getString("phone"));
                        restaurant.setPhone(phone.getString(0));
                    }
                }
                restaurants.add(restaurant);
            }
            // String.compareTo is case-sensitive, so uppercase names sort first: "Zeta" comes
            // before "alpha".
            Collections.sort(restaurants, new Comparator<DiscountModel>() {
                @Override
                public int compare(DiscountModel v1, DiscountModel v2) {
                    return v1.getName().compareTo(v2.getName());
                }
            });

        }catch (JSONException e) {
            // A parse error is only logged. The caller gets the list built so far, unsorted
            // because the sort was skipped, or an empty list if the top-level page failed.
            e.printStackTrace();
        }
        return restaurants;
    }


    //Parse others discounts
    public ArrayList parseJsonOthersDiscounts(String result) {
        // A fresh Utils on each call, the same as for restaurants.
        utils = new Utils();

        othersDiscounts = new ArrayList<DiscountModel>();
        try{
            JSONObject json = new JSONObject(result);
            JSONObject page = json.getJSONObject("page");
            JSONArray jArray = new JSONArray(page.getString("children"));

            for(int i=0; i < jArray.length(); i++) {

                JSONObject jObject = jArray.getJSONObject(i);
                DiscountModel od = new DiscountModel();

                od.setName(utils.replaceText(jObject.getString("title")));

                if(!jObject.isNull("thumbnail")){
                    od.setImageUrl(jObject.getString("thumbnail"));
                }

                if(!jObject.isNull("custom_fields")){

                    JSONObject cf = jObject.getJSONObject("custom_fields");

                    if(!cf.isNull("address")){
                        JSONArray address = new JSONArray(cf.getString("address"));
                        od.setLocation(address.getString(0));
                    }

                    // Other discounts take their type from business_type where restaurants use
                    // cuisine; the adapters filter on this type.
                    if(!cf.isNull("business_type")){
                        JSONArray business_type = new JSONArray(cf.getString("business_type"));
                        od.setType(business_type.getString(0));
                    }
                    if(!cf.isNull("discount")){
                        JSONArray discount = new JSONArray(cf.getString("discount"));
                        od.setBonus(discount.getString(0));
                    }
                    if(!cf.isNull("coordinates")){
                        JSONArray coordinates = new JSONArray(cf.getString("coordinates"));
                        String coords = coordinates.getString(0);
                        String[] coord = coords.split(",");
                        // Parts after a second comma are ignored: "1,2,3" gives lat "1" and lng
                        // "2".
                        if (coord.length > 1) {
                            String lat = coord[0];
                            String lng = coord[1];
                            od.setCoorLat(lat);
                            od.setCoorLng(lng);
                        }
                    }
                    if(!cf.isNull("phone")){
                        JSONArray phone = new JSONArray(cf.getString("phone"));
                        od.setPhone(phone.getString(0));
                    }
                }
                othersDiscounts.add(od);
            }
            Collections.sort(othersDiscounts, new Comparator<DiscountModel>() {
                @Override
                public int compare(DiscountModel v1, DiscountModel v2) {
                    return v1.getName().compareTo(v2.getName());
                }
            });

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return othersDiscounts;
    }
}
