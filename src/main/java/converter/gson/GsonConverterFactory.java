package converter.gson;

import b.a.c.e_2;
import b.a.c.t;

import d.h0;
import d.j0;

import f.h;
import f.u;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * A {@link h.a_2 converter factory} which uses Gson for JSON.
 */
public final class GsonConverterFactory extends h.a_2 {
    /**
     * Create an instance using a default {@link e_2} instance for conversion.
     */
    public static GsonConverterFactory create() {
        return create(new e_2());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(e_2 gson) {
        // Null is rejected when the factory is created, so the failure appears during setup and
        // not on the first conversion.
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverterFactory(gson);
    }

    private final e_2 gson;

    private GsonConverterFactory(e_2 gson) {
        this.gson = gson;
    }

    @Override
    public h<?, h0> c(Type type,
                                                             Annotation[] parameterAnnotations, Annotation[] methodAnnotations, u retrofit) {
        // The adapter is fetched once, when the converter is built, and that converter reuses it
        // for every value.
        t adapter = gson.f(b.a.c.x.a_2.b(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public h<j0, ?> d(Type type,
                                                              Annotation[] annotations, u retrofit) {
        t adapter = gson.f(b.a.c.x.a_2.b(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}
