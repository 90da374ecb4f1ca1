package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A value that a callback hands back to its caller; null until set.
 */
class ResultHolder<T> {
    @Nullable
    private T value;

    @Nullable
    T get() {
        return this.value;
    }

    void set(@Nullable T value) {
        this.value = value;
    }
}
