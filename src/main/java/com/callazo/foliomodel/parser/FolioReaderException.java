package com.callazo.foliomodel.parser;

/**
 * Thrown when a folio's XML cannot be read or does not describe a folio.
 */
public class FolioReaderException extends Exception {
    public FolioReaderException(String message) {
        super(message);
    }

    public FolioReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
