package com.dorroza.quickkey.exceptions;

/**
 * Data received or copied during a sync is not valid for the local entity.
 */
public class InvalidSyncDataException extends Exception {

    public InvalidSyncDataException() {
        super();
    }

    public InvalidSyncDataException(String message) {
        super(message);
    }
}
