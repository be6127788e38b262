/*
 * Declares optional setting lookup by key, optionally converting the value with a supplied
 * function.
 */
package com.obdaro.mlndata.content;

import com.google.common.base.Optional;

import rx.functions.Func1;

public interface SettingRetriever {
    Optional<String> getSettingForKey(String key);

    <T> Optional<T> getSettingForKey(String key, Func1<String, T> converter);
}
