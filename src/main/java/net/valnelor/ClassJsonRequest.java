package net.valnelor;

import a.b.k.k;

import b.a.b.l;
import b.a.b.n;
import b.a.b.o;
import b.a.b.q;
import b.f.b.j;
import b.f.b.w;

import java.io.UnsupportedEncodingException;

public class ClassJsonRequest<T> extends o<T> {
    public final j gson;
    public final Class<T> clazz;
    public final q.b_2<T> listener;

    public ClassJsonRequest(String url, Class<T> clazz, q.b_2<T> listener,
                            q.a_2 errorListener) {
        super(0, url, errorListener);
        this.gson = new j();
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public q<T> h(l response) {
        try {
            // Decoding failures of either kind are returned wrapped in a result, not thrown.
            String json = new String(response.a, k.i.P0(response.b));
            // The class passed to the constructor fixes the result type; TypeJsonRequest takes a
            // Type instead.
            return new q<>(this.gson.c(json, this.clazz), k.i.O0(response));
        } catch (UnsupportedEncodingException e) {
            return new q<>(new n(e));
        } catch (w e) {
            return new q<>(new n(e));
        }
    }

    @Override
    public void b(T response) {
        this.listener.a(response);
    }

}
