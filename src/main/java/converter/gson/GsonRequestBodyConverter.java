package converter.gson;

import b.a.c.e_2;
import b.a.c.t;

import d.b0;
import d.h0;

import f.h;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements h<T, h0> {
    /**
     * The declared charset must match the UTF_8 the writer encodes with below.
     */
    private static final b0 MEDIA_TYPE = b0.b("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final e_2 gson;
    private final t<T> adapter;

    GsonRequestBodyConverter(e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public h0 a(T value) throws IOException {
        e.c_2 buffer = new e.c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.Z(), UTF_8);
        b.a.c.y.c_2 jsonWriter = gson.k(writer);
        adapter.d(jsonWriter, value);
        // This must run before the buffer is read, so that text still held by the
        // OutputStreamWriter reaches the buffer.
        jsonWriter.close();
        return h0.c(MEDIA_TYPE, buffer.c0());
    }
}
