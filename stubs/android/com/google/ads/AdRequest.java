package com.google.ads;

/** Plain stand-in for the old AdMob SDK's AdRequest: a request with nothing to set. */
public class AdRequest {
    public enum ErrorCode { NO_FILL }
}
