package com.google.android.gms.common.api;

/**
 * Stand-in: the outcome of an API call.
 */
public interface Result {

    Status getStatus();
}
