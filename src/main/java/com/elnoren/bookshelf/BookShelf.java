/*
 * Opens the bookshelf, a PlainScreenActivity that lists each extra it is handed.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The user's bookshelf. */
public class BookShelf extends PlainScreenActivity {
    public static void launch(Activity activity) {
        // Adds no extras, so the screen's text starts empty.
        activity.startActivity(new Intent(activity, BookShelf.class));
    }
}
