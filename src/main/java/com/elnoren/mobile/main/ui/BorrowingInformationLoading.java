package com.elnoren.mobile.main.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The user's borrowing at their library, opened once the library login has passed. */
public class BorrowingInformationLoading extends PlainScreenActivity {
}
