/*
 * A repository seen through its .git directory and its config.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepositoryContext {

	/** The repository's .git directory. */
	@NotNull
	Path getDirectory();

	@NotNull
	GitConfig getConfig();

}
