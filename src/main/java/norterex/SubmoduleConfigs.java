/*
 * Parses .gitmodules, from the working tree or from a revision, by running git config with -z
 * --list and grouping its keys by submodule name. Sections keep the order git lists them in, and
 * only those with a path become entries.
 */
package norterex;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules that .gitmodules declares, read with "git config".
 */
class SubmoduleConfigs {
    private final List<SubmoduleConfig> entries;

    private SubmoduleConfigs(List<SubmoduleConfig> entries) {
        this.entries = entries;
    }

    @NotNull
    public static SubmoduleConfigs empty() {
        // A fresh mutable list, so no two empty instances share one.
        return new SubmoduleConfigs(new ArrayList<SubmoduleConfig>());
    }

    /**
     * Reads the .gitmodules of the revision, or of the working tree when it is null. A working
     * tree without the file has no submodules.
     */
    @NotNull
    public static SubmoduleConfigs load(@NotNull Repository repository, @Nullable Revision revision) throws RepoException {
        // Only the working-tree case checks for the file; with a revision, git reads the blob
        // itself.
        if (revision == null && !Files.exists(repository.getPath().resolve(".gitmodules"))) {
            return SubmoduleConfigs.empty();
        }
        String source = revision == null ? "--file=.gitmodules" : "--blob=" + revision.getName() + ":.gitmodules";
        Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
        // Each item is "submodule.<name>.<key>\n<value>"; the name may hold dots.
        for (String item : CommitTree.git(repository.getPath(), System.getenv(), "config", source, "-z", "--list").split("\0")) {
            int newline = item.indexOf('\n');
            // An item without a newline is a key with no value, which git treats as boolean true,
            // so the code stores "true" for it.
            String key = newline < 0 ? item : item.substring(0, newline);
            int dot = key.lastIndexOf('.');
            // "submodule." is ten characters, so the last dot must be at index 10 or later;
            // "submodule.lib.v1.path" gives dot 16, name "lib.v1" and key "path", while
            // "submodule.path" is skipped.
            if (!key.startsWith("submodule.") || dot < 10) continue;
            sections.computeIfAbsent(key.substring(10, dot), name -> new HashMap<String, String>()).put(key.substring(dot + 1), newline < 0 ? "true" : item.substring(newline + 1));
        }
        List<SubmoduleConfig> entries = new ArrayList<SubmoduleConfig>();
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            String path = section.getValue().get("path");
            if (path == null) continue;
            // Any update value other than "none", or no update key at all, leaves the submodule
            // included.
            entries.add(new SubmoduleConfig(section.getKey(), RepoPath.fromString(path), "none".equals(section.getValue().get("update"))));
        }
        return new SubmoduleConfigs(entries);
    }

    @NotNull
    public List<SubmoduleConfig> getEntries() {
        return this.entries;
    }
}
