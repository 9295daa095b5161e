/*
 * String clean-ups for service text: entity remnants in titles, decimal commas, and km or m unit
 * suffixes.
 */
package com.alveno.discountsunlocked.Tools;

public class Utils {

    /**
     * Removes "#038;" and turns "&#8217;" into an apostrophe. The text must not be null.
     */
    public String replaceText(String text){

        if(text.contains("#038;")){
             // The ampersand stays, so "Fish &#038; Chips" becomes "Fish & Chips".
             text = text.replace("#038;","");
        }
        if(text.contains("#8217;")){
            text = text.replace("&#8217;","'");
        }
        return text;
    }

    public String replaceComma(String text){

        if(text.contains(",")){
            // "3,5" becomes "3.5".
            text = text.replace(",",".");
        }
        return text;
    }

    public String replaceDistance(String text){
        if(text.contains("km")){
            text = text.replace("km","");
        }
        // Runs after the km step and removes every "m", so "850m" gives "850".
        if(text.contains("m")){
            text = text.replace("m","");
        }
        return text;
    }



}
