/*
 * Retrofit API for reading version info. The companion builds a client that parses JSON with the
 * Gson converter factory and requests /meta.json from a fixed base URL.
 */
package il.dallemex.doch1.version;

import retrofit2.http.GET;
import retrofit2.Call;
import retrofit2.Retrofit;
import converter.gson.GsonConverterFactory;

public interface VersionService {
  Companion companion = Companion.instance;

  @GET("/meta.json")
  Call<VersionInfo> fetchMeta();

  final class Companion {
    static final Companion instance = new Companion();

    public final VersionService create() {
      Retrofit retrofit = (new Retrofit.Builder())
          .addConverterFactory(GsonConverterFactory.create())
          .baseUrl("https://api.example")
          .build();
      return retrofit.create(VersionService.class);
    }

    private Companion() {
    }
  }
}
