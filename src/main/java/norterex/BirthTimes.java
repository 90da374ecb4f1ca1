package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Creation time in nanoseconds, as the file system reports it, of the path itself (links are not
 * followed).
 */
class BirthTimes {
    static long read(@NotNull Path path) throws IOException {
        return Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).creationTime().to(TimeUnit.NANOSECONDS);
    }
}
