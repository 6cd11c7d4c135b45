/* Stand-in for the LinkedIn Mobile SDK (not served): an API call error. */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    public LIApiError(String message) {
        super(message);
    }
}
