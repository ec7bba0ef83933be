// Stand-in for com.gu:option's UnitFunction (not served): a function run for its effect on a value.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
