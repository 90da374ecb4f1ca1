/*
 * Runs git-flow subcommands through the git command base and reads the installed git-flow version.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlowCommand extends GitCommand {

	@Nullable
	public static String getVersion(@NotNull GitInstallation git) throws GitException {
		// Runs in the git executable's own directory with git's environment, rather than in a
		// repository directory.
		Path executableDirectory = git.getExecutable().getParent();

		GitProcessRunner runner = new GitProcessRunner(executableDirectory, git.getEnvironment());

		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		// Output is captured in memory through ProcessStreams; stdin is empty and
		// CancelHandler.NONE is passed.
		ByteArrayInputStream stdin = new ByteArrayInputStream(new byte[0]);

		int exitCode = runner.run(GitCommandLine.create("flow", "version"), new ProcessStreams(stdout, stderr, stdin), ExecutionMode.DEFAULT, CancelHandler.NONE);
		// A nonzero exit yields null; otherwise stdout is decoded as UTF-8 and trimmed.
		if (exitCode != 0) return null;

		return stdout.toString(StandardCharsets.UTF_8).trim();
	}

	public FlowCommand(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository) {
		super(repositories, repository);
	}

	public void execute(@NotNull String command, @NotNull List args, @NotNull GitOutputHandler output)
	throws GitException {
		GitCommandLine commandLine = new GitCommandLine("flow");
		commandLine.add(command);
		// Builds git flow <command>, followed by each argument.
		commandLine.add(args);

		this.execute(commandLine, output, true, null, null, null);
	}

}
