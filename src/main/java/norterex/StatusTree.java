/*
 * Builds a lookup of submodule statuses keyed by repository path from two optional sources. The
 * first is gitlink changes in a commit tree, checked against the working copy and the loaded
 * submodule config. The second is a submodule snapshot whose states map straight to status codes.
 * Both sources write into the same keys and statuses maps, and getChildren later derives child
 * entries from the stored keys. useParents is passed to both maps and makes the config sets and
 * getChildren work through parent paths.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusTree {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.status");

    private final StatusMap keys;
    private final StatusMap statuses;
    private final boolean useParents;
    private final boolean hasEntries;

    public static StatusTree create(@NotNull Repository repository, @Nullable CommitTree commitTree, @Nullable SubmoduleSnapshot snapshot, boolean useParents) throws RepoException {
        PathResolver resolver = new PathResolver(repository.getPath());
        StatusMap keys = new StatusMap(useParents);
        StatusMap statuses = new StatusMap(useParents);
        if (commitTree != null) {
            SubmoduleConfigs submoduleConfigs;
            // With useParents, the config membership sets resolve paths through ParentVcResolver.
            // Otherwise they use paths as given.
            ParentResolver parentResolver = useParents ? new ParentVcResolver() : ParentResolver.IDENTITY;
            VcSet configured = new VcSet(parentResolver);
            VcSet nested = new VcSet(parentResolver);
            try {
                // A config that fails to load is logged and treated as empty, so every gitlink
                // directory without a repository then becomes IGNORED.
                submoduleConfigs = SubmoduleConfigs.load(repository, null);
            } catch (RepoException e) {
                LOG.error(e);
                submoduleConfigs = SubmoduleConfigs.empty();
            }
            Map<RepoPath, String> paths = new HashMap<RepoPath, String>();
            // Every configured name is recorded by path. Only excluded entries join configured,
            // and only excluded nested ones join nested, which together pick IGNORED,
            // UNTRACKED_DIR or EMPTY_DIR below.
            for (SubmoduleConfig submoduleConfig : submoduleConfigs.getEntries()) {
                paths.put(submoduleConfig.getPath(), submoduleConfig.getName());
                if (!submoduleConfig.isExcluded()) continue;
                configured.add(submoduleConfig.getPath());
                if (!submoduleConfig.isNested()) continue;
                nested.add(submoduleConfig.getPath());
            }
            for (GitlinkRef gitlinkRef : StatusTree.collectGitlinks(commitTree)) {
                RepoPath path = gitlinkRef.getPath();
                // The key map stores each path as its own value, and getChildren reads that value
                // back.
                keys.put(path, path);
                // The name looked up here is what computeStatus compares with "all". Paths without
                // a config entry pass null.
                statuses.put(path, StatusTree.computeStatus(path, commitTree, resolver, configured, nested, paths.get(path)));
            }
        }
        if (snapshot != null) {
            for (RepoPath path : snapshot.getPaths()) {
                keys.put(path, path);
                statuses.put(path, StatusTree.computeSnapshotStatus(path, snapshot));
            }
        }
        // hasEntries reflects only the snapshot, so a build from the tree alone reports false from
        // hasStatuses even when statuses holds entries.
        return new StatusTree(keys, statuses, useParents, snapshot != null && snapshot.getPaths().size() > 0);
    }

    private StatusTree(StatusMap keys, StatusMap statuses, boolean useParents, boolean hasEntries) {
        this.keys = keys;
        this.statuses = statuses;
        this.useParents = useParents;
        this.hasEntries = hasEntries;
    }

    public Set getKeys() {
        // Returns a fresh HashSet of RepoPath keys, so changing it does not touch the tree.
        return new HashSet<RepoPath>(this.keys.keySet());
    }

    public boolean contains(@NotNull RepoPath key) {
        return this.statuses.containsKey(key);
    }

    @Nullable
    public StatusEntry getStatus(@NotNull RepoPath key) {
        // StatusMap returns untyped values, hence the cast.
        return (StatusEntry) this.statuses.get(key);
    }

    @NotNull
    public Set<RepoPath> getChildren(@NotNull RepoPath path) {
        // With no statuses, the immutable empty set is returned without scanning keys.
        if (this.statuses.isEmpty()) {
            return Collections.emptySet();
        }
        // With useParents, both the queried path and each key are compared through their parents.
        RepoPath from = this.useParents ? path.getParent() : path;
        HashSet<RepoPath> result = new HashSet<RepoPath>();
        for (RepoPath key : this.keys.keys()) {
            RepoPath relative = (this.useParents ? key.getParent() : key).relativize(from);
            // Keys for which relativize gives null or the root are not children of this path.
            if (relative == null || relative.isRoot()) continue;
            // The stored value's prefix of the length of from is cut off: from "a" and value
            // "a/b/c" leave "/b/c". That rest is normalized, turned into an entry and resolved
            // under path.
            result.add(path.resolve(Checks.requireNonNull(RepoPath.fromString(Checks.requireNonNull((RepoPath) this.keys.get(key)).getString().substring(from.getString().length())).normalize()).asEntry()));
        }
        return result;
    }

    public boolean hasStatuses() {
        return this.hasEntries;
    }

    /**
     * A non-directory gives FILE. A directory without a repository gives IGNORED, UNTRACKED_DIR or
     * EMPTY_DIR depending on config membership. A directory with a repository gives
     * SUBMODULE_CHANGED when findMatch finds that its checked-out commit differs from the tree
     * entry, otherwise CLEAN.
     */
    @NotNull
    private static StatusEntry computeStatus(@NotNull RepoPath rpath, @NotNull CommitTree commitTree, @NotNull PathResolver resolver, @NotNull VcSet configured, VcSet nested, @Nullable String submoduleName) throws RepoException {
        Path path = resolver.resolve(rpath);
        FileState state = FileState.of(path, rpath);
        TreeEntry entry = commitTree.getEntry(rpath, false);
        // Only a name equal to "all" turns on this mode, which reports UNCHANGED and skips commit
        // matching. A null name leaves it off.
        boolean updateAll = "all".equals(submoduleName);
        ChangeType changeType = null;
        // A path with no tree entry keeps a null change type.
        if (entry != null) {
            changeType = updateAll ? ChangeType.UNCHANGED : CommitTree.toChangeType(entry);
        }
        StatusCode status = null;
        EntryDetails details = null;
        if (state.getType() != FileType.DIR) {
            status = StatusCode.FILE;
        } else if (RepositoryLocator.findRepository(path) == null) {
            if (!configured.contains(rpath)) {
                status = StatusCode.IGNORED;
            } else if (!nested.contains(rpath)) {
                status = StatusCode.UNTRACKED_DIR;
            } else {
                status = StatusCode.EMPTY_DIR;
            }
        } else {
            FileMatch match = null;
            if (entry != null && !updateAll) {
                // The working-copy state is wrapped as FileEntryInfo so the tree can compare it
                // with its entry. Details exist only when a match is found.
                match = commitTree.findMatch(entry, new FileEntryInfo(state), MatchMode.DEFAULT);
                details = match != null ? EntryDetails.of(match) : null;
            }
            if (match != null) {
                status = StatusCode.SUBMODULE_CHANGED;
            } else {
                status = StatusCode.CLEAN;
            }
        }
        return new StatusEntry(changeType, status, details);
    }

    /**
     * Maps each snapshot state to a fixed pair. For example, SWITCHED gives UNCHANGED with
     * SUBMODULE_CHANGED, URL_MISMATCH and UNKNOWN leave the change type null, and any other state
     * throws UnsupportedFeatureException. The path must have info in the snapshot, which
     * requireNonNull enforces.
     */
    @NotNull
    private static StatusEntry computeSnapshotStatus(@NotNull RepoPath rpath, SubmoduleSnapshot snapshot) {
        SubmoduleInfo info = Checks.requireNonNull(snapshot.getInfo(rpath));
        SubmoduleState state = info.getState();
        ChangeType changeType = null;
        StatusCode status = null;
        if (state == SubmoduleState.OK) {
            changeType = ChangeType.UNCHANGED;
            status = StatusCode.CLEAN;
        } else if (state == SubmoduleState.URL_MISMATCH) {
            changeType = null;
            status = StatusCode.URL_MISMATCH;
        } else if (state == SubmoduleState.SWITCHED) {
            changeType = ChangeType.UNCHANGED;
            status = StatusCode.SUBMODULE_CHANGED;
        } else if (state == SubmoduleState.NOT_INITIALIZED) {
            changeType = ChangeType.UNCHANGED;
            status = StatusCode.IGNORED;
        } else if (state == SubmoduleState.NO_HEAD) {
            changeType = ChangeType.UNCHANGED;
            status = StatusCode.EMPTY_DIR;
        } else if (state == SubmoduleState.UNKNOWN) {
            changeType = null;
            status = StatusCode.UNKNOWN;
        } else {
            throw new UnsupportedFeatureException();
        }
        return new StatusEntry(changeType, status, null);
    }

    private static List<GitlinkRef> collectGitlinks(CommitTree tree) {
        ArrayList<GitlinkRef> result = new ArrayList<GitlinkRef>();
        // The lambda adds to the local list, which is returned once forEachChange completes.
        tree.forEachChange((change, ignored) -> {
            ObjectId oldId = change.getOldId();
            ObjectId newId = change.getNewId();
            RepoPath path = change.getPath();
            // && binds tighter than ||, so each side is tested as id present and mode GITLINK.
            // Gitlinks that were added, removed or replaced all qualify.
            if (oldId != null && change.getOldMode() == FileMode.GITLINK || newId != null && change.getNewMode() == FileMode.GITLINK) {
                result.add(new GitlinkRef(path));
            }
        });
        return result;
    }
}
