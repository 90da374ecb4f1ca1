package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The states of the submodules at one moment, as the caller hands them in.
 */
class SubmoduleSnapshot {
    private final Map<RepoPath, SubmoduleInfo> infos;

    SubmoduleSnapshot(@NotNull Map<RepoPath, SubmoduleInfo> infos) {
        this.infos = infos;
    }

    @NotNull
    public Set<RepoPath> getPaths() {
        return this.infos.keySet();
    }

    @Nullable
    public SubmoduleInfo getInfo(@NotNull RepoPath path) {
        return this.infos.get(path);
    }
}
