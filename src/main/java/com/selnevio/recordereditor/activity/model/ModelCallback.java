package com.selnevio.recordereditor.activity.model;

/** RecorderModelImpl's name for {@link Callbacks}. */
public interface ModelCallback extends Callbacks {
}
