// Stand-in for the outside store billing client's IabResult, not the real one: the outcome of a
// billing call, a response code (0 is success) and a message.
package com.x32.pixel.color.number.coloring.book.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
