package org.eclipse.jgit.util;

import java.text.Normalizer;

/**
 * Path forms that the attribute nodes compare their prefixes in.
 */
public class RawParseUtils2 {

  /**
   * The path in Unicode NFC, so that a decomposed name matches a composed one.
   */
  public static String normalizeNfc(String path) {
    return Normalizer.normalize(path, Normalizer.Form.NFC);
  }

  /**
   * A directory path with its trailing "/", so that it prefixes only its own descendants; the
   * root "" stays empty.
   */
  public static String withTrailingSlash(String pathName) {
    return pathName.isEmpty() || pathName.endsWith("/") ? pathName : pathName + "/";
  }

}
