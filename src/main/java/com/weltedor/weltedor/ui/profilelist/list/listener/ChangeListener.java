/*
 * Generic callback that receives a new value of type T when it changes.
 */
package com.weltedor.weltedor.ui.profilelist.list.listener;

public interface ChangeListener<T> {
    void onChanged(T value);
}
