/*
 * Tests PushCommand pushing local main to a bare remote through a fixed main-to-main refspec. The
 * cases are a fresh push, a push with nothing to do, two kinds of rejection, and a source ref that
 * does not exist. setUp creates the bare remote and a local repository with one commit and origin
 * pointing at the remote. A rejection arrives as a CommandFailedException that the tests cast to
 * PushResult to read the rejected refs.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PushCommandTest {

	@TempDir
	Path temp;
	Path remote;
	Path local;
	final TestGit output = new TestGit();
	final List<GitRefSpec> main = List.of(GitRefSpec.create("refs/heads/main", "refs/heads/main", false));

	@BeforeEach
	void setUp() throws Exception {
		this.remote = TestGit.init(this.temp.resolve("remote.git"), "--bare");
		this.local = TestGit.init(this.temp.resolve("local"));
		TestGit.git(this.local, "remote", "add", "origin", this.remote.toString());
		TestGit.commit(this.local, "a.txt", "a");
	}

	/**
	 * Each call builds a new PushCommand on the local repository and ignores progress.
	 */
	PushResult push(boolean force) throws GitException {
		return new PushCommand(TestGit.MANAGER, new RepositoryEntry(this.local)).push(new Remote("origin"), this.main, force, this.output, (task, percent) -> { });
	}

	/** Moves the remote's main ahead of the local one. */
	void advanceRemote() throws Exception {
		// A separate clone commits and pushes, so the remote main holds a commit that local lacks.
		Path other = this.temp.resolve("other");
		TestGit.git(this.temp, "clone", "-q", this.remote.toString(), "other");
		TestGit.commit(other, "b.txt", "b");
		TestGit.git(other, "push", "-q", "origin", "main");
	}

	@Test
	void fastForwardPushUpdatesTheBranch() throws Exception {
		PushResult result = this.push(false);

		// The first push creates main on the remote and reports it as updated, after which both
		// repositories agree on main.
		assertEquals(Set.of(new RefName("refs/heads/main")), result.getUpdatedRefs());
		assertEquals(TestGit.git(this.local, "rev-parse", "main"), TestGit.git(this.remote, "rev-parse", "main"));

		// Cleared so that the checks below see only the second push, which has nothing to update.
		// That push must add no warning line beginning with "=".
		this.output.warnings.clear();
		assertTrue(this.push(false).getUpdatedRefs().isEmpty());
		assertFalse(this.output.warnings.stream().anyMatch(line -> line.startsWith("=")), this.output.warnings.toString());
	}

	@Test
	void pushBehindTheRemoteIsRejected() throws Exception {
		this.push(false);
		this.advanceRemote();
		// The local commit added on top of the old main makes the histories diverge, so the push
		// is not a fast-forward.
		TestGit.commit(this.local, "c.txt", "c");

		CommandFailedException exception = assertThrows(CommandFailedException.class, () -> this.push(false));

		assertEquals(Set.of(new RefName("refs/heads/main")), ((PushResult)exception).getRejectedRefs());
		assertTrue(exception.getMessage().contains("error: failed to push some refs"), exception.getMessage());
		// The forced-push hint is added only when force was requested.
		assertFalse(exception.getMessage().contains("The push has been forced"));
	}

	@Test
	void forcedPushDeniedByTheRemoteAddsTheHint() throws Exception {
		this.push(false);
		this.advanceRemote();
		// The remote now refuses non-fast-forward updates, so even a forced push is rejected and
		// the message carries the hint.
		TestGit.git(this.remote, "config", "receive.denyNonFastForwards", "true");

		CommandFailedException exception = assertThrows(CommandFailedException.class, () -> this.push(true));

		assertEquals(Set.of(new RefName("refs/heads/main")), ((PushResult)exception).getRejectedRefs());
		assertTrue(exception.getMessage().contains("The push has been forced, but was still rejected."), exception.getMessage());
	}

	@Test
	void exitCodeWithoutRefLinesFails() throws Exception {
		// No local branch nope exists, so git fails before it reports any ref. The test expects
		// the failure to come from the exit code, with git's error text.
		List<GitRefSpec> missing = List.of(GitRefSpec.create("refs/heads/nope", "refs/heads/nope", false));

		CommandFailedException exception = assertThrows(CommandFailedException.class, () -> new PushCommand(TestGit.MANAGER, new RepositoryEntry(this.local)).push(new Remote("origin"), missing, false, this.output, (task, percent) -> { }));

		assertTrue(exception.getMessage().startsWith("error: src refspec refs/heads/nope does not match any"), exception.getMessage());
	}

}
