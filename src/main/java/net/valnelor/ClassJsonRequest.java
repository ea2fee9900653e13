/*
 * Volley GET request that decodes the response body as JSON into a given class with Gson and
 * passes the object to the success listener. The body's charset and the cache metadata both come
 * from the response headers.
 */
package net.valnelor;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class ClassJsonRequest<T> extends Request<T> {
    public final Gson gson;
    public final Class<T> clazz;
    public final Response.Listener<T> listener;

    public ClassJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET.
        super(0, url, errorListener);
        this.gson = new Gson();
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // A bad charset name or malformed JSON becomes a ParseError result, which Volley sends
            // to the error listener instead of the success listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(this.gson.fromJson(json, this.clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

}
