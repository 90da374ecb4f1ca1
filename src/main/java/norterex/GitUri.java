package norterex;

import org.jetbrains.annotations.NotNull;

public class GitUri {

	private final String uri;

	public GitUri(@NotNull String uri) {
		this.uri = uri;
	}

	/**
	 * With hidePassword, a password in the URL's user info is left out.
	 */
	@NotNull
	public String format(boolean hidePassword) {
		return hidePassword ? this.uri.replaceFirst("^([a-z+]+://[^/:@]*):[^/@]*@", "$1@") : this.uri;
	}

	/** The URL as git takes it. */
	@Override
	public String toString() {
		return this.uri;
	}

}
