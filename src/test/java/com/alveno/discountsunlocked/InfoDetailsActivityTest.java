/*
 * Checks that tapping a near-me row opens a details screen that shows the place's fields and has a
 * drawable in its thumbnail.
 */
package com.alveno.discountsunlocked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Arrays;

public class InfoDetailsActivityTest extends AppTestBase {

    @Test
    public void aTappedRowOpensItsDetailsWithTheBundledThumb() throws Exception {
        tap(openFromMenu("Near me").get(), "La Terraza");
        Activity details = launch(nextStarted()).get();

        // The first two texts come from the toolbar: its title and the up arrow's description. The
        // place's fields follow in layout order.
        assertEquals(Arrays.asList("Discounts Unlocked", "Navigate up", "La Terraza", "Mediterranean", "Free drink",
                "Rambla 40", "+34 922 000 203", "28.4393", "-16.2546"), AppStart.texts(details.getWindow().getDecorView()));
        assertNotNull(((ImageView) details.findViewById(R.id.thumbnail)).getDrawable());
    }
}
