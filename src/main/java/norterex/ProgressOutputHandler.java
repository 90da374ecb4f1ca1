/*
 * Wraps another GitOutputHandler: stdout lines, executed commands and flushes pass straight
 * through, while each stderr line is first offered to the optional parser. Lines the parser claims
 * as progress go nowhere else; the rest are forwarded and also kept, so after the run a caller can
 * ask for the first error line, the whole stderr text, or a message built from the exit code.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands progress lines to the parser and passes the others on, keeping git's error output.
 */
public class ProgressOutputHandler implements GitOutputHandler {

	private final GitOutputHandler output;
	@Nullable
	private final ProgressParser parser;
	private final StringBuilder detail = new StringBuilder();
	/**
	 * Set once, by the first line starting with "error:" or "fatal:"; later ones do not replace
	 * it.
	 */
	private String error;

	public ProgressOutputHandler(@NotNull GitOutputHandler output, @Nullable ProgressParser parser) {
		this.output = output;
		this.parser = parser;
	}

	@Override
	public void showExecutedCommand(@Nullable Path workingDirectory, @NotNull List command) {
		this.output.showExecutedCommand(workingDirectory, command);
	}

	@Override
	public void onInfo(@NotNull String line) {
		this.output.onInfo(line);
	}

	@Override
	public void onWarning(@NotNull String line) {
		this.output.onWarning(line);
	}

	@Override
	public synchronized void onError(@NotNull String line) {
		// A claimed progress line is neither recorded nor forwarded, so percentages never appear
		// in getDetail.
		if (this.parser != null && this.parser.parse(line)) return;

		if (this.error == null && (line.startsWith("error:") || line.startsWith("fatal:"))) this.error = line;
		this.detail.append(line).append('\n');
		this.output.onError(line);
	}

	@Override
	public void flush() {
		this.output.flush();
	}

	/**
	 * git's first "error:" or "fatal:" line, or null.
	 */
	@Nullable
	public synchronized String getError() {
		return this.error;
	}

	public synchronized String getDetail() {
		return this.detail.toString().trim();
	}

	public String getErrorMessage(int exitCode) {
		String error = this.getError();
		// For example, exit code 128 with no error line gives "git failed with exit code 128.".
		return error != null ? error : "git failed with exit code " + exitCode + ".";
	}

}
