package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link GitOutputHandler} needed for push : it will convert each provided line (without line terminator) to possibly hide the
 * git output, check its status and store it to return it as part of the
 * {@link CommandFailedException push exception}.
 */
final class PushResultHandler extends CommandFailedException implements GitOutputHandler, PushResult {

	/**
	 * These collections are guarded by this instance. The getters return copies.
	 */
	private final Set updatedRefs = new HashSet();
	private final Set rejectedRefs = new HashSet();
	private final List messages = new ArrayList();

	private final ProgressOutputHandler progress;
	private final boolean forced;
	private boolean parsedRef;
	private boolean rejectedByRemote;

	/** Creates a new output handler based on the existing output handler. */
	public PushResultHandler(boolean forced, GitOutputHandler output, TaskMonitor monitor) {
		// The handler is itself the exception describing the push failure. buildMessage adds the
		// details.
		super("Push failed.", "");
		this.progress = new ProgressOutputHandler(output, PushResultHandler.createProgress(monitor));
		this.forced = forced;
	}

	/** Implements {@link GitOutputHandler#showExecutedCommand(java.nio.file.Path,java.util.List)}. */
	@Override
	public void showExecutedCommand(@Nullable Path workingDirectory, @org.jetbrains.annotations.NotNull List command) {
		this.progress.showExecutedCommand(workingDirectory, command);
	}

	/** Implements {@link GitOutputHandler#onInfo(java.lang.String)}. */
	@Override
	public void onInfo(@org.jetbrains.annotations.NotNull String line) {
		this.progress.onInfo(line);
	}

	/** Implements {@link GitOutputHandler#onWarning(java.lang.String)}. */
	@Override
	public void onWarning(@org.jetbrains.annotations.NotNull String line) {
		// Warning lines are first parsed as porcelain ref lines. Only "=" (up to date) lines are
		// kept from the output.
		if (this.handleRefLine(line)) this.progress.onWarning(line);
	}

	/** Implements {@link GitOutputHandler#onError(java.lang.String)}. */
	@Override
	public void onError(@org.jetbrains.annotations.NotNull String line) {
		this.progress.onError(line);
		// Error lines are kept as messages only while the progress handler has recorded no error.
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

		// The hint is added only when a forced push still had rejected refs.
		if (this.forced && this.rejectedRefs.size() > 0) {
			result.append("\n\n");
			result.append("The push has been forced, but was still rejected. This usually means, that the branch in the remote repository has changed since your last fetch and pushing your commits would overwrite commits in the remote repository which you have never seen. If you actually want to overwrite these commits, pull them first, then force-push again.");
		}

		// trim removes the leading blank lines when there is no detail.
		return result.toString().trim();
	}

	/** {@inheritDoc} */
	@Override
	public String getDetail() {
		return this.progress.getDetail();
	}

	/**
	 * Exit code 0 passes. Exit code 1 passes only if a ref line was parsed, since per-ref status
	 * then carries the outcome. Any other code throws.
	 */
	public PushResultHandler checkResult(int result) throws CommandFailedException {
		if (result != 0 && (result != 1 || !this.parsedRef)) {
			throw new CommandFailedException(this.progress.getErrorMessage(result), this.progress.getDetail());
		}

		return this;
	}

	public synchronized boolean isRejectedByRemote() {
		return this.rejectedByRemote;
	}

	private boolean handleRefLine(@org.jetbrains.annotations.NotNull String line) {
		synchronized (this) {
			boolean processed = true;
			// The porcelain "To <url>" header and "Done" trailer carry no ref status.
			if (line.startsWith("To") || line.startsWith("Done")) return processed;

			// A ref line has three tab-separated fields: flag, from:to, and summary. Anything else
			// is kept as a message.
			List bracketItems = Strings.split(line, "\t", false);

			if (bracketItems.size() != 3) {
				this.messages.add(line);
				return processed;
			}

			String refStatus = (String)bracketItems.get(0);
			String refInfo = (String)bracketItems.get(1);
			GitRefSpec ref;

			try {
				ref = GitRefSpec.parse(refInfo);
			} catch (GitException exception) {
				this.messages.add(line);
				return processed;
			}

			// Set before the status is checked, so rejected refs also let exit code 1 pass.
			this.parsedRef = true;

			RefName updatedRef = ref.getDestination();
			// A line without a destination still records a "!" as a remote rejection.
			if (updatedRef == null) {
				if (refStatus.equals("!")) this.rejectedByRemote = true;
				this.messages.add(line);
				return processed;
			}

			// Porcelain flags: " " for fast-forward, "+" for forced update, "*" for new ref.
			if (refStatus.equals(" ") || refStatus.equals("+") || refStatus.equals("*")) {
				// A new reference was created or an existing reference was updated.
				this.updatedRefs.add(updatedRef);
				return processed;
			}

			if (refStatus.equals("!")) {
				// Rejected.
				this.rejectedRefs.add(updatedRef);
				return processed;
			}

			if (refStatus.equals("=")) {
				// Up to date. Do not propagate as warning.
				return false;
			}

			// For safety, just include.
			this.messages.add(line);

			return processed;
		}
	}

	/**
	 * Prefixes of git's push progress lines.
	 */
	@org.jetbrains.annotations.NotNull
	private static ProgressParser createProgress(TaskMonitor monitor) {
		String countingObjects = "Counting objects: ";
		String compressingObjects = "Compressing objects: ";
		String receivingObjects = "Receiving objects: ";
		String resolvingDeltas = "Resolving deltas: ";
		String writingObjects = "Writing objects: ";
		String checkingConnectivity = "Checking connectivity: ";

		return new ProgressParser(monitor, "Enumerating objects: ", countingObjects, compressingObjects, receivingObjects, resolvingDeltas, writingObjects, checkingConnectivity, "Finding sources:");
	}

}
