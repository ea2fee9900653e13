package net.valnelor;

import a.b.k.k;

import b.a.b.l;
import b.a.b.n;
import b.a.b.o;
import b.a.b.q;
import b.f.b.j;
import b.f.b.w;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class TypeJsonRequest<T> extends o<T> {
        public final j gson;
        /**
         * A Type rather than a Class, so parameterised targets such as a list of items can be
         * described.
         */
        public final Type  type;
        public final q.b_2<T> listener;

        public TypeJsonRequest(String url, Type type, q.b_2<T> listener,
                                q.a_2 errorListener) {
            super(0, url, errorListener);
            this.gson = new j();
            this.type = type;
            this.listener = listener;
        }

    @Override
    public q<T> h(l response) {
        try {
            // Either decoding failure is returned wrapped in a result rather than thrown out of h.
            String json = new String(response.a, k.i.P0(response.b));
            return new q<>(this.gson.d(json, this.type), k.i.O0(response));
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
