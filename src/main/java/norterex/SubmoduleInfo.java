/*
 * Holds one SubmoduleState, fixed at construction and returned by getState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SubmoduleInfo {
    private final SubmoduleState state;

    SubmoduleInfo(@NotNull SubmoduleState state) {
        this.state = state;
    }

    @NotNull
    public SubmoduleState getState() {
        return this.state;
    }
}
