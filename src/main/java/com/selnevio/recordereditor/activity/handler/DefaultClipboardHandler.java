/*
 * Subclass that adds nothing, so it copies the "data" string exactly as ClipboardHandler does.
 */
package com.selnevio.recordereditor.activity.handler;

public class DefaultClipboardHandler extends ClipboardHandler {
}
