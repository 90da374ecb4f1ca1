package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives git's output line by line, without line terminators.
 */
public interface GitOutputHandler {

	void showExecutedCommand(@Nullable Path workingDirectory, @NotNull List command);

	void onInfo(@NotNull String line);

	/** git's standard output. */
	void onWarning(@NotNull String line);

	/** git's error output, where git also writes its progress. */
	void onError(@NotNull String line);

	void flush();

}
