package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One [submodule "name"] section of .gitmodules.
 */
class SubmoduleConfig {
    private final String name;
    private final RepoPath path;
    private final boolean excluded;

    SubmoduleConfig(@NotNull String name, @NotNull RepoPath path, boolean excluded) {
        this.name = name;
        this.path = path;
        this.excluded = excluded;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public RepoPath getPath() {
        return this.path;
    }

    /**
     * "update = none": left out of "git submodule update".
     */
    public boolean isExcluded() {
        return this.excluded;
    }

    /**
     * Its path lies inside a subdirectory.
     */
    public boolean isNested() {
        return !Checks.requireNonNull(this.path.getParent()).isRoot();
    }
}
