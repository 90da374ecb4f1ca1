/*
 * Holds one working-tree path and derives the rest from it: the git directory is always that path
 * plus ".git", and the config is read from there.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * One repository, with its working tree and its .git directory.
 */
public class RepositoryEntry implements Repository, GitRepository, RepositoryContext {

	private final Path path;

	public RepositoryEntry(@NotNull Path path) {
		this.path = path;
	}

	@Override
	@NotNull
	public Path getPath() {
		return this.path;
	}

	@Override
	@NotNull
	public Path getGitDirectory() {
		return this.path.resolve(".git");
	}

	@Override
	@NotNull
	public Path getDirectory() {
		return this.getGitDirectory();
	}

	@Override
	@NotNull
	public GitConfig getConfig() {
		// Each call makes a new GitConfig instead of caching one.
		return new GitConfig(this.getGitDirectory());
	}

}
