/*
 * Reads single config values by running "git config --get" in the given git directory with this
 * process's environment.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's git config, read with "git config".
 */
public class GitConfig {

	private final Path gitDirectory;

	public GitConfig(@NotNull Path gitDirectory) {
		this.gitDirectory = gitDirectory;
	}

	/**
	 * Returns the value of section.subsection.name, or null when it is not set.
	 */
	@Nullable
	public String getString(@NotNull String section, @Nullable String subsection, @NotNull String name) throws GitException {
		// For section "remote", subsection "origin" and name "url" the key is "remote.origin.url";
		// a null subsection gives "remote.url".
		String key = subsection == null ? section + "." + name : section + "." + subsection + "." + name;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ProcessStreams streams = new ProcessStreams(stdout, new ByteArrayOutputStream(), new ByteArrayInputStream(new byte[0]));
		int exitCode = new GitProcessRunner(this.gitDirectory, System.getenv()).run(GitCommandLine.create("config", "--get", key), streams, ExecutionMode.DEFAULT, CancelHandler.NONE);
		// Any non-zero exit, including a key that is not set, maps to null; error output is
		// discarded, and the value is trimmed, which drops git's trailing newline.
		return exitCode == 0 ? stdout.toString(StandardCharsets.UTF_8).trim() : null;
	}

}
