package norterex;

import org.jetbrains.annotations.NotNull;

public class TaskMonitors {

	/**
	 * Maps a child's 0..100% onto from/total..to/total of the parent.
	 */
	@NotNull
	public static TaskMonitor subMonitor(@NotNull TaskMonitor monitor, long from, long to, long total) {
		return (task, percent) -> monitor.onProgress(task, (int)((from * 100 + (to - from) * percent) / total));
	}

}
