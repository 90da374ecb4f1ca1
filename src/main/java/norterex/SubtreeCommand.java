/*
 * Builds git subtree add, merge and split command lines for a directory prefix and runs them with
 * the given output handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeCommand extends GitCommand {

  public SubtreeCommand(@NotNull RepositoryManager repositories, @NotNull RepositoryEntry repository) {
    super(repositories, repository);
  }

  public void add(@NotNull RepoPath prefix, @NotNull Revision reference, boolean squash, @NotNull GitOutputHandler output) throws GitException {
    GitCommandLine commandLine = new GitCommandLine("subtree");
    commandLine.add("add");
    // The prefix is passed as a repository-relative path in --prefix=.
    commandLine.add("--prefix=" + prefix.getPath());
    if( squash ) commandLine.add("--squash");
    commandLine.add(reference.getName());
    execute(commandLine, output);
  }

  public void merge( @NotNull RepoPath prefix, @NotNull RefName reference, @NotNull GitOutputHandler output) throws GitException {
    GitCommandLine commandLine = new GitCommandLine("subtree");
    commandLine.add("merge");
    commandLine.add("--prefix=" + prefix.getPath());
    commandLine.add(reference.getName());
    execute(commandLine, output);
  }

  public void split( @NotNull RepoPath prefix, @NotNull GitRef ref, @Nullable String fromRef, boolean rejoin, @NotNull GitOutputHandler output ) throws GitException {
    // Split requires a local branch and, when given, a non-empty annotation; the branch's short
    // name goes to -b, which names the branch that receives the split history.
    Assert.isTrue(ref.isLocalBranch());
    Assert.isTrue(fromRef == null || fromRef.length() >= 1);

    GitCommandLine commandLine = new GitCommandLine("subtree");
    commandLine.add("split");
    commandLine.add("--prefix=" + prefix.getPath());
    // fromRef becomes the --annotate text, which git subtree puts in front of each split commit
    // message.
    if( fromRef != null ) commandLine.add("--annotate=" + fromRef);
    // --rejoin merges the split history back into the current history.
    if( rejoin ) commandLine.add("--rejoin");
    commandLine.add("-b");
    commandLine.add(ref.getShortName());
    execute(commandLine, output);
  }

}
