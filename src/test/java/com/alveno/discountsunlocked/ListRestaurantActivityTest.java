/*
 * Checks that the Restaurants list shows places in name order with cuisine and bonus. The search
 * matches a name or a cuisine, ignoring case, and a null or empty constraint restores every row.
 */
package com.alveno.discountsunlocked;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Filterable;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ListRestaurantActivityTest extends AppTestBase {

    @Test
    public void showsTheRestaurantsByNameWithTheirCuisineAndIndexesWhileShown() throws Exception {
        ActivityController<? extends Activity> screen = openFromMenu("Restaurants");

        assertEquals(Arrays.asList(
                "Casa Pepe | Canarian | Free dessert",
                "El Mirador | Grill | 15% off",
                "La Terraza | Mediterranean | Free drink",
                "Sushi Bar | Japanese | 10% off"), rows(screen.get()));
        // The screen is taken through pause, stop and destroy, so its teardown runs after the rows
        // have been shown.
        screen.pause().stop().destroy();
    }

    @Test
    public void searchKeepsRowsByNameOrTypeWhateverTheCaseAndAnEmptyQueryBringsAllBack() throws Exception {
        Activity list = openFromMenu("Restaurants").get();
        tap(list, "Search");

        type(list, "jAPan");
        assertEquals(Arrays.asList("Sushi Bar | Japanese | 10% off"), rows(list));
        // The query with a space matches only "La Terraza" and no cuisine.
        type(list, "la t");
        assertEquals(Arrays.asList("La Terraza | Mediterranean | Free drink"), rows(list));
        ((Filterable) ((ListView) list.findViewById(R.id.lv_restaurants)).getAdapter()).getFilter().filter(null);
        // Filtering is asynchronous, so settle lets it finish. A null constraint brings back all
        // four rows even while "la t" is still typed.
        AppStart.settle();
        assertEquals(4, rows(list).size());
        // An empty query also restores the full list.
        type(list, "");
        assertEquals(4, rows(list).size());
    }
}
