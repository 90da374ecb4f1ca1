package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a StatusEntry keeps of a difference that CommitTree found.
 */
public class EntryDetails {
    final FileMatch match;

    private EntryDetails(FileMatch match) {
        this.match = match;
    }

    @NotNull
    public static EntryDetails of(@NotNull FileMatch match) {
        return new EntryDetails(match);
    }
}
