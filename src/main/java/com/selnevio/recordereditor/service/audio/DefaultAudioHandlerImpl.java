/*
 * Uses AudioHandlerImpl's recording and merging behavior unchanged, adding only a constructor.
 */
package com.selnevio.recordereditor.service.audio;

import com.selnevio.recordereditor.service.RecorderService;

public class DefaultAudioHandlerImpl extends AudioHandlerImpl {

    public DefaultAudioHandlerImpl(RecorderService service) {
        super(service);
    }
}
