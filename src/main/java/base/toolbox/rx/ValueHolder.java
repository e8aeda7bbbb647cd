package base.toolbox.rx;

/** Carries a possibly-null value through a stream (RxJava 2 does not allow null items). */
public class ValueHolder<T> {
    private final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
