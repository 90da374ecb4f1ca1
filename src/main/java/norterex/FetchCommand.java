/*
 * Builds and runs git fetch command lines against a remote resolved through the repository
 * context. The general fetch resolves the remote URL and the remote's tagopt setting, then doFetch
 * runs a main fetch and, when tags are wanted, a second tags-only fetch, each through runFetch,
 * which appends the remote id and refspec strings. The single-ref, tags, unshallow and depth entry
 * points build simpler command lines, and every run reports progress through a
 * FetchProgressMonitor.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FetchCommand extends GitCommand {

	public static String resolveRemoteUrl(Path gitDirectory, Remote remote, @NotNull RemoteDetectionStrategy remoteDetectionStrategy) throws GitException {
		// Falls back to the remote's name when no resolution or URI is found.
		ResolvedRemote resolvedRemote = RemoteResolver.create(gitDirectory, remoteDetectionStrategy).resolve(remote);
		GitUri uri = resolvedRemote == null ? null : resolvedRemote.getUri();
		return uri == null ? remote.getName() : uri.format(true);
	}

	public static List refNames(@Nullable List refSpecs) {
		// Returns the spec strings in list order; a null or empty input gives an empty list.
		if (refSpecs == null || refSpecs.isEmpty()) return Collections.emptyList();

		List refNames = new ArrayList();

		for (GitRefSpec refSpec : (List<GitRefSpec>)refSpecs) refNames.add(refSpec.toSpecString());

		return refNames;
	}

	private final RepositoryContext context;
	private final RemoteDetectionStrategy remoteDetectionStrategy;

	public FetchCommand(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository, @NotNull RepositoryContext context, @NotNull RemoteDetectionStrategy remoteDetectionStrategy) {
		super(repositories, repository);
		this.context = context;
		this.remoteDetectionStrategy = remoteDetectionStrategy;
	}

	public void fetch(@NotNull Remote remote, @NotNull GitRef ref, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor)
	throws GitException {
		GitRef sourceRef;
		GitRef destinationRef;

		// A local branch is fetched from the same name on the remote into its tracking branch; a
		// remote-tracking ref is fetched from the branch it names on the remote into itself; any
		// other ref maps onto the same name on both sides.
		if (ref.isLocalBranch()) {
			sourceRef = ref;
			destinationRef = GitRef.trackingBranch(remote, ref);
		} else if (ref.isRemoteBranch(true)) {
			sourceRef = GitRef.branchOnRemote(ref);
			destinationRef = ref;
		} else {
			sourceRef = ref;
			destinationRef = ref;
		}

		GitRefSpec refspec = GitRefSpec.create(sourceRef.getFullName(), destinationRef.getFullName(), false);

		// One non-forced refspec, with no prune, no tags pass and no depth limit.
		this.fetch(remote, Collections.singletonList(refspec), false, false, false, 0, output, monitor);
	}

	public void fetch(@NotNull Remote remote, @Nullable List refspecs, boolean prune, boolean fetchTags, boolean force, int depth, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor)
	throws GitException {
		String remoteName = remote.getName();
		String remoteUrl = FetchCommand.resolveRemoteUrl(this.context.getDirectory(), remote, this.remoteDetectionStrategy);

		if (remoteUrl == null) throw new GitException("Remote '" + remoteName + "' has no valid URL");

		// Reads remote.<name>.tagopt so doFetch can decide on a separate tags pass when pruning.
		String tagOpt = this.context.getConfig().getString("remote", remoteName, "tagopt");

		this.doFetch(remoteUrl, remoteName, refspecs, prune, fetchTags, force, depth, tagOpt, output, monitor);
	}

	public void fetch(@NotNull GitUri remoteUri, @Nullable List refspecs, boolean force, int depth, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor) throws GitException {
		// The URI text serves as both remote id and URL; with prune and fetchAllTags false and no
		// tagopt, no tags pass runs.
		this.doFetch(remoteUri.toString(), remoteUri.toString(), refspecs, false, false, force, depth, null, output, monitor);
	}

	public void fetchTags(@NotNull Remote remote, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor) throws GitException {
		String remoteName = remote.getName();
		String remoteUrl = FetchCommand.resolveRemoteUrl(this.context.getDirectory(), remote, this.remoteDetectionStrategy);

		GitCommandLine commandLine = new GitCommandLine("fetch");
		commandLine.add("--tags");

		commandLine.add(remoteName);
		commandLine.add(FetchCommand.refNames(new ArrayList()));

		this.execute(commandLine, FetchCommand.wrapProgress(output, monitor), true, remoteUrl, ExecutionMode.DEFAULT);
	}

	public void fetchUnshallow(@NotNull Remote remote, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor) throws GitException {
		String remoteName = remote.getName();
		String remoteUrl = FetchCommand.resolveRemoteUrl(this.context.getDirectory(), remote, this.remoteDetectionStrategy);

		GitCommandLine commandLine = new GitCommandLine("fetch");
		commandLine.add("--unshallow");
		commandLine.add(remoteName);
		this.execute(commandLine, FetchCommand.wrapProgress(output, monitor), true, remoteUrl, ExecutionMode.DEFAULT);
	}

	public void fetchDepth(@NotNull Remote remote, int depth, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor) throws GitException {
		String remoteName = remote.getName();
		String remoteUrl = FetchCommand.resolveRemoteUrl(this.context.getDirectory(), remote, this.remoteDetectionStrategy);

		GitCommandLine commandLine = new GitCommandLine("fetch");
		commandLine.add("--depth=" + depth);
		commandLine.add(remoteName);
		this.execute(commandLine, FetchCommand.wrapProgress(output, monitor), true, remoteUrl, ExecutionMode.DEFAULT);
	}

	private void doFetch(@NotNull String remoteUrl, @NotNull String remoteId, @Nullable List refSpecs, boolean prune, boolean fetchAllTags, boolean force, int depth, @Nullable String tagOpt, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor)
	throws GitException {
		GitCommandLine commandLine = new GitCommandLine("fetch");
		commandLine.add("--progress");

		// Tags get a second pass when asked for, or when pruning with tagopt --tags: prune=true,
		// tagOpt="--tags", fetchAllTags=false gives fetchTags=true.
		boolean fetchTags = fetchAllTags || (prune && "--tags".equals(tagOpt));

		if (prune) {
			commandLine.add("--prune");
			// When pruning and a tags pass follows, the main pass adds --no-tags so tags are left
			// to the second pass.
			if (fetchTags) commandLine.add("--no-tags");
		}
		if (depth > 0) {
			commandLine.add("--depth");
			commandLine.add(Integer.toString(depth));
		}
		if (force) commandLine.add("--force");

		// Only git 2.8 or newer gets --recurse-submodules=no.
		boolean supportsNoRecurseSubmodules = GitInstallation.isAtLeast(this.getGit(), "2.8");
		if (supportsNoRecurseSubmodules) commandLine.add("--recurse-submodules=no");

		// The main pass reports into the monitor with bounds 0 to 9 of 10 and the tags pass with 9
		// to 10.
		this.runFetch(commandLine, remoteId, refSpecs, remoteUrl, FetchCommand.wrapProgress(output, TaskMonitors.subMonitor(monitor, 0L, 9L, 10L)));

		if (fetchTags) {
			commandLine = new GitCommandLine("fetch");
			commandLine.add("--progress");
			commandLine.add("--tags");

			// The tags pass adds --force only on git 2.20 or newer, and reuses the same remote id
			// and refspecs.
			boolean supportsForce = GitInstallation.isAtLeast(this.getGit(), "2.20");
			if (supportsForce) commandLine.add("--force");

			this.runFetch(commandLine, remoteId, refSpecs, remoteUrl, FetchCommand.wrapProgress(output, TaskMonitors.subMonitor(monitor, 9L, 10L, 10L)));
		}
	}

	private void runFetch(GitCommandLine commandLine, String remoteId, List refSpecs, String remoteUrl, @NotNull GitOutputHandler output)
	throws GitException {
		// The remote id goes before the refspecs, matching git fetch's argument order.
		commandLine.add(remoteId);
		commandLine.add(FetchCommand.refNames(refSpecs));

		this.execute(commandLine, output, true, remoteUrl, ExecutionMode.DEFAULT, null);
	}

	private static ProgressOutputHandler wrapProgress(GitOutputHandler output, TaskMonitor monitor) {
		// Wraps the output so git's progress lines are parsed by a FetchProgressMonitor into the
		// task monitor.
		return new ProgressOutputHandler(output, new FetchProgressMonitor(monitor));
	}
	
}
