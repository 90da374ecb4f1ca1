package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How a working-tree entry differs from the commit's: the recorded id and the one found, null when
 * none was found.
 */
public class FileMatch {
    final ObjectId expected;
    @Nullable
    final ObjectId actual;

    FileMatch(ObjectId expected, @Nullable ObjectId actual) {
        this.expected = expected;
        this.actual = actual;
    }
}
