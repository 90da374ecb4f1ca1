/*
 * The visitor's verdict on a directory. Each constant carries its java.nio FileVisitResult
 * counterpart in fileVisitResult. TERMINATE ends the walk, and SKIP_SUBTREE leaves the directory's
 * contents unlisted in the stream walk.
 */
package norterex;

import java.nio.file.FileVisitResult;

public enum VisitAction {
    CONTINUE(FileVisitResult.CONTINUE),
    SKIP_SUBTREE(FileVisitResult.SKIP_SUBTREE),
    TERMINATE(FileVisitResult.TERMINATE);

    final FileVisitResult fileVisitResult;

    private VisitAction(FileVisitResult fileVisitResult) {
        this.fileVisitResult = fileVisitResult;
    }
}
