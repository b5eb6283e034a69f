package converter.gson;

import b.a.c.e_2;
import b.a.c.k;
import b.a.c.t;

import d.j0;

import f.h;

import java.io.IOException;

final class GsonResponseBodyConverter<T> implements h<j0, T> {
    private final e_2 gson;
    private final t<T> adapter;

    GsonResponseBodyConverter(e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(j0 value) throws IOException {
        b.a.c.y.a_2 jsonReader = gson.j(value.a());
        try {
            T result = adapter.b(jsonReader);
            // Trailing content after the first value is rejected, so two concatenated objects fail
            // and the second is not silently dropped.
            if (jsonReader.e0() != b.a.c.y.b_2.END_DOCUMENT) {
                throw new k("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed on success and on every parse failure.
            value.close();
        }
    }
}
