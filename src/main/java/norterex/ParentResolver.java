package norterex;

/**
 * Maps a path to the path that set membership is decided by.
 */
abstract class ParentResolver {
    static final ParentResolver IDENTITY = new ParentResolver() {
        @Override
        public RepoPath toParent(RepoPath path) {
            return path;
        }
    };

    public abstract RepoPath toParent(RepoPath path);
}
