/*
 * Holds the GitUri that a remote's configured URL resolved to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ResolvedRemote {

	private final GitUri uri;

	public ResolvedRemote(@NotNull GitUri uri) {
		this.uri = uri;
	}

	@NotNull
	public GitUri getUri() {
		return this.uri;
	}

}
