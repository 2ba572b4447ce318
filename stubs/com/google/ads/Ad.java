package com.google.ads;

/** Stand-in for the ad service's ad: no ad is shown. */
public interface Ad {
}
