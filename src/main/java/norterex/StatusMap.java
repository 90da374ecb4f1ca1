package norterex;

import java.util.HashMap;
import java.util.Set;

/**
 * StatusTree's map by path. Paths are kept as given; useParents only changes how StatusTree
 * compares them.
 */
class StatusMap extends HashMap<RepoPath, Object> {
    StatusMap(boolean useParents) {
    }

    Set<RepoPath> keys() {
        return this.keySet();
    }
}
