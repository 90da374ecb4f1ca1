/*
 * An immutable status result for one submodule path in StatusTree: how its tree entry changed, its
 * status code and optional match details. Any of the three may be null. For example, the change
 * type is null for a URL mismatch or an unknown state, and details are set only when commit
 * matching found a match.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class StatusEntry {
    @Nullable
    private final ChangeType type;
    @Nullable
    private final StatusCode status;
    @Nullable
    private final EntryDetails details;

    public StatusEntry(@Nullable ChangeType type, @Nullable StatusCode status, @Nullable EntryDetails details) {
        this.type = type;
        this.status = status;
        this.details = details;
    }

    @Nullable
    public ChangeType getType() {
        return this.type;
    }

    @Nullable
    public StatusCode getStatus() {
        return this.status;
    }

    @Nullable
    public EntryDetails getDetails() {
        return this.details;
    }
}
