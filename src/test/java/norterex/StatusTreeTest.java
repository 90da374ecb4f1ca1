/*
 * Tests StatusTree and CommitTree submodule statuses on one superproject that @BeforeAll builds
 * once, which is why every field is static and shared by the tests. The last commit of top adds
 * seven gitlinks to the same bare lib repository. setUp then leaves each one in a different
 * working-tree state. The tests load a commit as a CommitTree, build a StatusTree from it with or
 * without a SubmoduleSnapshot, and compare the change type and status of each path.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatusTreeTest {

    @TempDir
    static Path dir;
    static RepositoryEntry repository;
    /**
     * The hash of lib's first commit. setUp checks out moved and forced there instead of the
     * recorded second commit.
     */
    static String first;

    /** A superproject whose last commit adds seven submodules, each left in another state. */
    @BeforeAll
    static void setUp() throws Exception {
        Path lib = TestGit.init(dir.resolve("lib"));
        TestGit.commit(lib, "a", "1");
        first = TestGit.git(lib, "rev-parse", "HEAD");
        TestGit.commit(lib, "a", "2");
        // The clone runs in dir with the relative path lib. The bare lib.git is the URL every
        // submodule is added from.
        TestGit.git(dir, "clone", "-q", "--bare", "lib", "lib.git");
        Path top = TestGit.init(dir.resolve("top"));
        TestGit.commit(top, "README", "top");
        String url = dir.resolve("lib.git").toString();
        for (String path : List.of("clean", "moved", "gone", "excluded", "libs/nested", "file")) {
            TestGit.git(top, "submodule", "add", url, path);
        }
        // Here the submodule name, all, differs from its path, forced.
        TestGit.git(top, "submodule", "add", "--name", "all", url, "forced");
        // Sets update to none in .gitmodules for excluded and libs/nested before the commit, so
        // the committed file carries these settings.
        TestGit.git(top, "config", "-f", ".gitmodules", "submodule.excluded.update", "none");
        TestGit.git(top, "config", "-f", ".gitmodules", "submodule.libs/nested.update", "none");
        TestGit.git(top, "commit", "-qam", "Submodules");
        // Deinitializes four submodules. file then has its directory replaced by a plain file of
        // the same name.
        TestGit.git(top, "submodule", "deinit", "-f", "gone", "excluded", "libs/nested", "file");
        Files.delete(top.resolve("file"));
        Files.writeString(top.resolve("file"), "plain");
        TestGit.git(top.resolve("moved"), "checkout", "-q", first);
        TestGit.git(top.resolve("forced"), "checkout", "-q", first);
        repository = new RepositoryEntry(top);
    }

    static CommitTree commit(String revision) throws RepoException {
        return CommitTree.load(TestGit.MANAGER, repository, new RefName(revision));
    }

    @Test
    void computesEachSubmoduleOfACommit() throws Exception {
        StatusTree tree = StatusTree.create(repository, commit("HEAD"), null, false);
        Map<String, String> statuses = new HashMap<>();
        for (Object key : tree.getKeys()) {
            StatusEntry entry = tree.getStatus((RepoPath) key);
            statuses.put(key.toString(), entry.getType() + " " + entry.getStatus());
        }
        // Each path's expected pair reflects the state setUp left it in. forced is the only path
        // reported as UNCHANGED.
        assertEquals(Map.of("clean", "ADDED CLEAN", "moved", "ADDED SUBMODULE_CHANGED", "gone", "ADDED IGNORED", "excluded", "ADDED UNTRACKED_DIR",
                "libs/nested", "ADDED EMPTY_DIR", "file", "ADDED FILE", "forced", "UNCHANGED CLEAN"), statuses);
        // The details of moved record the commit actually checked out, which is first.
        assertEquals(first, tree.getStatus(RepoPath.fromString("moved")).getDetails().match.actual.toString());
        assertNull(tree.getStatus(RepoPath.fromString("clean")).getDetails());
        // Without a snapshot, the tree reports no statuses.
        assertFalse(tree.hasStatuses());
    }

    @Test
    void snapshotChildrenAndCommitsWithoutGitlinks() throws Exception {
        RepoPath moved = RepoPath.fromString("moved");
        RepoPath other = RepoPath.fromString("libs/other");
        // Snapshot entries can cover a path in the commit, moved, or a path the commit lacks,
        // libs/other.
        SubmoduleSnapshot snapshot = new SubmoduleSnapshot(Map.of(moved, new SubmoduleInfo(SubmoduleState.SWITCHED), other, new SubmoduleInfo(SubmoduleState.URL_MISMATCH)));
        StatusTree tree = StatusTree.create(repository, commit("HEAD"), snapshot, false);
        // Given a snapshot, moved reads as unchanged with no details, instead of the
        // SUBMODULE_CHANGED it had without one.
        assertEquals(ChangeType.UNCHANGED, tree.getStatus(moved).getType());
        assertNull(tree.getStatus(moved).getDetails());
        // A path known only from the snapshot has no change type, and takes its status from the
        // snapshot.
        assertNull(tree.getStatus(other).getType());
        assertEquals(StatusCode.URL_MISMATCH, tree.getStatus(other).getStatus());
        assertTrue(tree.hasStatuses());
        // The children of libs merge both sources: nested from the commit and other from the
        // snapshot.
        assertEquals(Set.of(RepoPath.fromString("libs/nested"), other), tree.getChildren(RepoPath.fromString("libs")));
        assertEquals(8, tree.getChildren(RepoPath.ROOT).size());
        // An empty snapshot counts as no statuses.
        assertFalse(StatusTree.create(repository, commit("HEAD"), new SubmoduleSnapshot(Map.of()), false).hasStatuses());

        // The root commit adds only README: no gitlink, so no keys.
        CommitTree root = commit("HEAD~1");
        // The root commit adds only README, so it has no gitlinks and yields no keys.
        assertTrue(StatusTree.create(repository, root, null, false).getKeys().isEmpty());
        assertEquals(ChangeType.ADDED, CommitTree.toChangeType(root.getEntry(RepoPath.fromString("README"), true)));
        assertEquals(ChangeType.UNCHANGED, CommitTree.toChangeType(commit("HEAD").getEntry(RepoPath.fromString("README"), true)));

        // A broken .gitmodules in dir must make SubmoduleConfigs.load fail with a RepoException.
        Files.writeString(dir.resolve(".gitmodules"), "[submodule");
        assertThrows(RepoException.class, () -> SubmoduleConfigs.load(new RepositoryEntry(dir), null));
    }
}
