/*
 * Holds a git subcommand followed by its arguments in one list, which GitProcessRunner places
 * after the git executable.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A git command and its arguments, in order.
 */
public class GitCommandLine {

	/**
	 * For create("config", "--get", "a.b") the arguments are [config, --get, a.b].
	 */
	@NotNull
	public static GitCommandLine create(@NotNull String command, @NotNull String... args) {
		GitCommandLine commandLine = new GitCommandLine(command);
		commandLine.add(Arrays.asList(args));
		return commandLine;
	}

	private final List<String> arguments = new ArrayList<>();

	public GitCommandLine(@NotNull String command) {
		this.arguments.add(command);
	}

	public void add(@NotNull String argument) {
		this.arguments.add(argument);
	}

	public void add(@NotNull List arguments) {
		this.arguments.addAll(arguments);
	}

	/**
	 * The command followed by its arguments.
	 */
	@NotNull
	public List<String> getArguments() {
		// Returns the live list, so changes made through it reach the command line.
		return this.arguments;
	}

}
