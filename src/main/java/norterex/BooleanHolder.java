package norterex;

/**
 * A flag that a callback can set for its caller.
 */
class BooleanHolder {
    private boolean value;

    BooleanHolder(boolean value) {
        this.value = value;
    }

    void set(boolean value) {
        this.value = value;
    }
}
