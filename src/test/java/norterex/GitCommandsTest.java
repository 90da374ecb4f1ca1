/*
 * Drives FlowCommand, MaintenanceCommand and SubtreeCommand against a repository that setUp
 * creates with one commit of a.txt on main. Each test checks the outcome with plain git calls
 * through TestGit, not through the command objects.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * git-flow, maintenance and subtree, on real git.
 */
class GitCommandsTest {

	@TempDir
	Path temp;
	Path repo;
	RepositoryEntry entry;
	final TestGit output = new TestGit();

	@BeforeEach
	void setUp() throws Exception {
		this.repo = TestGit.init(this.temp.resolve("repo"));
		this.entry = new RepositoryEntry(this.repo);
		TestGit.commit(this.repo, "a.txt", "a");
	}

	@Test
	void flowVersionAndFeatureStart() throws Exception {
		// The version FlowCommand reports must begin with what "git flow version" prints.
		assertTrue(FlowCommand.getVersion(TestGit.MANAGER.getGit()).startsWith(TestGit.git(this.repo, "flow", "version")));
		// A git that fails every command stands first on the PATH.
		Path failing = Files.writeString(Files.createDirectories(this.temp.resolve("bin")).resolve("git"), "#!/bin/sh\nexit 1\n");
		failing.toFile().setExecutable(true);
		// With a git that only exits with status 1, getVersion yields null instead of throwing.
		assertNull(FlowCommand.getVersion(new GitInstallation(failing)));

		FlowCommand flow = new FlowCommand(TestGit.MANAGER, this.entry);
		// "init -d" accepts the default branch names; the feature start below depends on it.
		flow.execute("init", List.of("-d"), this.output);
		flow.execute("feature", List.of("start", "x"), this.output);

		assertEquals("feature/x", TestGit.git(this.repo, "branch", "--show-current"));
	}

	@Test
	void expiredReflogAndPrunedGcDropUnreachableCommits() throws Exception {
		// Committing b and then resetting past it leaves that commit reachable only from the
		// reflog.
		TestGit.commit(this.repo, "b.txt", "b");
		String dropped = TestGit.git(this.repo, "rev-parse", "HEAD");
		TestGit.git(this.repo, "reset", "-q", "--hard", "HEAD~1");
		MaintenanceCommand maintenance = new MaintenanceCommand(TestGit.MANAGER, this.entry);

		maintenance.expireReflog(this.output, (task, percent) -> { });
		// With the reflog expired, the dropped commit has no reference left.
		assertEquals("", TestGit.git(this.repo, "reflog", "show", "--all"));

		maintenance.runGc(true, false, this.output, (task, percent) -> { });
		assertTrue(TestGit.git(this.repo, "count-objects", "-v").contains("count: 0"));
		// cat-file -e exits non-zero for a missing object, which makes TestGit.git throw; the
		// commit must be gone after the prune.
		assertThrows(Exception.class, () -> TestGit.git(this.repo, "cat-file", "-e", dropped));
	}

	@Test
	void subtreeAddMergeAndSplit() throws Exception {
		Path lib = TestGit.init(this.temp.resolve("lib"));
		TestGit.commit(lib, "l.txt", "1");
		// Brings lib's main into a remote-tracking ref of repo, so that the subtree commands work
		// from a local ref.
		TestGit.git(this.repo, "fetch", "-q", lib.toString(), "main:refs/remotes/lib/main");
		SubtreeCommand subtree = new SubtreeCommand(TestGit.MANAGER, this.entry);
		RepoPath prefix = RepoPath.fromString("lib");
		GitRef libMain = new GitRef("refs/remotes/lib/main");

		subtree.add(RepoPath.fromString("squashed"), libMain, true, this.output);
		assertEquals("1", Files.readString(this.repo.resolve("squashed/l.txt")));
		// The squashed add must leave git's squash commit subject in the log.
		assertTrue(TestGit.git(this.repo, "log", "--format=%s").contains("Squashed 'squashed/' content from commit"));

		subtree.add(prefix, libMain, false, this.output);
		assertEquals("1", Files.readString(this.repo.resolve("lib/l.txt")));

		TestGit.commit(lib, "l.txt", "2");
		TestGit.git(this.repo, "fetch", "-q", lib.toString(), "main:refs/remotes/lib/main");
		// Merging after lib's second commit must bring content "2" under the prefix.
		subtree.merge(prefix, libMain, this.output);
		assertEquals("2", Files.readString(this.repo.resolve("lib/l.txt")));

		TestGit.commit(this.repo, "lib/n.txt", "n");
		// The new commit touches lib/n.txt, so the split branch gets it with the annotation "lib:
		// " before the subject "Change lib/n.txt", and with n.txt at its root.
		subtree.split(prefix, new GitRef("refs/heads/split"), "lib: ", false, this.output);
		assertEquals("lib: Change lib/n.txt", TestGit.git(this.repo, "log", "-1", "--format=%s", "split"));
		assertEquals("n", TestGit.git(this.repo, "show", "split:n.txt"));

		// Both of these split calls must fail, and the second must not leave a branch s behind.
		assertThrows(IllegalStateException.class, () -> subtree.split(prefix, libMain, null, false, this.output));
		assertThrows(IllegalStateException.class, () -> subtree.split(prefix, new GitRef("refs/heads/s"), "", false, this.output));
		assertFalse(TestGit.git(this.repo, "branch", "--list", "s").contains("s"));
	}

}
