package com.google.android.gms.ads.o;

/**
 * Stand-in for the ad service's value type that b_2 names; the ad service is not rebuilt.
 */
public class a_2 {
}
