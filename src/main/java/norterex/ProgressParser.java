package norterex;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Reports lines such as "Receiving objects:  45% (45/100)" to the monitor.
 */
public class ProgressParser {

	private static final Pattern PERCENT = Pattern.compile("\\s*(\\d+)%");

	private final TaskMonitor monitor;
	private final ProgressTask[] tasks;

	public ProgressParser(@NotNull TaskMonitor monitor, @NotNull ProgressTask[] tasks) {
		this.monitor = monitor;
		this.tasks = tasks;
	}

	public ProgressParser(@NotNull TaskMonitor monitor, @NotNull String... prefixes) {
		this(monitor, Arrays.stream(prefixes).map(ProgressTask::new).toArray(ProgressTask[]::new));
	}

	/**
	 * Returns whether the line is a progress line of one of the tasks.
	 */
	public boolean parse(@NotNull String line) {
		for (ProgressTask task : this.tasks) {
			if (!line.startsWith(task.getPrefix())) continue;

			Matcher matcher = PERCENT.matcher(line.substring(task.getPrefix().length()));
			if (matcher.lookingAt()) this.monitor.onProgress(task, Integer.parseInt(matcher.group(1)));
			return true;
		}
		return false;
	}

}
