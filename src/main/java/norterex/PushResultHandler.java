/*
 * Sits between git push and the caller's output handler, forwarding lines to a progress-parsing
 * handler while recording per-ref results. Warning lines go through handleRefLine, which sorts
 * tab-separated ref lines into updated and rejected sets and keeps other lines as messages; error
 * lines are kept while the progress handler reports no error. After the process exits, checkResult
 * either returns this object as the push result or throws. The collections are guarded by this
 * object's lock, and the getters return copies.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link GitOutputHandler} needed for push : it will convert each provided line (without line terminator) to possibly hide the
 * git output, check its status and store it to return it as part of the
 * {@link CommandFailedException push exception}.
 */
final class PushResultHandler extends CommandFailedException implements GitOutputHandler, PushResult {

	private final Set updatedRefs = new HashSet();
	private final Set rejectedRefs = new HashSet();
	private final List messages = new ArrayList();

	/**
	 * Parses push progress lines into the task monitor and supplies the error and detail text used
	 * by getDetail and checkResult.
	 */
	private final ProgressOutputHandler progress;
	private final boolean forced;
	/**
	 * Set once any ref line parses; this lets checkResult accept exit code 1.
	 */
	private boolean parsedRef;
	private boolean rejectedByRemote;

	/** Creates a new output handler based on the existing output handler. */
	public PushResultHandler(boolean forced, GitOutputHandler output, TaskMonitor monitor) {
		super("Push failed.", "");
		this.progress = new ProgressOutputHandler(output, PushResultHandler.createProgress(monitor));
		this.forced = forced;
	}

	/** Implements {@link GitOutputHandler#showExecutedCommand(java.nio.file.Path,java.util.List)}. */
	@Override
	public void showExecutedCommand(@Nullable Path workingDirectory, @NotNull List command) {
		this.progress.showExecutedCommand(workingDirectory, command);
	}

	/** Implements {@link GitOutputHandler#onInfo(java.lang.String)}. */
	@Override
	public void onInfo(@NotNull String line) {
		this.progress.onInfo(line);
	}

	/** Implements {@link GitOutputHandler#onWarning(java.lang.String)}. */
	@Override
	public void onWarning(@NotNull String line) {
		// Up-to-date ref lines are consumed here and not forwarded as warnings.
		if (this.handleRefLine(line)) this.progress.onWarning(line);
	}

	/** Implements {@link GitOutputHandler#onError(java.lang.String)}. */
	@Override
	public void onError(@NotNull String line) {
		this.progress.onError(line);
		// Once the progress handler has recorded an error, later error lines are not added to
		// messages.
		if (this.progress.getError() == null) {
			synchronized (this) {
				this.messages.add(line);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void flush() {
		this.progress.flush();
	}

	/** {@inheritDoc} */
	@Override
	public synchronized Set getUpdatedRefs() {
		return new HashSet(this.updatedRefs);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized Set getRejectedRefs() {
		return new HashSet(this.rejectedRefs);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized List getMessages() {
		return new ArrayList(this.messages);
	}

	/** {@inheritDoc} */
	@Override
	public String buildMessage() {
		StringBuilder result = new StringBuilder();

		String detailMessage = this.getDetail();

		if (detailMessage != null) result.append(detailMessage);

		// The forced-rejection note is added only for a forced push with at least one rejected
		// ref, and the whole text is then trimmed.
		if (this.forced && this.rejectedRefs.size() > 0) {
			result.append("\n\n");
			result.append("The push has been forced, but was still rejected. This usually means, that the branch in the remote repository has changed since your last fetch and pushing your commits would overwrite commits in the remote repository which you have never seen. If you actually want to overwrite these commits, pull them first, then force-push again.");
		}

		return result.toString().trim();
	}

	/** {@inheritDoc} */
	@Override
	public String getDetail() {
		return this.progress.getDetail();
	}

	public PushResultHandler checkResult(int exitCode) throws CommandFailedException {
		// Exit 0 always passes; exit 1 passes only if a ref line was parsed, so per-ref rejections
		// come back through the result. Exit 1 with no ref lines, or exit 128, throws.
		if (exitCode != 0 && (exitCode != 1 || !this.parsedRef)) {
			throw new CommandFailedException(this.progress.getErrorMessage(exitCode), this.progress.getDetail());
		}

		return this;
	}

	public synchronized boolean isRejectedByRemote() {
		return this.rejectedByRemote;
	}

	private boolean handleRefLine(@NotNull String line) {
		synchronized (this) {
			// Lines starting with To or Done are forwarded without being recorded.
			if (line.startsWith("To") || line.startsWith("Done")) return true;

			List<String> fields = Strings.split(line, "\t", false);

			// A ref line has three tab-separated fields (status flag, refspec, summary); any other
			// line is kept as a message.
			if (fields.size() != 3) {
				this.messages.add(line);
				return true;
			}

			String refStatus = fields.get(0);
			String refInfo = fields.get(1);
			GitRefSpec ref;

			try {
				ref = GitRefSpec.parse(refInfo);
			} catch (GitException exception) {
				this.messages.add(line);
				return true;
			}

			this.parsedRef = true;

			RefName updatedRef = ref.getDestination();
			// A ref with no destination cannot go into either set, but a ! status on it still
			// marks the push as rejected by the remote.
			if (updatedRef == null) {
				if (refStatus.equals("!")) this.rejectedByRemote = true;
				this.messages.add(line);
				return true;
			}

			if (refStatus.equals(" ") || refStatus.equals("+") || refStatus.equals("*")) {
				// A new reference was created or an existing reference was updated.
				this.updatedRefs.add(updatedRef);
				return true;
			}

			if (refStatus.equals("!")) {
				// Rejected.
				this.rejectedRefs.add(updatedRef);
				return true;
			}

			if (refStatus.equals("=")) {
				// Up to date. Do not propagate as warning.
				return false;
			}

			// For safety, just include.
			this.messages.add(line);

			// Other status flags, such as -, are kept as messages and forwarded.
			return true;
		}
	}

	@NotNull
	private static ProgressParser createProgress(TaskMonitor monitor) {
		// Prefixes of the push progress lines that the parser turns into task progress.
		return new ProgressParser(monitor, "Enumerating objects: ", "Counting objects: ", "Compressing objects: ", "Receiving objects: ", "Resolving deltas: ", "Writing objects: ", "Checking connectivity: ", "Finding sources:");
	}

}
