package com.selnevio.recordereditor.callback;

/** Another name of {@link ResultCallback}. */
public interface DataCallback<T> extends ResultCallback<T> {
}
