/*
 * Keeps the web service addresses in two sets, production and development, each with a
 * member-check login address and three content page addresses. They are public static and not
 * final, so any code can replace them at runtime. The login addresses end with an open query
 * parameter, so a member id must be appended.
 */
package com.alveno.discountsunlocked.GlobalVariables;

public class GlobalVariables {

    // ------------------------------------------------------------------------
    // ------------------------------ URLs PRODUCTION --------------------------
    // ------------------------------------------------------------------------

    public static String WS_LOGIN_PRO_ENV = "https://webservices.provider.example/KeysTools/Get/MemberCheck.aspx?keys_id=";

    /**
     * Each content address asks for one page by its slug path with children=true; JsonParser reads
     * the discount entries from that page's children array.
     */
    public static String WS_RESTAURANTS_PRO_ENV = "http://content.provider.example/api/get_page/?slug=root/discounts-app/restaurants&children=true";

    public static String WS_OTHERS_PRO_ENV = "http://content.provider.example/api/get_page/?slug=root/discounts-app/others-discounts&children=true";

    /**
     * Its slug is the parent of the restaurants and others-discounts slugs, so its children cover
     * both groups.
     */
    public static String WS_NEARME_PRO_ENV = "http://content.provider.example/api/get_page/?slug=root/discounts-app&children=true";

    // ------------------------------------------------------------------------
    // ------------------------------- URLs DEVELOPMENT -------------------------
    // ------------------------------------------------------------------------

    public static String WS_LOGIN_DEV_ENV = "https://test1.provider.example/KeysTools/Get/MemberCheck.aspx?keys_id=";

    /**
     * The development addresses repeat the production paths and query strings and differ only in
     * host.
     */
    public static String WS_RESTAURANTS_DEV_ENV = "http://wptest1.provider.example/api/get_page/?slug=root/discounts-app/restaurants&children=true";

    public static String WS_OTHERS_DEV_ENV = "http://wptest1.provider.example/api/get_page/?slug=root/discounts-app/others-discounts&children=true";

    public static String WS_NEARME_DEV_ENV = "http://wptest1.provider.example/api/get_page/?slug=root/discounts-app&children=true";

}
