package reflect.system;

/** A boolean instance field of a framework class (see {@link RefObject}). */
public class RefBoolean {
    private final RefObject<Boolean> field;

    private RefBoolean(RefObject<Boolean> field) {
        this.field = field;
    }

    /** @return the handle, or null when the class or field is absent */
    public static RefBoolean of(String className, String name) {
        RefObject<Boolean> field = RefObject.of(className, name);
        return field != null ? new RefBoolean(field) : null;
    }

    public boolean get(Object target) {
        return field.get(target);
    }

    public void set(Object target, boolean value) {
        field.set(target, value);
    }
}
