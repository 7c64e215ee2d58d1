package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list. The stand-in shares through Android's own chooser, which
 * offers every installed app, so it names no platform; callers pass the one they were handed.
 */
public enum SHARE_MEDIA {
}
