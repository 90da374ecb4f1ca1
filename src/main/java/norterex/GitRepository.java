/*
 * A repository seen only through the path of its git directory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface GitRepository {

	@NotNull
	Path getGitDirectory();

}
