/*
 * Names a git remote, such as the one passed to git push.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class Remote {

	private final String name;

	public Remote(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getName() {
		return this.name;
	}

}
