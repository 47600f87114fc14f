/*
 * Accepts file names ending in .p12 in any letter case; names shorter than four characters are
 * rejected.
 */
package multiview;

import java.io.File;
import java.io.FilenameFilter;

final class P12FileFilter implements FilenameFilter {
  @Override
  public final boolean accept(File dir, String p12Name) {
    if (p12Name.length() < 4) {
      return false;
    }
    String s = p12Name.substring(p12Name.length() - 4);
    return s.equalsIgnoreCase(".p12");
  }
}
