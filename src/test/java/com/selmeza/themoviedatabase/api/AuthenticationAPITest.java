/*
 * Checks how AuthenticationAPI reads the two sign-in responses, the request token and the session,
 * from JSON text, including responses that report an error or are not JSON at all.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AuthenticationAPITest extends AppTestBase {

    @Test
    public void requestTokenIsReadAfterSuccessAndExpiry() {
        AuthenticationAPI.RequestToken token = AuthenticationAPI.parseRequestToken(
                "{\"success\":true,\"expires_at\":\"2030-01-01 10:00:00 UTC\",\"request_token\":\"4f2a9c\"}");
        assertTrue(token.getmSuccess());
        assertEquals("2030-01-01 10:00:00 UTC", token.getmExpiresAt());
        assertEquals("4f2a9c", token.getmRequestToken());

        // Without expires_at the token is not read even though request_token is present, and a
        // response holding only a status code leaves success null rather than false.
        assertNull(AuthenticationAPI.parseRequestToken("{\"success\":true,\"request_token\":\"4f2a9c\"}").getmRequestToken());
        assertNull(AuthenticationAPI.parseRequestToken("{\"status_code\":7}").getmSuccess());
    }

    @Test
    public void sessionIsSuccessfulOnlyWhenTheResponseSaysSo() {
        AuthenticationAPI.Session session = AuthenticationAPI.parseSession("{\"success\":true,\"session_id\":\"9d1e\"}");
        assertTrue(session.ismSuccess());
        assertEquals("9d1e", session.getmSessionId());

        AuthenticationAPI.Session refused = AuthenticationAPI.parseSession(
                "{\"success\":false,\"status_code\":17,\"status_message\":\"Session denied.\"}");
        assertFalse(refused.ismSuccess());
        assertNull(refused.getmSessionId());

        // A gateway page that is not JSON is treated like a refusal: no success and no session id.
        AuthenticationAPI.Session unreadable = AuthenticationAPI.parseSession("<html>Bad Gateway</html>");
        assertFalse(unreadable.ismSuccess());
        assertNull(unreadable.getmSessionId());
    }
}
