package com.sylalix.sbs.electrombile.utils.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JStringUtilTest {
    @Test
    public void negativeValueGivesItsTwosComplementDigits() {
        // A checksum byte of 0x80 or more reaches int2HexString sign-extended (Command's CRC message).
        assertEquals("ffffffffffffff9a", JStringUtil.int2HexString((byte) 0x9a, false));
        assertEquals("ff ff ff ff ff ff ff 9a", JStringUtil.int2HexString((byte) 0x9a, true));
    }
}
