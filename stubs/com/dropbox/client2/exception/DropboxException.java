/*
 * Stand-in for the Dropbox v1 SDK's DropboxException (not served).
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
