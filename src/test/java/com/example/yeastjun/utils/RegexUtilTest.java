/*
 * Pins the behaviour of RegexUtil's checks with fixed inputs: URL and link matching, reading a
 * query parameter, email, phone and password formats, and pulling numbers and leading characters
 * out of names.
 */
package com.example.yeastjun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks screens rest on: links typed or scanned, sign-up fields, and the numbers names are sorted by. */
@RunWith(RobolectricTestRunner.class)
public class RegexUtilTest {

    @Test
    public void typedLinksMayLackTheSchemeButScannedLinksMustCarryIt() {
        // isValidURL accepts links without a scheme, such as a bare www host, but rejects text
        // with no dot and text with a space.
        assertTrue(RegexUtil.isValidURL("www.a.com/x?y=1"));
        assertTrue(RegexUtil.isValidURL("http://127.0.0.1:8080/x"));
        assertFalse(RegexUtil.isValidURL("abc"));
        assertFalse(RegexUtil.isValidURL("a b.com"));
        // isLink needs the scheme: "a.com" alone fails.
        assertTrue(RegexUtil.isLink("https://a.com/s?encryt=1"));
        assertFalse(RegexUtil.isLink("a.com"));
        assertFalse(RegexUtil.isLink("plain text"));
        // The value comes back still percent-encoded and stops before the fragment.
        assertEquals("ab%2B", RegexUtil.fetchUrlParam("encryt", "http://a.com/s?x=1&encryt=ab%2B#top"));
        // The key must match as a whole, so "notencryt" does not count as "encryt".
        assertNull(RegexUtil.fetchUrlParam("encryt", "http://a.com/s?notencryt=1"));
    }

    @Test
    public void signUpFieldsAreChecked() {
        assertTrue(RegexUtil.isEmail("li.ming+tag@mail.example.cn"));
        // An email domain with no dotted suffix is rejected.
        assertFalse(RegexUtil.isEmail("li.ming@localhost"));
        assertTrue(RegexUtil.isNumLegal("13912345678"));
        // A 129 prefix is rejected, and so is a number with 10 digits.
        assertFalse(RegexUtil.isNumLegal("12912345678"));
        assertFalse(RegexUtil.isNumLegal("1391234567"));
        assertTrue(RegexUtil.checkPasswrdFormat("abc123"));
        // Five characters are refused and six are accepted.
        assertFalse(RegexUtil.checkPasswrdFormat("abc12"));
    }

    @Test
    public void namesYieldTheirFirstNumberAndLeadingCharacters() {
        // The first run of digits is returned and the hyphen ends it, giving "12"; no digits gives
        // null.
        assertEquals("12", RegexUtil.extractFirstContinuousNumber("ep12-3"));
        assertNull(RegexUtil.extractFirstContinuousNumber("finale"));
        // Leading zeros still count as a pure number.
        assertTrue(RegexUtil.isPureNumber("0012"));
        assertFalse(RegexUtil.isPureNumber("12a"));
        // The opening bracket is skipped and the next 2 characters are taken.
        assertEquals("三体", RegexUtil.extractCharactersBy("《三体》 1", 2));
        // The leading bracket is skipped, so the first letter returned is "L".
        assertEquals("L", RegexUtil.findFirstNonSpecialChar("【Live】Song"));
    }
}
