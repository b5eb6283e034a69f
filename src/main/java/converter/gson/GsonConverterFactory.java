/*
 * Plugs Gson into Retrofit. For each declared body type the factory looks up a Gson TypeAdapter
 * and passes it, with the shared Gson instance, to a request or response converter that does the
 * actual work. Retrofit asks the factory once per service method, so one adapter lookup serves
 * every call of that method.
 */
package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * A {@link Converter.Factory converter factory} which uses Gson for JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        // A null Gson is rejected here, so the failure shows up at setup rather than at the first
        // request.
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                             Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                              Annotation[] annotations, Retrofit retrofit) {
        // The annotations are never consulted and the result is never null, so this factory claims
        // every body type.
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}
