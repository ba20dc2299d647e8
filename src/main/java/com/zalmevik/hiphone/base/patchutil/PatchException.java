/*
 * Checked I/O exception signalling a failed patch, built with or without a message, usable
 * wherever IOException is caught.
 */
package com.zalmevik.hiphone.base.patchutil;

import java.io.IOException;

public class PatchException extends IOException {
    
    private static final long serialVersionUID = 1234235436346L;

    public PatchException() {
        super();
    }
    
    public PatchException(String message) {
        super(message);
    }

}
