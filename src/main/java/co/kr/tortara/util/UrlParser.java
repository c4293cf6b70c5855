/*
 * Parses a URL in its constructor into a scheme before "://", a path up to the first '?', and a
 * map of query pairs; without "://" the scheme and path stay null.
 */
package co.kr.tortara.util;

import java.util.HashMap;

public final class UrlParser  {
  private final HashMap<String, String> params;
  private String path;
  private String scheme;

  public UrlParser(String url) {
    params = new HashMap<String, String>();
    String [] schemeSplit = url.split("://");
    String [] pathSplit;
    String [] querySplit;
    String param;

    if (schemeSplit.length >= 2) {
      scheme = schemeSplit[0];
      pathSplit = schemeSplit[1].split("\\?");

      if (pathSplit.length > 0) {
        path = pathSplit[0];

        if (pathSplit.length >= 2 ) {
          for (String nestedParam : pathSplit[1].split("&")) {
            querySplit = nestedParam.split("=");

            // Pairs without a value are skipped, including k=, because split drops trailing empty
            // strings; only the text between the first and second '=' is kept as the value.
            if (querySplit.length >=2) {
              param = querySplit[0];
              params.put(param, querySplit[1]);
            }
          }
        }
      }

    }
  }
  public final String getPath() {
    return path;
  }
  public final String getScheme() {
    return scheme;
  }
}
