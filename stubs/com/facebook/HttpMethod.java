// Stand-in for the Facebook SDK: HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET
}
