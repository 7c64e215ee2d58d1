package com.elnoren.library.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/** Opens a fragment in a screen of its own. */
public final class FragmentLauncher {
    private FragmentLauncher() {
    }

    /** swipeBack: the screen would close by a swipe; the one container here has no such gesture, so it is not used. */
    public static void launch(Context context, Class<?> fragment, Bundle args, boolean swipeBack) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("fragment", fragment.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
