package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the git that the environment's PATH finds, in one directory.
 */
public class GitProcessRunner {

	private final Path directory;
	private final Map<String, String> environment;

	public GitProcessRunner(@NotNull Path directory, @NotNull Map environment) {
		this.directory = directory;
		this.environment = environment;
	}

	/**
	 * Returns git's exit code once its output has been written to the provider's streams.
	 */
	public int run(@NotNull GitCommandLine commandLine, @NotNull ProcessStreamProvider streams, @NotNull ExecutionMode mode, @NotNull CancelHandler cancelHandler) throws GitException {
		List<String> command = new ArrayList<>();
		command.add(this.findGit());
		command.addAll(commandLine.getArguments());

		ProcessBuilder builder = new ProcessBuilder(command).directory(this.directory.toFile());
		builder.environment().clear();
		builder.environment().putAll(this.environment);

		try {
			Process process = builder.start();
			Thread stdout = GitProcessRunner.pump(process.getInputStream(), streams.getOutputStream());
			Thread stderr = GitProcessRunner.pump(process.getErrorStream(), streams.getErrorStream());
			try (OutputStream stdin = process.getOutputStream()) {
				streams.getInputStream().transferTo(stdin);
			} catch (IOException exception) {
				// git may exit without reading its input.
			}
			int exitCode = process.waitFor();
			stdout.join();
			stderr.join();
			return exitCode;
		} catch (IOException exception) {
			throw new GitException("Cannot run git: " + exception.getMessage());
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
			throw new GitException("Interrupted while running git.");
		}
	}

	/**
	 * The first git on the environment's PATH: the child's PATH, not this process's.
	 */
	private String findGit() {
		for (String directory : this.environment.getOrDefault("PATH", "").split(File.pathSeparator)) {
			Path git = Path.of(directory, "git");
			if (Files.isExecutable(git)) return git.toString();
		}
		return "git";
	}

	private static Thread pump(InputStream from, OutputStream to) {
		Thread thread = new Thread(() -> {
			try {
				from.transferTo(to);
			} catch (IOException exception) {
				// The process has gone; what was read is kept.
			}
		});
		thread.start();
		return thread;
	}

}
