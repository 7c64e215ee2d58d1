/*
 * A write-only record: every field has a setter and none has a getter, so its values are only seen
 * in its JSON form.
 */
package com.elnoren.study.account.old;

/** What the one-time reset of the old version's web cookie files found and did; stored as JSON. */
public class CookieResetInfo {
    /**
     * The flags pair what was found with what was done: the cookie file's existence and access,
     * then its deletion, and the same for its journal.
     */
    private boolean cookiesExist;
    private boolean cookiesCanRead;
    private boolean cookiesCanWrite;
    private boolean cookiesJournalExist;
    private boolean cookiesDeleted;
    private boolean cookiesJournalDeleted;
    /**
     * time is a long and date a string; the caller sets each separately, and nothing here keeps
     * them in step.
     */
    private long time;
    private String date;

    public void setCookiesExist(boolean cookiesExist) {
        this.cookiesExist = cookiesExist;
    }

    public void setCookiesCanRead(boolean cookiesCanRead) {
        this.cookiesCanRead = cookiesCanRead;
    }

    public void setCookiesCanWrite(boolean cookiesCanWrite) {
        this.cookiesCanWrite = cookiesCanWrite;
    }

    public void setCookiesJournalExist(boolean cookiesJournalExist) {
        this.cookiesJournalExist = cookiesJournalExist;
    }

    public void setCookiesDeleted(boolean cookiesDeleted) {
        this.cookiesDeleted = cookiesDeleted;
    }

    public void setCookiesJournalDeleted(boolean cookiesJournalDeleted) {
        this.cookiesJournalDeleted = cookiesJournalDeleted;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
