package reflect.system;

/** An int instance field of a framework class (see {@link RefObject}). */
public class RefInt {
    private final RefObject<Integer> field;

    private RefInt(RefObject<Integer> field) {
        this.field = field;
    }

    /** @return the handle, or null when the class or field is absent */
    public static RefInt of(String className, String name) {
        RefObject<Integer> field = RefObject.of(className, name);
        return field != null ? new RefInt(field) : null;
    }

    public int get(Object target) {
        return field.get(target);
    }

    public void set(Object target, int value) {
        field.set(target, value);
    }
}
