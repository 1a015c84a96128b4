package com.fenrotix.common;

/**
 * The http-request client under this package's name. get and post return this class; every other
 * call, including the nested HttpRequestException, comes from the superclass.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

  public HttpRequest(CharSequence url, String method) throws HttpRequestException {
    super(url, method);
  }

  public static HttpRequest get(CharSequence url) throws HttpRequestException {
    return new HttpRequest(url, METHOD_GET);
  }

  public static HttpRequest post(CharSequence url) throws HttpRequestException {
    return new HttpRequest(url, METHOD_POST);
  }
}
