package com.selnevio.recordereditor.callback;

/** Another name of {@link ResultCallback}. */
public interface RequestCallback<T> extends ResultCallback<T> {
}
