package com.dorroza.quickkey.exceptions;

/**
 * A sync was asked for while the synchronizer service is already running.
 */
public class SyncServiceAlreadyRunningException extends Exception {

    public SyncServiceAlreadyRunningException() {
        super();
    }

    public SyncServiceAlreadyRunningException(String message) {
        super(message);
    }
}
