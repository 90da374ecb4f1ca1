package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A git object's id, equal by its hex name.
 */
public class ObjectId {
    private final String name;

    private ObjectId(String name) {
        this.name = name;
    }

    /**
     * Null for git's all-zero id of a missing side.
     */
    @Nullable
    public static ObjectId parse(@NotNull String name) {
        return name.matches("0*") ? null : new ObjectId(name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectId && ((ObjectId) other).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
