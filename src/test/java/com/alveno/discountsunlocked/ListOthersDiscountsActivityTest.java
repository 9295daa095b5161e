/*
 * Checks that the Shopping list shows the other discounts in name order with their type and bonus.
 * It also checks that search matches a name or a type, ignoring case.
 */
package com.alveno.discountsunlocked;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import java.util.Arrays;

public class ListOthersDiscountsActivityTest extends AppTestBase {

    @Test
    public void showsTheOtherDiscountsByNameWithTheirBusinessType() throws Exception {
        Activity list = openFromMenu("Shopping").get();

        assertEquals(Arrays.asList(
                "Ana's Books | Bookshop | 5% off",
                "Garden Center | Garden | 15% off plants",
                "Island Optics | Optician | 20% off glasses",
                "Surf & Skate Shop | Sports | 10% off boards"), rows(list));
    }

    @Test
    public void searchKeepsRowsByNameOrTypeWhateverTheCaseAndAnEmptyQueryBringsAllBack() throws Exception {
        Activity list = openFromMenu("Shopping").get();
        tap(list, "Search");

        // Mixed case still matches "Island Optics" by its name.
        type(list, "isLAND");
        assertEquals(Arrays.asList("Island Optics | Optician | 20% off glasses"), rows(list));
        // "sport" is in no name, so this row is kept for its type, "Sports".
        type(list, "sport");
        assertEquals(Arrays.asList("Surf & Skate Shop | Sports | 10% off boards"), rows(list));
        // An empty query brings back all four rows.
        type(list, "");
        assertEquals(4, rows(list).size());
    }
}
