package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the git installation that the commands run.
 */
public class RepositoryManager {

	private final GitInstallation git;

	public RepositoryManager(@NotNull GitInstallation git) {
		this.git = git;
	}

	@NotNull
	public GitInstallation getGit() {
		return this.git;
	}

}
