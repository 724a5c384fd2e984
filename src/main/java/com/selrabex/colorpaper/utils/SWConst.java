/*
 * Holds shared constants: a store subscription URL whose sku and package values are literal marker
 * text, preference keys and values for subscription state, keys for stored ad data, and three
 * numbers.
 */
package com.selrabex.colorpaper.utils;

public class SWConst {

    public static final String url = "https://play.google.com/store/account/subscriptions?sku=####&package=@@@@";
    public static final String SUBSCRIBE_STATE = "SUBSCRIBE_STATE";
    public static final String SUBSCRIBE_STATE_SUCCESS = "SUCCESS";
    public static final String SUBSCRIBE_STATE_ACCOUNTHOLD = "ACCOUNT_HOLD";
    public static final String SUBSCRIBE_STATE_SOLVED = "HAVE_SOLVED";
    /**
     * Not final, so any code can change these at run time.
     */
    public static int num1 = 4561;
    public static int num2 = 51;
    public static int num3 = 72;
    public static final String AD_AAID = "aaid";
    public static final String AD_CHANNEL = "adChannel";
}
