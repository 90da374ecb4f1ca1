/*
 * Base for commands that run git in one repository's working tree with the installation's
 * environment. Every execute overload ends in the six-argument one. That method announces the
 * command line and runs git to completion with empty input. It then replays the captured output to
 * the handler: standard output first, then error output, then flush. A non-zero exit throws only
 * when throwOnError is set, and the two shortest overloads always set it.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs git in the repository's working tree. Standard output lines go to onWarning, error output
 * lines, split at "\n" and at "\r", to onError.
 */
public abstract class GitCommand {

	private final RepositoryManager repositories;
	private final RepositoryEntry repository;

	protected GitCommand(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository) {
		this.repositories = repositories;
		this.repository = repository;
	}

	@NotNull
	protected GitInstallation getGit() {
		return this.repositories.getGit();
	}

	protected int execute(@NotNull GitCommandLine commandLine, @NotNull GitOutputHandler output) throws GitException {
		return this.execute(commandLine, output, (ProgressParser)null);
	}

	protected int execute(@NotNull GitCommandLine commandLine, @NotNull GitOutputHandler output, @Nullable ProgressParser parser) throws GitException {
		return this.execute(commandLine, output, true, null, ExecutionMode.DEFAULT, parser);
	}

	protected int execute(@NotNull GitCommandLine commandLine, @NotNull GitOutputHandler output, boolean throwOnError, @Nullable String remoteUrl, @Nullable ExecutionMode mode) throws GitException {
		return this.execute(commandLine, output, throwOnError, remoteUrl, mode, null);
	}

	/**
	 * With throwOnError, a non-zero exit throws CommandFailedException; without it, the exit code
	 * is returned for the caller to judge.
	 */
	protected int execute(@NotNull GitCommandLine commandLine, @NotNull GitOutputHandler output, boolean throwOnError, @Nullable String remoteUrl, @Nullable ExecutionMode mode, @Nullable ProgressParser parser)
	throws GitException {
		// An existing ProgressOutputHandler is reused as it is, and the parser argument is then
		// ignored; any other handler is wrapped together with the parser.
		ProgressOutputHandler handler = output instanceof ProgressOutputHandler ? (ProgressOutputHandler)output : new ProgressOutputHandler(output, parser);
		Path directory = this.repository.getPath();
		handler.showExecutedCommand(directory, commandLine.getArguments());

		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		ProcessStreams streams = new ProcessStreams(stdout, stderr, new ByteArrayInputStream(new byte[0]));
		// Output is buffered whole, so the handler sees nothing until git has exited.
		int exitCode = new GitProcessRunner(directory, this.getGit().getEnvironment()).run(commandLine, streams, mode == null ? ExecutionMode.DEFAULT : mode, CancelHandler.NONE);

		for (String line : stdout.toString(StandardCharsets.UTF_8).split("\n")) {
			if (!line.isEmpty()) handler.onWarning(line);
		}
		// Splitting on either \r or \n makes each carriage-return progress update arrive as its
		// own line; the empty piece that a "\r\n" pair leaves is skipped.
		for (String line : stderr.toString(StandardCharsets.UTF_8).split("[\r\n]")) {
			if (!line.isEmpty()) handler.onError(line);
		}
		handler.flush();

		if (exitCode != 0 && throwOnError) {
			// With remoteUrl "u", the thrown message becomes "<message> (u)".
			String message = handler.getErrorMessage(exitCode);
			throw new CommandFailedException(remoteUrl == null ? message : message + " (" + remoteUrl + ")", handler.getDetail());
		}
		return exitCode;
	}

}
