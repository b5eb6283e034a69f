package il.dallemex.doch1.version;

/**
 * Version information read from /meta.json.
 */
public class VersionInfo {
  /**
   * There is no setter, so this stays null unless the parsed JSON provides it.
   */
  private String version;

  public String getVersion() {
    return version;
  }
}
