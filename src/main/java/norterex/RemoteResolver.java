/*
 * Finds a remote's URL by reading remote.<name>.url from the config in the repository's git
 * directory, and wraps it as a ResolvedRemote.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteResolver {

	@NotNull
	public static RemoteResolver create(@NotNull Path gitDirectory, @NotNull RemoteDetectionStrategy strategy) {
		return new RemoteResolver(gitDirectory);
	}

	private final Path gitDirectory;

	private RemoteResolver(Path gitDirectory) {
		this.gitDirectory = gitDirectory;
	}

	/**
	 * Returns null when the remote has no URL in the config.
	 */
	@Nullable
	public ResolvedRemote resolve(@NotNull Remote remote) throws GitException {
		// A new GitConfig over the git directory is made on each call.
		String url = new GitConfig(this.gitDirectory).getString("remote", remote.getName(), "url");
		return url == null ? null : new ResolvedRemote(new GitUri(url));
	}

}
