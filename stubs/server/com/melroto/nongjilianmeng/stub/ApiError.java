// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

/** A refusal: answered as HTTP 200 {"code":code,"message":message,"data":null}. */
public final class ApiError extends RuntimeException {
    public static final int SIGN = 1;          // no token makes the sign match
    public static final int TOKEN = 2;         // signed, but not by the member the call needs
    public static final int BAD_REQUEST = 3;   // missing or malformed field
    public static final int REFUSED = 4;       // request understood but refused (wrong password, unknown member...)
    public static final int NOT_FOUND = 404;   // no handler for Module/Method
    public static final int INTERNAL = 500;    // handler crashed

    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
