package com.elnoren.mobile.study.event;

/** The unit's configuration changed: the pages that show its items set them up again. */
public class UpdateConfigEvent {
}
