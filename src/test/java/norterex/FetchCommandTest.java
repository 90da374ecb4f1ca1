/*
 * Tests FetchCommand on real git repositories that setUp builds fresh for each test: a bare
 * remote, a work repository that pushes to it, and a local clone that the command fetches into.
 * Each test changes the remote through the work repository, runs one fetch variant on the local
 * clone, and then compares the local refs with what git reports in the work repository. The
 * monitor's percentages collect in the shared progress list, and output gathers warnings and
 * errors.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FetchCommandTest {

	@TempDir
	Path temp;
	Path remote;
	Path work;
	Path local;
	/**
	 * The remote name that the local clone got from cloning the bare repository.
	 */
	final Remote origin = new Remote("origin");
	final TestGit output = new TestGit();
	final List<Integer> progress = new ArrayList<>();
	/**
	 * Appends every reported percent, so a test can check the highest value a run reached.
	 */
	final TaskMonitor monitor = (task, percent) -> this.progress.add(percent);

	@BeforeEach
	void setUp() throws Exception {
		this.remote = TestGit.init(this.temp.resolve("remote.git"), "--bare");
		this.work = TestGit.init(this.temp.resolve("work"));
		TestGit.git(this.work, "remote", "add", "origin", this.remote.toString());
		TestGit.commit(this.work, "a.txt", "a");
		// Pushing main twice, once as main:old, gives the remote two branches on the same commit.
		// Cloning after this push means local starts with both tracking refs.
		TestGit.git(this.work, "push", "-q", "origin", "main", "main:old");
		TestGit.git(this.temp, "clone", "-q", this.remote.toString(), "local");
		this.local = this.temp.resolve("local");
		// Makes git print "Receiving objects" however few objects a fetch brings.
		TestGit.git(this.local, "config", "fetch.unpackLimit", "1");
	}

	/**
	 * A new command on each call reads this.local at that moment, so a test that replaces the
	 * field redirects every later fetch. The same entry object fills both entry parameters.
	 */
	FetchCommand command() {
		RepositoryEntry entry = new RepositoryEntry(this.local);
		return new FetchCommand(TestGit.MANAGER, entry, entry, RemoteDetectionStrategy.DEFAULT);
	}

	/**
	 * Yields an empty string when the ref does not exist, because for-each-ref prints nothing for
	 * a pattern it does not match. Tests use this to assert that a ref is gone.
	 */
	String localRef(String ref) throws Exception {
		return TestGit.git(this.local, "for-each-ref", "--format=%(objectname)", ref);
	}

	@Test
	void fetchBringsCommitsPrunesAndReportsProgress() throws Exception {
		TestGit.commit(this.work, "b.txt", "b");
		// The ":old" refspec deletes old on the remote, so a pruning fetch must then remove the
		// local refs/remotes/origin/old.
		TestGit.git(this.work, "push", "-q", "origin", "main", ":old");

		this.command().fetch(this.origin, null, true, false, false, 0, this.output, this.monitor);

		assertEquals(TestGit.git(this.work, "rev-parse", "main"), this.localRef("refs/remotes/origin/main"));
		assertEquals("", this.localRef("refs/remotes/origin/old"));
		// The test expects this first run to peak at 90 and the tag run below to reach 100.
		assertEquals(90, Collections.max(this.progress));

		// A tag on a commit of no branch: only the tag run brings it.
		TestGit.git(this.work, "checkout", "-q", "--detach");
		// On a detached HEAD the new commit belongs to no branch, so the annotated tag v1 is its
		// only ref.
		TestGit.commit(this.work, "c.txt", "c");
		TestGit.git(this.work, "tag", "-a", "-m", "v1", "v1");
		TestGit.git(this.work, "push", "-q", "origin", "v1");
		// Cleared so that the maximum checked afterwards comes only from the second run.
		this.progress.clear();
		this.command().fetch(this.origin, null, false, true, false, 0, this.output, this.monitor);

		assertEquals(TestGit.git(this.work, "rev-parse", "v1"), this.localRef("refs/tags/v1"));
		assertEquals(100, Collections.max(this.progress));
	}

	@Test
	void pruneWithTagoptTagsFetchesTagsInASecondRun() throws Exception {
		// The local clone's config asks for all tags on fetches from origin. The test expects a
		// pruning fetch still to end with v1 present.
		TestGit.git(this.local, "config", "remote.origin.tagopt", "--tags");
		TestGit.git(this.work, "tag", "v1");
		TestGit.git(this.work, "push", "-q", "origin", "v1");

		this.command().fetch(this.origin, null, true, false, false, 0, this.output, this.monitor);

		assertEquals(TestGit.git(this.work, "rev-parse", "v1"), this.localRef("refs/tags/v1"));
	}

	@Test
	void fetchOneRefUpdatesOnlyItsTrackingRef() throws Exception {
		TestGit.commit(this.work, "b.txt", "b");
		TestGit.git(this.work, "tag", "v2");
		TestGit.git(this.work, "push", "-q", "origin", "main", "main:old", "v2");
		// At this point old still points at the initial commit in local, which is also where local
		// main points.
		String before = this.localRef("refs/remotes/origin/old");

		// Fetching one ref must move only its tracking ref: origin/old keeps its old value, and
		// the local branch main is never touched by a fetch.
		this.command().fetch(this.origin, new GitRef("refs/heads/main"), this.output, this.monitor);
		assertEquals(TestGit.git(this.work, "rev-parse", "main"), this.localRef("refs/remotes/origin/main"));
		assertEquals(before, this.localRef("refs/remotes/origin/old"));
		assertEquals(before, this.localRef("refs/heads/main"));

		// A tracking-ref name is accepted as well, and it updates that same tracking ref.
		this.command().fetch(this.origin, new GitRef("refs/remotes/origin/old"), this.output, this.monitor);
		assertEquals(TestGit.git(this.work, "rev-parse", "main"), this.localRef("refs/remotes/origin/old"));

		this.command().fetch(this.origin, new GitRef("refs/tags/v2"), this.output, this.monitor);
		assertEquals(TestGit.git(this.work, "rev-parse", "v2"), this.localRef("refs/tags/v2"));
	}

	@Test
	void fetchFromUrlWithoutNamedRemote() throws Exception {
		TestGit.commit(this.work, "b.txt", "b");
		TestGit.git(this.work, "push", "-q", "origin", "main");
		// This refspec maps the remote main into a namespace of its own, so the check does not
		// depend on any remote configuration.
		List<GitRefSpec> refspecs = List.of(GitRefSpec.create("refs/heads/main", "refs/fetched/main", false));

		this.command().fetch(new GitUri(this.remote.toString()), refspecs, false, 0, this.output, this.monitor);

		assertEquals(TestGit.git(this.work, "rev-parse", "main"), this.localRef("refs/fetched/main"));
	}

	@Test
	void fetchTagsBringsANewTag() throws Exception {
		TestGit.git(this.work, "tag", "v3");
		TestGit.git(this.work, "push", "-q", "origin", "v3");

		this.command().fetchTags(this.origin, this.output, this.monitor);

		assertEquals(TestGit.git(this.work, "rev-parse", "v3"), this.localRef("refs/tags/v3"));
	}

	@Test
	void depthShallowsThenDeepensThenUnshallows() throws Exception {
		TestGit.commit(this.work, "b.txt", "b");
		TestGit.commit(this.work, "c.txt", "c");
		TestGit.git(this.work, "push", "-q", "origin", "main");
		// An empty repository rather than a clone, so that the depth limit applies to its very
		// first fetch. Only origin is configured here, without fetching.
		this.local = TestGit.init(this.temp.resolve("shallow"));
		TestGit.git(this.local, "remote", "add", "origin", this.remote.toString());

		// The remote main holds three commits, a, b and c. Depth 1 brings one, fetchDepth 2 brings
		// two, and unshallowing brings all three and clears the shallow state.
		this.command().fetch(this.origin, null, false, false, false, 1, this.output, this.monitor);
		assertEquals("1", TestGit.git(this.local, "rev-list", "--count", "origin/main"));

		this.command().fetchDepth(this.origin, 2, this.output, this.monitor);
		assertEquals("2", TestGit.git(this.local, "rev-list", "--count", "origin/main"));

		this.command().fetchUnshallow(this.origin, this.output, this.monitor);
		assertEquals("3", TestGit.git(this.local, "rev-list", "--count", "origin/main"));
		assertEquals("false", TestGit.git(this.local, "rev-parse", "--is-shallow-repository"));
	}

	@Test
	void remoteUrlAndMissingRemote() throws Exception {
		// resolveRemoteUrl receives the .git directory of the non-bare clone.
		Path gitDirectory = this.local.resolve(".git");
		assertEquals(this.remote.toString(), FetchCommand.resolveRemoteUrl(gitDirectory, this.origin, RemoteDetectionStrategy.DEFAULT));
		// A name with no configured remote resolves to itself, and fetching from it then fails
		// with git's own fatal message.
		assertEquals("nowhere", FetchCommand.resolveRemoteUrl(gitDirectory, new Remote("nowhere"), RemoteDetectionStrategy.DEFAULT));

		GitException exception = assertThrows(GitException.class, () -> this.command().fetch(new Remote("nowhere"), null, false, false, false, 0, this.output, this.monitor));
		assertTrue(exception.getMessage().startsWith("fatal: 'nowhere' does not appear to be a git repository"), exception.getMessage());
	}

}
