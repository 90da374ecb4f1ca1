/*
 * Walks a directory tree depth first without recursion and reports to a ScanVisitor. For each
 * directory, the visitor learns whether it is entered, gets its non-directory entries first as a
 * sorted batch and then one at a time with attributes filled into one shared FileInfo, and sees
 * onDirectoryDone after everything beneath it. A stack of PendingDirectory entries drives both
 * walks: on Windows each level is listed with Files.walkFileTree through a WalkVisitor, and
 * elsewhere with a DirectoryStream. The ScanListener hears about each entered directory.
 * Unreadable directories are reported to the visitor and vanished ones are logged, so neither ends
 * the walk.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileTreeScanner {
    /**
     * Read once when the class loads. When true, a symlink's size is its target's UTF-8 byte
     * count, otherwise its UTF-16 char count: for a target "dir/é" that is 6 against 5.
     */
    private static final boolean evaluateRawSymlinkSize = Settings.getBoolean("status.evaluateSymlinkSizeFromRawBytes", false);
    private static final Logger LOG = LoggerFactory.getLogger("norterex.status.scanner");

    public static String pathString(Path path, Boolean fixed) {
        PathGuard.check();
        return path.toString();
    }

    /**
     * Only two system folders are tolerated, matched case-insensitively on the last name part: an
     * access-denied error on "system volume information" on Windows, and any file-system error on
     * ".trash" on macOS. A path with no file name, or any other platform, gives false.
     */
    public static boolean isIgnorableError(Path path, IOException exception) {
        if (Platform.isWindows()) {
            Path lastPart = path.getFileName();
            return lastPart != null && lastPart.toString().toLowerCase().equals("system volume information") && exception instanceof AccessDeniedException;
        }
        if (Platform.isMac()) {
            Path lastPart = path.getFileName();
            return lastPart != null && lastPart.toString().toLowerCase().equals(".trash") && exception instanceof FileSystemException;
        }
        return false;
    }

    /**
     * Sorts in place by the last name component compared as a plain string, so the order is
     * case-sensitive ("B" before "a"). SortSettings can leave the list in listing order. Entries
     * listed inside a directory always have a file name, so getFileName is non-null here.
     */
    public static void sortPaths(List<Path> children) {
        if (SortSettings.skipSorting()) {
            return;
        }
        children.sort(Comparator.comparing(childPath -> childPath.getFileName().toString()));
    }

    /**
     * The one FileInfo that fillFileInfo overwrites for every file, so each visitFile call
     * receives this same object unless the info is null.
     */
    private final FileInfo fileInfo = new FileInfo();
    /**
     * Only passed on to pathString when symlink targets are rendered.
     */
    private final Boolean fixedRoot;
    /**
     * Picks the walk strategy. The package-private constructor lets it differ from the host
     * platform.
     */
    private final boolean isWindows;
    final ScanListener listener;

    public FileTreeScanner(Boolean fixedRoot) {
        this(fixedRoot, Platform.isWindows(), ScanListener.NO_OP);
    }

    FileTreeScanner(Boolean fixedRoot, boolean windows, ScanListener listener) {
        this.fixedRoot = fixedRoot;
        this.isWindows = windows;
        this.listener = listener;
    }

    /**
     * Exceptions thrown by the visitor propagate. A directory that cannot be listed is reported to
     * the visitor or logged instead of thrown.
     */
    public void walk(@NotNull Path root, @NotNull ScanVisitor visitor) throws IOException {
        if (this.isWindows) {
            this.walkWithFileTree(root, visitor);
        } else {
            this.walkWithStreams(root, visitor);
        }
    }

    private void walkWithFileTree(@NotNull Path root, @NotNull ScanVisitor visitor) throws IOException {
        // A directory stays on the stack while its children are pushed in front of it, so it is
        // reached a second time only after its whole subtree. That second visit is when
        // onDirectoryDone fires.
        LinkedList<PendingDirectory> directories = new LinkedList<PendingDirectory>();
        directories.add(new PendingDirectory(root));
        while (!directories.isEmpty()) {
            PendingDirectory dir = directories.getFirst();
            // This is the second encounter. The directory is popped, and the done callback runs
            // only if postProcess was set.
            if (dir.processed) {
                if (dir.postProcess) {
                    visitor.onDirectoryDone(dir.path, false);
                }
                directories.remove();
                continue;
            }
            // Marked before listing, so if a failure below hits the continue paths, the next pass
            // pops the directory instead of listing it again.
            dir.processed = true;
            ArrayList<Path> nestedDirs = new ArrayList<Path>();
            ArrayList<Path> files = new ArrayList<Path>();
            ArrayList<PathAttributes> deferred = new ArrayList<PathAttributes>();
            ResultHolder<VisitAction> directoryAction = new ResultHolder<VisitAction>();
            // keeps the visitor's own IOException so the handlers below rethrow it instead of treating it as a scan problem
            ResultHolder<IOException> error = new ResultHolder<IOException>();
            try {
                this.listener.onEnterDirectory(dir.path);
                // Depth 1 with no options keeps Files.walkFileTree to this directory and its
                // direct entries, without following links. The WalkVisitor receives the holders
                // and lists that are read below.
                Files.walkFileTree(dir.path, Collections.emptySet(), 1, new WalkVisitor(this, visitor, dir, directoryAction, error, nestedDirs, files, deferred));
                FileTreeScanner.sortPaths(nestedDirs);
                FileTreeScanner.sortPaths(files);
                FileTreeScanner.sortEntries(deferred);
                // CONTINUE hands over the file batch. TERMINATE breaks out of the loop, so
                // directories still on the stack get no onDirectoryDone. Any other value,
                // including an unset holder, falls through to the loops below.
                VisitAction postFileAction = directoryAction.get();
                if (postFileAction == VisitAction.CONTINUE) {
                    visitor.onFilesBatch(files);
                } else if (postFileAction == VisitAction.TERMINATE) {
                    break;
                }
                for (PathAttributes pathAttrs : deferred) {
                    FileVisitOutcome outcome;
                    // The info is null when attributes are missing or a symlink target can't be
                    // read, and the visitor gets that null.
                    FileInfo info = FileTreeScanner.fillFileInfo(pathAttrs.path, pathAttrs.attributes, this.fixedRoot, this.fileInfo);
                    try {
                        outcome = visitor.visitFile(pathAttrs.path, info);
                    } catch (IOException e) {
                        error.set(e);
                        throw e;
                    }
                    // A TERMINATE from any file ends the whole walk at once. Later files and all
                    // queued directories are skipped without done callbacks.
                    if (outcome != FileVisitOutcome.TERMINATE) continue;
                    return;
                }
                // Pushing each child to the front reverses the sorted order: for children a, b, c
                // under p the stack becomes c, b, a, p, so c is descended first.
                List<Path> snapshot = ListUtils.snapshot(nestedDirs);
                for (Path nestedDir : snapshot) {
                    directories.push(new PendingDirectory(nestedDir));
                }
            } catch (AccessDeniedException ex) {
                IOException pending = error.get();
                if (pending != null) {
                    throw pending;
                }
                if (visitor.visitDirectory(dir.path, true, false) != VisitAction.CONTINUE) continue;
                visitor.onDirectoryDone(dir.path, true);
                continue;
            } catch (NoSuchFileException ex) {
                IOException pending = error.get();
                if (pending != null) {
                    throw pending;
                }
                LOG.warn("No such file: " + ex.getMessage());
                continue;
            }
        }
    }

    /**
     * Uses the same stack discipline as walkWithFileTree, but lists with a DirectoryStream and
     * calls visitDirectory itself, so postProcess is set in this method.
     */
    private void walkWithStreams(@NotNull Path root, @NotNull ScanVisitor visitor) throws IOException {
        LinkedList<PendingDirectory> directories = new LinkedList<PendingDirectory>();
        directories.add(new PendingDirectory(root));
        while (!directories.isEmpty()) {
            PendingDirectory dir = directories.getFirst();
            if (dir.processed) {
                if (dir.postProcess) {
                    visitor.onDirectoryDone(dir.path, false);
                }
                directories.remove();
                continue;
            }
            dir.processed = true;
            ArrayList<Path> nestedDirs = new ArrayList<Path>();
            ArrayList<PathAttributes> directFiles = new ArrayList<PathAttributes>();
            DirectoryStream<Path> stream = null;
            try {
                this.listener.onEnterDirectory(dir.path);
                // Only opening the stream is guarded here. A denied directory gets only the
                // access-denied visitDirectory call and never the normal one.
                stream = Files.newDirectoryStream(dir.path);
            } catch (AccessDeniedException ex) {
                if (visitor.visitDirectory(dir.path, true, false) != VisitAction.CONTINUE) continue;
                visitor.onDirectoryDone(dir.path, true);
                continue;
            } catch (NoSuchFileException ex) {
                LOG.warn("No such file: " + ex.getMessage());
                continue;
            }
            try {
                // Returning or continuing here still runs the finally block, so the stream is
                // closed. SKIP_SUBTREE leaves postProcess false, so no done callback follows.
                VisitAction preFileAction = visitor.visitDirectory(dir.path, false, false);
                if (preFileAction == VisitAction.TERMINATE) {
                    return;
                }
                if (preFileAction == VisitAction.SKIP_SUBTREE) continue;
                // Any other verdict, such as null, must not reach the listing.
                Checks.check(preFileAction == VisitAction.CONTINUE);
                // Set only once the visitor has accepted the directory, so onDirectoryDone is
                // paired with an accepted visit.
                dir.postProcess = true;
                try {
                    for (Path file : stream) {
                        try {
                            // NOFOLLOW_LINKS makes a symlink to a directory count as a file entry,
                            // so linked directories are never descended.
                            BasicFileAttributes atts = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                            if (atts.isDirectory()) {
                                // A listed child that equals its parent would be pushed and walked
                                // again without end.
                                Checks.check(!file.equals(dir.path));
                                nestedDirs.add(file);
                                continue;
                            }
                            // Called only for entries whose attributes could be read.
                            this.listener.onFile(file);
                            directFiles.add(new PathAttributes(file, atts));
                        } catch (AccessDeniedException ex) {
                            // The entry is still reported, but with null attributes, so
                            // fillFileInfo later yields a null info for it.
                            directFiles.add(new PathAttributes(file, null));
                        } catch (NoSuchFileException ex) {
                            // Entries deleted after being listed are only logged and left out of
                            // the batch.
                            LOG.warn("No such file: " + ex.getMessage());
                        }
                    }
                } catch (DirectoryIteratorException ex) {
                    // An I/O error during iteration ends the listing early. Entries gathered so
                    // far are still sorted and visited.
                    LOG.warn(ex.getMessage(), ex);
                }
            }
            finally {
                stream.close();
            }
            FileTreeScanner.sortPaths(nestedDirs);
            FileTreeScanner.sortEntries(directFiles);
            List<Path> directFilePaths = directFiles.stream().map(filePathAttrs -> filePathAttrs.path).collect(Collectors.toList());
            // Unlike the tree walk, the batch is always delivered here, including entries whose
            // attributes were unreadable.
            visitor.onFilesBatch(directFilePaths);
            for (PathAttributes pathAttrs : directFiles) {
                FileInfo info = FileTreeScanner.fillFileInfo(pathAttrs.path, pathAttrs.attributes, this.fixedRoot, this.fileInfo);
                // A TERMINATE from any file ends the walk, leaving queued directories without done
                // callbacks.
                if (visitor.visitFile(pathAttrs.path, info) != FileVisitOutcome.TERMINATE) continue;
                return;
            }
            List<Path> snapshot = ListUtils.snapshot(nestedDirs);
            for (Path nestedDir : snapshot) {
                directories.push(new PendingDirectory(nestedDir));
            }
        }
    }

    /**
     * Always false off Windows. On Windows only entries that are none of file, directory or
     * symlink are checked, and the DOS attributes are read without following links.
     */
    static boolean isReparsePoint(Path path, BasicFileAttributes atts) throws IOException {
        if (Platform.isWindows() && atts.isOther()) {
            Object attr = Files.getAttribute(path, "dos:attributes", LinkOption.NOFOLLOW_LINKS);
            // 0x400 is the DOS reparse-point attribute bit
            return attr instanceof Integer && ((Integer)attr & 0x400) != 0;
        }
        return false;
    }

    /**
     * Returns null when attributes are missing or a symlink's target can't be read. Otherwise it
     * overwrites and returns the shared target. Times are in nanoseconds.
     */
    @Nullable
    private static FileInfo fillFileInfo(@NotNull Path path, @Nullable BasicFileAttributes atts, @Nullable Boolean fixedRoot, @NotNull FileInfo target) throws IOException {
        // Missing attributes come from an access-denied read during listing.
        if (atts == null) {
            return null;
        }
        // Written before the symlink check, so a null return for an unreadable link has already
        // changed lastModified.
        target.lastModified = atts.lastModifiedTime().to(TimeUnit.NANOSECONDS);
        boolean symlink = atts.isSymbolicLink();
        if (symlink) {
            Path link;
            try {
                link = Files.readSymbolicLink(path);
            } catch (AccessDeniedException ex) {
                return null;
            } catch (NoSuchFileException ex) {
                LOG.warn("No such file: " + ex.getMessage());
                return null;
            }
            // The target is rendered as stored in the link, without being resolved.
            String symlinkTarget = FileTreeScanner.pathString(link, fixedRoot);
            target.type = FileType.SYMLINK;
            if (evaluateRawSymlinkSize) {
                target.size = symlinkTarget.getBytes(StandardCharsets.UTF_8).length;
            } else {
                target.size = symlinkTarget.length();
            }
            target.symlinkTarget = symlinkTarget;
        } else {
            // Every non-symlink that reaches here is reported as FILE. In the stream walk,
            // directories were already routed to nestedDirs.
            target.type = FileType.FILE;
            target.size = atts.size();
            target.symlinkTarget = null;
        }
        boolean ownerExec = false;
        long created = 0L;
        // Windows takes the creation time from the basic attributes and never sets the execute
        // bit. Elsewhere, permissions are skipped for symlinks because
        // Files.getPosixFilePermissions would follow the link to its target.
        if (Platform.isWindows()) {
            created = atts.creationTime().to(TimeUnit.NANOSECONDS);
        } else {
            try {
                Set<PosixFilePermission> perms = !symlink ? Files.getPosixFilePermissions(path) : null;
                ownerExec = perms != null && perms.contains(PosixFilePermission.OWNER_EXECUTE);
                created = BirthTimes.read(path);
            } catch (NoSuchFileException ex) {
                LOG.warn("No such file: " + ex.getMessage());
            }
        }
        target.ownerExecutable = ownerExec;
        target.birthTime = created;
        return target;
    }

    /**
     * Uses the same name ordering and skip setting as sortPaths, applied to path and attribute
     * pairs.
     */
    private static void sortEntries(List<PathAttributes> paths) {
        if (SortSettings.skipSorting()) {
            return;
        }
        paths.sort(Comparator.comparing(pathAttributes -> pathAttributes.path.getFileName().toString()));
    }
}
