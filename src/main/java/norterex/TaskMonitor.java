package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the progress of a git run.
 */
public interface TaskMonitor {

	void onProgress(@NotNull ProgressTask task, int percent);

}
