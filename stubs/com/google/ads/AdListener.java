package com.google.ads;

/** Stand-in for the ad service's listener: no ad is ever received. */
public interface AdListener {
}
