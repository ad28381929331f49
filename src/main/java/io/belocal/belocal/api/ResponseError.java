package io.belocal.belocal.api;

public class ResponseError {
    public String errorDetails;
}
