/*
 * Tests FileTreeScanner.walk by recording each visitor callback as a string and comparing the
 * whole sequence with an expected list. walk builds the same tree twice, once with the windows
 * flag false and once true, and requires both event lists to be equal. As a result, every
 * expectation covers both modes. Through its arguments the visitor can skip or terminate at named
 * entries, or delete paths while a file is being visited. This lets the tests check the visiting
 * order, early exits, and entries that vanish during a walk.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTreeScannerTest {
    /**
     * Events for the root directory: "dir " with an empty relative name, then one batch with its
     * six non-directory entries. The batch is sorted by character code, so B comes before a, and ä
     * comes last. The symlinks dlink and link appear as entries and are not followed. File sizes
     * are in bytes, so the two-character "äö" gives size 4.
     */
    private static final List<String> ROOT = List.of("dir ", "batch [B.txt, a.txt, dlink, link, run.sh, ä.txt]", "B.txt FILE 0", "a.txt FILE 5",
            "dlink SYMLINK 3 -> sub", "link SYMLINK 5 -> ä.txt", "run.sh FILE 10 x", "ä.txt FILE 4");

    @TempDir
    Path temp;

    /**
     * The visitor's events on a fresh tree, the same with streams and with the file tree. It skips
     * `skip`, terminates at `stopDir` or `stopFile`, and removes `deleted` at `deleteAt`.
     */
    private List<String> walk(String skip, String stopDir, String stopFile, String deleteAt, String... deleted) throws IOException {
        List<List<String>> results = new ArrayList<>();
        // The tree is rebuilt in a new temporary directory for each mode, so deletions made during
        // the first walk cannot affect the second.
        for (boolean windows : new boolean[] {false, true}) {
            Path root = Files.createTempDirectory(this.temp, "tree");
            Files.writeString(root.resolve("B.txt"), "");
            Files.writeString(root.resolve("a.txt"), "hello");
            Files.writeString(root.resolve("run.sh"), "#!/bin/sh\n");
            // Gives run.sh the owner-execute bit that the " x" suffix checks.
            // setPosixFilePermissions needs a POSIX file system.
            Files.setPosixFilePermissions(root.resolve("run.sh"), PosixFilePermissions.fromString("rwxr-xr-x"));
            Files.writeString(root.resolve("ä.txt"), "äö");
            Files.createSymbolicLink(root.resolve("link"), Path.of("ä.txt"));
            Files.createSymbolicLink(root.resolve("dlink"), Path.of("sub"));
            Files.createDirectories(root.resolve("sub/deep"));
            Files.writeString(root.resolve("sub/c.txt"), "c");
            Files.writeString(root.resolve("sub/deep/d.txt"), "dd");
            Files.createDirectories(root.resolve("zdir"));
            Files.writeString(root.resolve("zdir/e.txt"), "");
            List<String> events = new ArrayList<>();
            new FileTreeScanner(null, windows, ScanListener.NO_OP).walk(root, new ScanVisitor() {
                public VisitAction visitDirectory(Path directory, boolean accessDenied, boolean option) {
                    String name = root.relativize(directory).toString();
                    events.add("dir " + name);
                    // Null arguments never match, because equals is called on the name and never
                    // on the argument.
                    return name.equals(skip) ? VisitAction.SKIP_SUBTREE : name.equals(stopDir) ? VisitAction.TERMINATE : VisitAction.CONTINUE;
                }

                public void onDirectoryDone(Path directory, boolean accessDenied) {
                    events.add("done " + root.relativize(directory));
                }

                public void onFilesBatch(List<Path> files) {
                    events.add("batch " + files.stream().map(root::relativize).toList());
                }

                public FileVisitOutcome visitFile(Path file, FileInfo info) throws IOException {
                    String name = root.relativize(file).toString();
                    // A null info is the scanner's signal for an entry it could not read. The
                    // vanished-symlink test expects exactly this.
                    if (info == null) {
                        events.add(name + " unreadable");
                        return FileVisitOutcome.CONTINUE;
                    }
                    // NOFOLLOW_LINKS reads the link's own attributes, which must match the
                    // nanosecond times the scanner reported for it.
                    BasicFileAttributes atts = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                    assertEquals(atts.lastModifiedTime().to(TimeUnit.NANOSECONDS), info.getLastModified());
                    assertEquals(atts.creationTime().to(TimeUnit.NANOSECONDS), info.getBirthTime());
                    events.add(name + " " + info.getType() + " " + info.getSize() + (info.isOwnerExecutable() ? " x" : "") + (info.getSymlinkTarget() != null ? " -> " + info.getSymlinkTarget() : ""));
                    // Deletion happens after the current entry is recorded, so only later entries
                    // in the batch, or directories not yet entered, see the change.
                    if (name.equals(deleteAt)) {
                        for (String gone : deleted) {
                            Files.delete(root.resolve(gone));
                        }
                    }
                    return name.equals(stopFile) ? FileVisitOutcome.TERMINATE : FileVisitOutcome.CONTINUE;
                }
            });
            results.add(events);
        }
        assertEquals(results.get(0), results.get(1));
        return results.get(0);
    }

    private static List<String> root(String... more) {
        List<String> events = new ArrayList<>(ROOT);
        events.addAll(List.of(more));
        return events;
    }

    @Test
    void reportsEachDirectoryThenItsFilesThenItsChildrenInReverse() throws IOException {
        // The root comes first, with its batch and files. Its subdirectories follow in reverse
        // name order, zdir before sub, and each is finished with its own done event before the
        // next one starts. The root's "done " comes last, and dlink never leads into sub.
        assertEquals(root("dir zdir", "batch [zdir/e.txt]", "zdir/e.txt FILE 0", "done zdir", "dir sub", "batch [sub/c.txt]", "sub/c.txt FILE 1",
                "dir sub/deep", "batch [sub/deep/d.txt]", "sub/deep/d.txt FILE 2", "done sub/deep", "done sub", "done "), this.walk(null, null, null, null));
    }

    @Test
    void skipSubtreeLeavesDirectoryOutAndTerminateEndsWalk() throws IOException {
        // A skipped zdir still gets its dir event, but no batch and no done event. Terminating at
        // sub/deep makes its dir event the last one, and no done events follow.
        assertEquals(root("dir zdir", "dir sub", "batch [sub/c.txt]", "sub/c.txt FILE 1", "dir sub/deep"), this.walk("zdir", "sub/deep", null, null));
        // Terminating at a.txt ends the list after the root's dir event, its batch, B.txt and
        // a.txt.
        assertEquals(ROOT.subList(0, 4), this.walk(null, null, "a.txt", null));
    }

    @Test
    void vanishedDirectoryIsSkippedAndVanishedSymlinkIsUnreadable() throws IOException {
        List<String> rest = List.of("dir sub", "batch [sub/c.txt]", "sub/c.txt FILE 1", "dir sub/deep", "batch [sub/deep/d.txt]", "sub/deep/d.txt FILE 2",
                "done sub/deep", "done sub", "done ");
        // While a.txt is visited, zdir is emptied and then removed; Files.delete refuses a
        // non-empty directory. zdir then leaves no event at all, not even a dir event, and the
        // rest of the walk is unchanged.
        assertEquals(root(rest.toArray(new String[0])), this.walk(null, null, null, "a.txt", "zdir/e.txt", "zdir"));
        List<String> events = root("dir zdir", "batch [zdir/e.txt]", "zdir/e.txt FILE 0", "done zdir");
        // Index 5 is the link entry. Deleting link while dlink, its predecessor in the batch, is
        // visited keeps link in the batch but makes it unreadable.
        events.set(5, "link unreadable");
        events.addAll(rest);
        assertEquals(events, this.walk(null, null, null, "dlink", "link"));
    }
}
