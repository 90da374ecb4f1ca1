package norterex;

/**
 * One entry of a commit's tree, with how that commit changed it.
 */
public class TreeEntry {
    final FileMode mode;
    final ObjectId id;
    final ChangeType changeType;

    TreeEntry(FileMode mode, ObjectId id, ChangeType changeType) {
        this.mode = mode;
        this.id = id;
        this.changeType = changeType;
    }
}
