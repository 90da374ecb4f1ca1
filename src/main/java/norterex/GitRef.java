package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A full ref name such as refs/heads/x.
 */
public class GitRef extends RefName {

	private static final String HEADS = "refs/heads/";
	private static final String REMOTES = "refs/remotes/";

	/** refs/heads/x becomes refs/remotes/&lt;remote&gt;/x. */
	@NotNull
	public static GitRef trackingBranch(@NotNull Remote remote, @NotNull GitRef localBranch) {
		return new GitRef(REMOTES + remote.getName() + "/" + localBranch.getShortName());
	}

	/** refs/remotes/&lt;remote&gt;/x becomes refs/heads/x. */
	@NotNull
	public static GitRef branchOnRemote(@NotNull GitRef remoteBranch) {
		String name = remoteBranch.getShortName();
		return new GitRef(HEADS + name.substring(name.indexOf('/') + 1));
	}

	public GitRef(@NotNull String fullName) {
		super(fullName);
	}

	@NotNull
	public String getFullName() {
		return this.getName();
	}

	/** refs/heads/x, refs/tags/x and refs/remotes/x become x. */
	@NotNull
	public String getShortName() {
		String name = this.getName();
		for (String prefix : new String[] {HEADS, "refs/tags/", REMOTES}) {
			if (name.startsWith(prefix)) return name.substring(prefix.length());
		}
		return name;
	}

	public boolean isLocalBranch() {
		return this.getName().startsWith(HEADS);
	}

	/**
	 * A ref below refs/remotes/&lt;remote&gt;/. With excludeHead, the remote's HEAD is not a branch.
	 */
	public boolean isRemoteBranch(boolean excludeHead) {
		String name = this.getName();
		if (!name.startsWith(REMOTES) || name.indexOf('/', REMOTES.length()) < 0) return false;
		return !excludeHead || !name.endsWith("/HEAD");
	}

}
