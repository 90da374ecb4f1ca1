package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path relative to a working tree, with "/" between its names; "" is the root. Equal by path.
 */
public class RepoPath {
    public static final RepoPath ROOT = new RepoPath("");

    @NotNull
    public static RepoPath fromString(@NotNull String path) {
        return path.isEmpty() ? ROOT : new RepoPath(path);
    }

    private final String path;

    private RepoPath(String path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return this.path;
    }

    @NotNull
    public String getString() {
        return this.path;
    }

    public boolean isRoot() {
        return this.path.isEmpty();
    }

    /**
     * Null above the root.
     */
    @Nullable
    public RepoPath getParent() {
        if (this.isRoot()) {
            return null;
        }
        int slash = this.path.lastIndexOf('/');
        return slash < 0 ? ROOT : new RepoPath(this.path.substring(0, slash));
    }

    @NotNull
    public RepoPath resolve(@NotNull RepoPath child) {
        return this.isRoot() ? child : child.isRoot() ? this : new RepoPath(this.path + "/" + child.path);
    }

    /**
     * This path relative to `from`: ROOT when they are equal, null when this path is not under it.
     */
    @Nullable
    public RepoPath relativize(@NotNull RepoPath from) {
        if (from.isRoot() || this.equals(from)) {
            return from.isRoot() ? this : ROOT;
        }
        return this.path.startsWith(from.path + "/") ? new RepoPath(this.path.substring(from.path.length() + 1)) : null;
    }

    /**
     * Drops empty and "." names and applies "..". Null for a path that leaves the root.
     */
    @Nullable
    public RepoPath normalize() {
        List<String> names = new ArrayList<String>();
        for (String name : this.path.split("/")) {
            if (name.isEmpty() || name.equals(".")) {
                continue;
            }
            if (!name.equals("..")) {
                names.add(name);
            } else if (names.isEmpty()) {
                return null;
            } else {
                names.remove(names.size() - 1);
            }
        }
        return RepoPath.fromString(String.join("/", names));
    }

    /**
     * The path as an entry name, without the trailing "/" of a directory.
     */
    @NotNull
    public RepoPath asEntry() {
        return this.path.endsWith("/") ? RepoPath.fromString(this.path.substring(0, this.path.length() - 1)) : this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RepoPath && ((RepoPath) other).path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.path;
    }
}
