package com.m2.motusdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// under Robolectric, as every test that loads the native library must be: a JVM loads it into one class loader only
@RunWith(RobolectricTestRunner.class)
public class M2NativeTest {

    @Test
    public void maskIsReversibleAndHidesThePayload() {
        String data = "{\"account\":\"player1\",\"pwd\":\"secret 密码\"}";
        String masked = M2Native.maskUp(data);
        assertFalse(masked.contains("player1"));
        assertEquals(data, M2Native.maskDown(masked));
    }
}
