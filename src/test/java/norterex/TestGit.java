package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs git for the tests' fixtures, and records what a command hands to its output.
 */
class TestGit implements GitOutputHandler {

	final List<String> warnings = new ArrayList<>();
	final List<String> errors = new ArrayList<>();

	static final RepositoryManager MANAGER = new RepositoryManager(new GitInstallation(Path.of("/usr/bin/git")));

	/** Runs git in the directory and returns its trimmed standard output; fails on a non-zero exit. */
	static String git(Path directory, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=Test", "-c", "user.email=test@example.com", "-c", "protocol.file.allow=always"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (process.waitFor() != 0) throw new IOException(command + " failed: " + output);
		return output;
	}

	/** A new repository on branch main, with an identity for the commits that the commands make. */
	static Path init(Path directory, String... options) throws IOException, InterruptedException {
		Files.createDirectories(directory);
		List<String> args = new ArrayList<>(List.of("init", "-q", "-b", "main"));
		args.addAll(Arrays.asList(options));
		git(directory, args.toArray(new String[0]));
		git(directory, "config", "user.name", "Test");
		git(directory, "config", "user.email", "test@example.com");
		return directory;
	}

	/** Writes the file and commits it. */
	static void commit(Path directory, String file, String content) throws IOException, InterruptedException {
		Path path = directory.resolve(file);
		Files.createDirectories(path.getParent());
		Files.writeString(path, content);
		git(directory, "add", file);
		git(directory, "commit", "-q", "-m", "Change " + file);
	}

	@Override
	public void showExecutedCommand(Path workingDirectory, List command) {
	}

	@Override
	public void onInfo(String line) {
	}

	@Override
	public void onWarning(String line) {
		this.warnings.add(line);
	}

	@Override
	public void onError(String line) {
		this.errors.add(line);
	}

	@Override
	public void flush() {
	}

}
