// Stand-in for the Tapjoy SDK's TJError: the error of a failed placement request (the stand-in's
// requests never fail).
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(String message) {
        this.message = message;
    }
}
