package com.selnevio.recordereditor.activity;

/**
 * A web page: extra "url" under the title of extra "title". The help page screen does exactly this (its
 * progress bar, close button and links kept in the view included), so this is that screen under the name
 * its starters use.
 */
public class WebPageActivity extends HelperWebview {
}
