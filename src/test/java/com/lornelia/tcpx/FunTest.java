/*
 * Plain JUnit tests for fun's signing, entity-decoding and file-reading helpers.
 */
package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornelia.tcpx.util.fun;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** fun's helpers that no bridge job reaches. */
public class FunTest {

    @Test
    public void signChecksTheTokenAndARequestWithoutOneFails() {
        // A request passes when its token equals the MD5 of the same JSON without the token; a
        // changed value or a missing token fails.
        assertTrue(fun.sign("{\"a\":\"1\",\"token\":\"" + fun.MD5("{\"a\":\"1\"}") + "\"}"));
        assertFalse(fun.sign("{\"a\":\"2\",\"token\":\"" + fun.MD5("{\"a\":\"1\"}") + "\"}"));
        assertFalse(fun.sign("{\"a\":\"1\"}"));
    }

    @Test
    public void decode2KeepsPlainTextAndUnfinishedEntities() {
        // &#12 without a closing semicolon stays as typed, while complete entities become their
        // characters.
        assertEquals("中a文 &#12", fun.decode2("&#20013;a&#25991; &#12"));
        assertEquals("x&", fun.decode2("x&"));
    }

    @Test
    public void aFileIsReadWholeAcrossItsBuffers() throws Exception {
        File file = File.createTempFile("read", ".txt");
        // 1023 one-byte chars put the first three-byte character of 中文 across bytes 1024 to 1026,
        // so any read that stops after 1024 bytes splits it.
        String text = new String(new char[1023]).replace('\0', 'a') + "中文";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, fun.readFileSdcardFile(file.getPath()));
    }
}
