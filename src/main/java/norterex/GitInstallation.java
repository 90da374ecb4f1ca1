package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The git executable that the commands run, and the environment they run it in.
 */
public class GitInstallation {

	/**
	 * Compares the version that "git --version" prints with a version such as "2.8".
	 */
	public static boolean isAtLeast(@NotNull GitInstallation installation, @NotNull String version) throws GitException {
		String[] installed = installation.getVersion().split("\\.");
		String[] wanted = version.split("\\.");
		for (int i = 0; i < wanted.length; i++) {
			int part = i < installed.length ? Integer.parseInt(installed[i]) : 0;
			int wantedPart = Integer.parseInt(wanted[i]);
			if (part != wantedPart) return part > wantedPart;
		}
		return true;
	}

	private final Path executable;
	private String version;

	public GitInstallation(@NotNull Path executable) {
		this.executable = executable;
	}

	@NotNull
	public Path getExecutable() {
		return this.executable;
	}

	/**
	 * The child environment: the executable's directory comes first on the PATH, and the C locale
	 * makes git print the English progress text that the parsers look for.
	 */
	@NotNull
	public Map<String, String> getEnvironment() {
		Map<String, String> environment = new HashMap<>(System.getenv());
		environment.put("PATH", this.executable.getParent() + File.pathSeparator + environment.getOrDefault("PATH", ""));
		environment.put("LANG", "C");
		environment.put("LC_ALL", "C");
		environment.put("GIT_TERMINAL_PROMPT", "0");
		return environment;
	}

	private synchronized String getVersion() throws GitException {
		if (this.version != null) return this.version;

		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ProcessStreams streams = new ProcessStreams(stdout, new ByteArrayOutputStream(), new ByteArrayInputStream(new byte[0]));
		new GitProcessRunner(this.executable.getParent(), this.getEnvironment()).run(new GitCommandLine("--version"), streams, ExecutionMode.DEFAULT, CancelHandler.NONE);

		Matcher matcher = Pattern.compile("(\\d+(\\.\\d+)*)").matcher(stdout.toString(StandardCharsets.UTF_8));
		if (!matcher.find()) throw new GitException("Cannot read the git version.");
		this.version = matcher.group(1);
		return this.version;
	}

}
