package norterex;

import java.util.Comparator;

class RepoPathComparators {

  /**
   * By directory, each directory before its subdirectories, then by name. The files of a
   * directory so come before those below it, and the paths of a subtree stand together.
   */
  public static final Comparator<RepoPath> DEFAULT = Comparator.comparing(RepoPathComparators::directoryKey).thenComparing(RepoPath::getPath);

  private static String directoryKey(RepoPath path) {
    // "/" as the lowest char puts "a" and "a/-b" before "a-b".
    return path.getParent().getPath().replace('/', '\0');
  }

}
