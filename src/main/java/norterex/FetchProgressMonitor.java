/*
 * Supplies the progress line prefixes git prints during a fetch and checkout to a ProgressParser
 * bound to a task monitor.
 */
package norterex;

public class FetchProgressMonitor extends ProgressParser {

	public static final ProgressTask enumeratingObjects = new ProgressTask("Enumerating objects: ");
	public static final ProgressTask countingObjects = new ProgressTask("Counting objects: ");
	public static final ProgressTask compressingObjects = new ProgressTask("Compressing objects: ");
	public static final ProgressTask receivingObjects = new ProgressTask("Receiving objects: ");
	public static final ProgressTask resolvingDeltas = new ProgressTask("Resolving deltas: ");
	public static final ProgressTask updatingFiles = new ProgressTask("Updating files: ");
	public static final ProgressTask filteringContent = new ProgressTask("Filtering content: ");

	/**
	 * All seven tasks go to ProgressParser in this order; each label keeps the trailing ": " that
	 * comes before the count on git's progress lines.
	 */
	private static final ProgressTask[] progressTasks = {
		FetchProgressMonitor.enumeratingObjects,
		FetchProgressMonitor.countingObjects,
		FetchProgressMonitor.compressingObjects,
		FetchProgressMonitor.receivingObjects,
		FetchProgressMonitor.resolvingDeltas,
		FetchProgressMonitor.updatingFiles,
		FetchProgressMonitor.filteringContent,
	};

	public FetchProgressMonitor(TaskMonitor monitor) {
		super(monitor, FetchProgressMonitor.progressTasks);
	}

}
