// Stand-in for the old Box.net Java API (songyuan framework): the sign-in by user name and
// password that the oldest cloud client's Box login calls, against Box's v1 REST server (its base
// is settable, as the client points it at a replacement server).
package cn.com.believer.songyuanframework.openapi.storage.box;

import cn.com.believer.songyuanframework.openapi.storage.box.functions.GetAuthTokenResponse;
import cn.com.believer.songyuanframework.openapi.storage.box.objects.BoxException;

import java.io.IOException;

public interface BoxExternalAPI {
    /** A token for the account, or a response whose status is "not_logged_in". */
    GetAuthTokenResponse getAuthToken(String apiKey, String login, String password) throws IOException, BoxException;
}
