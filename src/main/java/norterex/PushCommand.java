/*
 * Runs git push in porcelain form with progress, optionally forced, for one remote and a list of
 * refspecs. One PushResultHandler serves as output handler, as result and as exception.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PushCommand extends GitCommand {

	public PushCommand(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository) {
		super(repositories, repository);
	}

	/**
	 * Throws the handler itself, the exception that describes the push, when refs were rejected.
	 */
	@NotNull
	public PushResult push(@NotNull Remote remote, @NotNull List refspecs, boolean force, @NotNull GitOutputHandler output, @NotNull TaskMonitor monitor) throws GitException {
		GitCommandLine commandLine = new GitCommandLine("push");
		commandLine.add("--porcelain");
		commandLine.add("--progress");
		if (force) commandLine.add("--force");
		commandLine.add(remote.getName());
		commandLine.add(FetchCommand.refNames(refspecs));

		PushResultHandler handler = new PushResultHandler(force, output, monitor);
		handler.checkResult(this.execute(commandLine, handler, false, null, ExecutionMode.DEFAULT));

		// A push with any rejected ref is thrown rather than returned, so a returned result has no
		// rejected refs.
		if (!handler.getRejectedRefs().isEmpty()) throw handler;
		return handler;
	}

}
