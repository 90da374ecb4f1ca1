/*
 * Runs repository clean-up commands, reflog expiry and git gc, each parsing progress lines that
 * start with a single prefix into the task monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class MaintenanceCommand extends GitCommand {

	public MaintenanceCommand(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository) {
		super(repositories, repository);
	}

	public void expireReflog(@NotNull GitOutputHandler output, TaskMonitor monitor) throws GitException {
		GitCommandLine commandLine = new GitCommandLine("reflog");
		commandLine.add("expire");
		// --expire=now with --all drops reflog entries regardless of their age, across all refs.
		commandLine.add("--expire=now");
		commandLine.add("--all");
		this.execute(commandLine, output, new ProgressParser(monitor, "Removing duplicate objects: "));
	}

	public void runGc(boolean prune, boolean aggressive, @NotNull GitOutputHandler output, TaskMonitor monitor) throws GitException {
		GitCommandLine commandLine = new GitCommandLine("gc");

		// Both flags are optional; with neither, plain git gc runs.
		if (prune) commandLine.add("--prune=now");
		if (aggressive) commandLine.add("--aggressive");

		this.execute(commandLine, output, new ProgressParser(monitor, "Removing duplicate objects: "));
	}
	
}
