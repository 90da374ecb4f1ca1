package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What names a commit to git.
 */
public interface Revision {

	@NotNull
	String getName();

}
