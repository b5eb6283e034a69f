package il.dallemex.doch1.version;

import f.a0.f_2;
import f.d_2;
import f.u;
import converter.gson.GsonConverterFactory;

public interface VersionService {
  Companion companion = Companion.instance;

  @f_2("/meta.json")
  public abstract d_2<VersionInfo> fetchMeta();

  final class Companion {
    static final    Companion instance                 = new Companion();

    /**
     * Each call builds a new client, so callers wanting one shared instance must keep the result.
     */
    public final VersionService create() {
      u retrofit = (new u.b_2())
          .a(GsonConverterFactory.create())
          .b("https://api.example")
          .d();
      Object versionCall = retrofit.b(VersionService.class);
      VersionService callIface = (VersionService)versionCall;
      return callIface;
    }

    private Companion() {
    }
  }
}
