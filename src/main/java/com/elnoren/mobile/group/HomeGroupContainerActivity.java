package com.elnoren.mobile.group;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The user's groups (or one branch of them: branchId, branchName). */
public class HomeGroupContainerActivity extends PlainScreenActivity {
}
