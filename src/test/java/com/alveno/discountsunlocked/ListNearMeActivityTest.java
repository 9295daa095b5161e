package com.alveno.discountsunlocked;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Filterable;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import provider.ProviderStandIn;

public class ListNearMeActivityTest extends AppTestBase {

    private String content = ProviderStandIn.CONTENT;

    @Override
    String content() {
        return content;
    }

    /**
     * %% leaves a literal percent sign after format. The two %s take the place's name and its
     * coordinates.
     */
    private static final String PLACE = "{\"title\": \"%s\", \"custom_fields\": {\"cuisine\": [\"Grill\"],"
            + " \"business_type\": [\"Shop\"], \"discount\": [\"5%%\"], \"coordinates\": [\"%s\"]}}";

    /** A place of the given name and coordinates, for serve(). */
    private static String place(String name, String coordinates) {
        return String.format(PLACE, name, coordinates);
    }

    /** Restarts the stand-in with only the given others and restaurants, each a list of place()s. */
    private void serve(String others, String restaurants) throws Exception {
        // Builds root, then discounts-app, then the two groups "others-discounts" (id 3) and
        // "restaurants" (id 4), with the given places as their children.
        String group = "{\"id\": %d, \"slug\": \"%s\", \"children\": [%s]}";
        String app = String.format("{\"id\": 2, \"slug\": \"discounts-app\", \"children\": [%s, %s]}",
                String.format(group, 3, "others-discounts", others), String.format(group, 4, "restaurants", restaurants));
        Path file = Files.createTempFile("content", ".json");
        Files.write(file, String.format("{\"id\": 1, \"slug\": \"root\", \"children\": [%s]}", app).getBytes());
        // content must change between the stop and the start, because startProvider reads
        // content() to choose the file it serves.
        stopProvider();
        content = file.toString();
        startProvider();
    }

    /** The name and distance of each row. */
    private static List<String> places(Activity list) {
        List<String> places = new ArrayList<>();
        for (String row : rows(list)) {
            // The pipe is escaped because split takes a regex. The first text is the name and the
            // last is the distance.
            String[] texts = row.split(" \\| ");
            places.add(texts[0] + " " + texts[texts.length - 1]);
        }
        return places;
    }

    @Test
    public void showsBothGroupsNearestFirstAndEachRange() throws Exception {
        // Both groups are mixed and sorted nearest first. Distances under 1 km show as whole
        // metres, and the rest as km with two decimals.
        Activity list = openFromMenu("Near me").get();
        List<String> all = Arrays.asList("Surf & Skate Shop 450 m", "Casa Pepe 800 m", "Ana's Books 1.50 km",
                "Sushi Bar 1.90 km", "La Terraza 3.20 km", "Garden Center 6.00 km", "El Mirador 14.91 km",
                "Island Optics 24.99 km");
        assertEquals(all, places(list));

        // The range buttons keep contiguous slices of the sorted list: four under 2 km, two from 2
        // to 10 km, and two at 10 km and more.
        tap(list, "Under 2 km");
        assertEquals(all.subList(0, 4), places(list));
        tap(list, "2 to 10 km");
        assertEquals(all.subList(4, 6), places(list));
        tap(list, "10 km and more");
        assertEquals(all.subList(6, 8), places(list));
        tap(list, "All");
        assertEquals(all, places(list));

        ((Filterable) ((ListView) list.findViewById(R.id.lv_near_me)).getAdapter()).getFilter().filter(null);
        // Filter.filter runs asynchronously, so settle lets the result publish. A null constraint
        // with All selected leaves all eight rows.
        AppStart.settle();
        assertEquals(all, places(list));
    }

    @Test
    public void aPlaceOnARangeBorderFallsInTheFartherRange() throws Exception {
        // Both places sit on the default position's longitude. Their latitudes lie 0.018043 and
        // 0.090215 degrees north of 28.4682, and the expected rows show them at exactly 2.00 and
        // 10.00 km.
        serve(place("Two", "28.486243,-16.2546"), place("Ten", "28.558415,-16.2546"));

        Activity list = openFromMenu("Near me").get();
        assertEquals(Arrays.asList("Two 2.00 km", "Ten 10.00 km"), places(list));
        tap(list, "Under 2 km");
        // A place at exactly 2 km falls outside the under-2-km range.
        assertEquals(Arrays.asList(), places(list));
        tap(list, "2 to 10 km");
        assertEquals(Arrays.asList("Two 2.00 km"), places(list));
        tap(list, "10 km and more");
        assertEquals(Arrays.asList("Ten 10.00 km"), places(list));
    }

    @Test
    public void aPlaceWhoseCoordinatesLackACommaIsListedEverywhereWithAnUnknownDistanceLast() throws Exception {
        // "28.4682" has no comma and "" is empty, so neither parses into a position. The valid
        // place "Two" serves as a control.
        serve(place("Odd Shop", "28.4682") + ", " + place("Two", "28.486243,-16.2546"), place("Odd Grill", ""));

        Activity list = openFromMenu("Near me").get();
        // Places with an unknown distance show "--" and come after the known ones, in the order
        // they were served.
        assertEquals(Arrays.asList("Two 2.00 km", "Odd Shop --", "Odd Grill --"), places(list));
        tap(list, "2 to 10 km");
        assertEquals(Arrays.asList("Two 2.00 km"), places(list));
        // The other lists still show both odd places, because they need no coordinates.
        assertEquals(Arrays.asList("Odd Grill | Grill | 5%"), rows(openFromMenu("Restaurants").get()));
        assertEquals(Arrays.asList("Odd Shop | Shop | 5%", "Two | Shop | 5%"), rows(openFromMenu("Shopping").get()));
    }

    @Test
    public void aFailedDownloadShowsAnEmptyListUnderEveryButton() throws Exception {
        stopProvider();
        Activity list = openFromMenu("Near me").get();
        assertEquals(0, rows(list).size());
        for (String range : new String[] {"All", "Under 2 km", "2 to 10 km", "10 km and more"}) {
            tap(list, range);
            assertEquals(0, rows(list).size());
        }
        startProvider();
    }

    @Test
    public void withAnUnknownPositionEveryDistanceIsUnknownAndShownOnlyUnderAll() throws Exception {
        // The screen is launched directly with position 0.0,0.0, the value GPSLocation keeps while
        // the position is unknown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListNearMeActivity.class)
                .putExtra("dLatitude", "0.0").putExtra("dLongitude", "0.0");
        Activity list = launch(intent).get();
        assertEquals(8, places(list).size());
        // The text after the last space is the distance; every one of them must be "--".
        for (String place : places(list)) assertEquals("--", place.substring(place.lastIndexOf(' ') + 1));

        for (String range : new String[] {"Under 2 km", "2 to 10 km", "10 km and more"}) {
            // No range button keeps a place whose distance is unknown.
            tap(list, range);
            assertEquals(0, rows(list).size());
        }
        tap(list, "All");
        assertEquals(8, places(list).size());
    }
}
