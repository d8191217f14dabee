/*
 * Holds one HTTP exchange as the loader tasks produce it: the status code, the response body text
 * and the request URL, with plain getters and setters.
 */
package com.selmeza.themoviedatabase.objects;

public class HttpResult {

    /**
     * Named status codes that callers can compare against getmStatusCode().
     */
    public static final int HTTP_CREATED = 201, HTTP_OK = 200, HTTP_NOT_FOUND = 404, HTTP_NOT_AUTHORIZED = 401;

    /**
     * Stays -1 when the loader failed before a response code was read.
     */
    private int mStatusCode;
    private String mResult, mRequest;

    public HttpResult(int statusCode, String result, String request) {
        this.mStatusCode = statusCode;
        this.mResult = result;
        this.mRequest = request;
    }

    public int getmStatusCode() {
        return mStatusCode;
    }

    public void setmStatusCode(int mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    public String getmResult() {
        return mResult;
    }

    public void setmResult(String mResult) {
        this.mResult = mResult;
    }

    public String getmRequest() {
        return mRequest;
    }

    public void setmRequest(String mRequest) {
        this.mRequest = mRequest;
    }
}
