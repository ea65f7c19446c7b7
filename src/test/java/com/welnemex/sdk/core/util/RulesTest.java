/*
 * Checks CheckUtil's input rules and ProtectionUtil's base64 round trip under Robolectric's
 * runner. The first test collects every wrong verdict in one list and asserts that the list is
 * empty, so a failure names all the rules that broke, not just the first. It then checks how
 * checkLinkAndSpliceParameter joins a query. The second test round-trips several strings and
 * checks the answers for bad input.
 */
package com.welnemex.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The input rules of the login/bind/pay screens and the guest uid encoding. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void checkUtilAcceptsWhatTheScreensSend() {
        List<String> wrong = new ArrayList<>();
        expect(wrong, "email", true, CheckUtil.checkEmail("ann.b+1@mail.example.com"));
        expect(wrong, "email without domain dot", false, CheckUtil.checkEmail("ann@mail"));
        expect(wrong, "email with space", false, CheckUtil.checkEmail("an n@mail.com"));
        expect(wrong, "uid", true, CheckUtil.checkUID("100001"));
        expect(wrong, "uid with letters", false, CheckUtil.checkUID("10a001"));
        expect(wrong, "password 6", true, CheckUtil.checkLoginPwd("a#3456"));
        expect(wrong, "password 5", false, CheckUtil.checkLoginPwd("a#345"));
        expect(wrong, "password 21", false, CheckUtil.checkLoginPwd("123456789012345678901"));
        expect(wrong, "password with space", false, CheckUtil.checkLoginPwd("abc def"));
        expect(wrong, "phone", true, CheckUtil.checkGlobalPhone("+821012345678"));
        expect(wrong, "phone with dash", false, CheckUtil.checkGlobalPhone("010-1234"));
        expect(wrong, "invite code", true, CheckUtil.checkInviteCode("AB12cd"));
        expect(wrong, "invite code with dash", false, CheckUtil.checkInviteCode("AB-12"));
        // The link has spaces around it and an upper-case scheme, so the check must trim and
        // ignore case for this input to pass.
        expect(wrong, "link", true, CheckUtil.checkLink(" HTTPS://h/x "));
        expect(wrong, "bare scheme", false, CheckUtil.checkLink("http://"));
        expect(wrong, "other scheme", false, CheckUtil.checkLink("market://details?id=x"));
        expect(wrong, "null link", false, CheckUtil.checkLink(null));
        expect(wrong, "ad id", true, CheckUtil.checkGoogleAdid("38400000-8cf0-11bd-b23e-10b96e40000d"));
        expect(wrong, "zero ad id (tracking limited)", false, CheckUtil.checkGoogleAdid("00000000-0000-0000-0000-000000000000"));
        expect(wrong, "\"null\" oaid", false, CheckUtil.checkHmsOaid("null"));
        assertEquals("", String.join("\n", wrong));

        // The parameter follows "?" when the URL has no query and "&" after an existing one. A
        // trailing "?" gets no second one, and an empty parameter leaves the URL unchanged.
        assertEquals("http://h/e?a=1", CheckUtil.checkLinkAndSpliceParameter("http://h/e", "a=1"));
        assertEquals("http://h/e?x=0&a=1", CheckUtil.checkLinkAndSpliceParameter("http://h/e?x=0", "a=1"));
        assertEquals("http://h/e?a=1", CheckUtil.checkLinkAndSpliceParameter("http://h/e?", "a=1"));
        assertEquals("http://h/e", CheckUtil.checkLinkAndSpliceParameter("http://h/e", ""));
    }

    @Test
    public void guestUidEncodingRoundTripsExactly() {
        ProtectionUtil util = new ProtectionUtil();
        // The second case mixes JSON quotes, a newline, an accented letter and CJK characters, so
        // the round trip must keep multi-byte text intact; the third case is the empty string.
        for (String uid : new String[]{"100001abcdef", "{\"uid\":\"7\",\"n\":\"é 漢\"}\n", ""}) {
            assertEquals(uid, util.decrypt_base64(util.encrypt_base64(uid)));
        }
        // Two hundred characters encode to base64 letters only, so the encoder adds no line
        // breaks.
        assertEquals("encoded text is one ASCII line", true, util.encrypt_base64("x".repeat(200)).matches("[A-Za-z0-9+/=]+"));
        // Input that is not base64, and null, both decode to an empty string rather than throwing.
        assertEquals("", util.decrypt_base64("not base64!"));
        assertEquals("", util.decrypt_base64(null));
    }

    /**
     * Adds a message only when the verdict differs from the expected one.
     */
    private static void expect(List<String> wrong, String what, boolean want, boolean got) {
        if (want != got) {
            wrong.add(what + " should be " + (want ? "accepted" : "refused"));
        }
    }
}
