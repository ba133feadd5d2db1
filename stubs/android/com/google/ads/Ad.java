package com.google.ads;

/** Plain stand-in for the old AdMob SDK's Ad: what an AdListener is told about. */
public interface Ad {
}
