/*
 * Declares a single-method contract that maps one Request2 to a Response.
 */
package app.handler;

import request.Request2;
import response.Response;

public interface RequestHandler2 {
    public Response handle(Request2 request);
}
