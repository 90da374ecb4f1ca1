/*
 * Collects one directory's listing for the caller through the shared holders and lists passed in.
 * The directory visit asks the ScanVisitor what to do and stores that action; each entry then goes
 * to either nestedDirs or files, with its attributes in deferred. Read failures below the
 * directory are kept, logged or rethrown according to their type.
 */
package norterex;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reads one directory for FileTreeScanner.walkWithFileTree, which runs it with depth 1: the
 * directory itself, then each direct entry. Attributes are read without following links.
 */
class WalkVisitor
extends SimpleFileVisitor<Path> {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.status.scanner");
    private final FileTreeScanner scanner;
    private final ScanVisitor visitor;
    private final PendingDirectory dir;
    /**
     * The ScanVisitor's decision for the directory, left for the caller to read after the walk.
     */
    private final ResultHolder<VisitAction> directoryAction;
    /**
     * Set only when visitDirectory throws, just before the exception is rethrown.
     */
    private final ResultHolder<IOException> error;
    private final List<Path> nestedDirs;
    private final List<Path> files;
    /**
     * Paired with files: each file added there gets an entry here, with null attributes when they
     * could not be read.
     */
    private final List<PathAttributes> deferred;

    WalkVisitor(@NotNull FileTreeScanner scanner, @NotNull ScanVisitor visitor, @NotNull PendingDirectory dir, @NotNull ResultHolder<VisitAction> directoryAction, @NotNull ResultHolder<IOException> error, @NotNull List<Path> nestedDirs, @NotNull List<Path> files, @NotNull List<PathAttributes> deferred) {
        this.scanner = scanner;
        this.visitor = visitor;
        this.dir = dir;
        this.directoryAction = directoryAction;
        this.error = error;
        this.nestedDirs = nestedDirs;
        this.files = files;
        this.deferred = deferred;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes atts) throws IOException {
        VisitAction action;
        try {
            action = this.visitor.visitDirectory(directory, false, false);
        } catch (IOException e) {
            this.error.set(e);
            throw e;
        }
        this.directoryAction.set(action);
        if (action == VisitAction.CONTINUE) {
            // Only a directory whose entries are visited is marked for post-processing.
            this.dir.postProcess = true;
        }
        return action.fileVisitResult;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes atts) throws IOException {
        // A symlink or a reparse point to a directory is an entry and is never descended.
        if (atts.isDirectory() && !FileTreeScanner.isReparsePoint(file, atts)) {
            // With depth 1, Files.walkFileTree hands subdirectories to visitFile instead of
            // entering them, so they are only queued here.
            this.nestedDirs.add(file);
        } else {
            this.scanner.listener.onFile(file);
            this.files.add(file);
            this.deferred.add(new PathAttributes(file, atts));
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // The directory itself: the scanner reports it denied, or logs and skips it.
        if (file.equals(this.dir.path)) {
            throw exc;
        }
        if (exc instanceof AccessDeniedException) {
            // An entry that cannot be read is still listed as a file, with no attributes.
            this.files.add(file);
            this.deferred.add(new PathAttributes(file, null));
        } else if (exc instanceof NoSuchFileException) {
            // An entry gone between listing and reading is dropped after a warning.
            LOG.warn("No such file: " + exc.getMessage());
        } else {
            // Any other failure ends the walk.
            throw exc;
        }
        return FileVisitResult.CONTINUE;
    }
}
