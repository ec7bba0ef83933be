// Stand-in for com.gu:option's Option (not served): a value that may be absent, with the members
// the directory chooser calls.
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {
    private static final Option<?> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        if (value == null)
            throw new NullPointerException("some(null)");
        return new Option<>(value);
    }

    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public T get() {
        if (value == null)
            throw new NoSuchElementException("none.get");
        return value;
    }

    public void foreach(UnitFunction<? super T> function) {
        if (value != null)
            function.apply(value);
    }
}
