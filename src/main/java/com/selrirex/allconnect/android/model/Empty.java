/*
 * Field-free result for operations whose response body is never read.
 */
package com.selrirex.allconnect.android.model;

public class Empty
{
}
