package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit's tree and its changes against its first parent (in a root commit every entry is
 * added), read with git.
 */
public class CommitTree {
    private final Map<String, String> environment;
    private final List<Change> changes;
    private final Map<RepoPath, TreeEntry> entries;

    private CommitTree(Map<String, String> environment, List<Change> changes, Map<RepoPath, TreeEntry> entries) {
        this.environment = environment;
        this.changes = changes;
        this.entries = entries;
    }

    @NotNull
    public static CommitTree load(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository, @NotNull Revision revision) throws RepoException {
        Path directory = repository.getPath();
        Map<String, String> environment = repositories.getGit().getEnvironment();
        // With -m a merge is diffed against each parent in turn, each part after the commit id:
        // only the first part is read. An item is ":oldmode newmode oldid newid status", then the path.
        String[] items = CommitTree.git(directory, environment, "diff-tree", "-r", "-z", "--raw", "--root", "-m", revision.getName()).split("\0");
        List<Change> changes = new ArrayList<Change>();
        Map<RepoPath, ChangeType> types = new HashMap<RepoPath, ChangeType>();
        for (int i = 1; i + 1 < items.length && items[i].startsWith(":"); i += 2) {
            String[] fields = items[i].substring(1).split(" ");
            RepoPath path = RepoPath.fromString(items[i + 1]);
            changes.add(new Change(path, ObjectId.parse(fields[2]), ObjectId.parse(fields[3]), FileMode.parse(fields[0]), FileMode.parse(fields[1])));
            types.put(path, fields[4].equals("A") ? ChangeType.ADDED : fields[4].equals("T") ? ChangeType.TYPE_CHANGED : ChangeType.MODIFIED);
        }
        Map<RepoPath, TreeEntry> entries = new HashMap<RepoPath, TreeEntry>();
        // Each item is "mode type id\tpath".
        for (String item : CommitTree.git(directory, environment, "ls-tree", "-r", "-t", "-z", revision.getName()).split("\0")) {
            int tab = item.indexOf('\t');
            if (tab < 0) continue;
            String[] fields = item.substring(0, tab).split(" ");
            RepoPath path = RepoPath.fromString(item.substring(tab + 1));
            entries.put(path, new TreeEntry(FileMode.parse(fields[0]), ObjectId.parse(fields[2]), types.getOrDefault(path, ChangeType.UNCHANGED)));
        }
        return new CommitTree(environment, changes, entries);
    }

    /**
     * Hands each change to the consumer, with this tree.
     */
    public void forEachChange(@NotNull BiConsumer<Change, CommitTree> consumer) {
        for (Change change : this.changes) {
            consumer.accept(change, this);
        }
    }

    /**
     * The path's entry in the commit; null when there is none, unless it is required.
     */
    @Nullable
    public TreeEntry getEntry(@NotNull RepoPath path, boolean required) throws RepoException {
        TreeEntry entry = this.entries.get(path);
        if (entry == null && required) throw new RepoException("No entry " + path + " in the commit");
        return entry;
    }

    @NotNull
    public static ChangeType toChangeType(@NotNull TreeEntry entry) {
        return entry.changeType;
    }

    /**
     * Compares the entry with the working tree's repository: a gitlink with the commit checked out
     * in it (its HEAD); any other entry differs. Null when they are the same, else what differs.
     */
    @Nullable
    public FileMatch findMatch(@NotNull TreeEntry entry, @NotNull FileEntryInfoSource info, @NotNull MatchMode mode) {
        ObjectId actual = null;
        if (entry.mode == FileMode.GITLINK) {
            try {
                actual = ObjectId.parse(CommitTree.git(Path.of(info.getAbsolutePath()), this.environment, "rev-parse", "--verify", "HEAD").trim());
            } catch (RepoException e) {
                // An unborn HEAD has no commit.
            }
        }
        return entry.id.equals(actual) ? null : new FileMatch(entry.id, actual);
    }

    /**
     * Runs git in the directory and returns its standard output; a failed run throws.
     */
    @NotNull
    static String git(@NotNull Path directory, @NotNull Map<String, String> environment, @NotNull String... args) throws RepoException {
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        ProcessStreams streams = new ProcessStreams(stdout, stderr, new ByteArrayInputStream(new byte[0]));
        int exitCode;
        try {
            exitCode = new GitProcessRunner(directory, environment).run(GitCommandLine.create(args[0], Arrays.copyOfRange(args, 1, args.length)), streams, ExecutionMode.DEFAULT, CancelHandler.NONE);
        } catch (GitException e) {
            throw new RepoException(e.getMessage());
        }
        if (exitCode != 0) throw new RepoException(stderr.toString(StandardCharsets.UTF_8).trim());
        return stdout.toString(StandardCharsets.UTF_8);
    }

    /**
     * One changed path; a missing side has no id and no mode.
     */
    public static class Change {
        private final RepoPath path;
        private final ObjectId oldId;
        private final ObjectId newId;
        private final FileMode oldMode;
        private final FileMode newMode;

        Change(RepoPath path, @Nullable ObjectId oldId, @Nullable ObjectId newId, @Nullable FileMode oldMode, @Nullable FileMode newMode) {
            this.path = path;
            this.oldId = oldId;
            this.newId = newId;
            this.oldMode = oldMode;
            this.newMode = newMode;
        }

        @NotNull
        public RepoPath getPath() {
            return this.path;
        }

        @Nullable
        public ObjectId getOldId() {
            return this.oldId;
        }

        @Nullable
        public ObjectId getNewId() {
            return this.newId;
        }

        @Nullable
        public FileMode getOldMode() {
            return this.oldMode;
        }

        @Nullable
        public FileMode getNewMode() {
            return this.newMode;
        }
    }
}
