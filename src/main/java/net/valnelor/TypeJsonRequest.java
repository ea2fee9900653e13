/*
 * Volley GET request like the class-based variant, but it decodes into a reflective Type, so Gson
 * can parse generic targets such as a list of some element type. The charset and cache headers
 * come from the response, and the decoded value goes to the success listener.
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
import java.lang.reflect.Type;

public class TypeJsonRequest<T> extends Request<T> {
        public final Gson gson;
        public final Type  type;
        public final Response.Listener<T> listener;

        public TypeJsonRequest(String url, Type type, Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
            // Method 0 is Volley's GET.
            super(0, url, errorListener);
            this.gson = new Gson();
            this.type = type;
            this.listener = listener;
        }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Either decoding failure is returned wrapped in a result rather than thrown out of parseNetworkResponse.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Parse failures never reach deliverResponse, because Volley sends ParseError results
            // to the error listener.
            return Response.success(this.gson.fromJson(json, this.type), HttpHeaderParser.parseCacheHeaders(response));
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
