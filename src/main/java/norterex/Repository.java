/*
 * A repository as seen through its working-tree path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface Repository {

	/** The working tree. */
	@NotNull
	Path getPath();

}
