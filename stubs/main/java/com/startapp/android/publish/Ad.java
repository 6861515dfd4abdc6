package com.startapp.android.publish;

/** Stand-in for a StartApp ad, which can't be had here. */
public class Ad {
}
