/*
 * Stand-in for the app's own service (rec.example) as the user pages use it: the reading-time page.
 */
package standin;

final class UserPagesApi {
    static void register(StandInServer s) {
        s.route("/readtime", r -> READ_TIME_PAGE);
    }

    private static final String READ_TIME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>阅读时长</title>"
            + "</head><body><h1>阅读时长</h1></body></html>";
}
