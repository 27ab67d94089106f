package com.pritelor.core.util;

/**
 * A request sent to a server; Authority.handleFailure is told which one failed.
 */
public class HttpRequest {
}
