/*
 * Zips two files with RxZipTool and reads them back with java.util.zip, checking that each entry
 * is named by the bare file name and keeps its bytes.
 */
package com.huawei.ccpuploader.utils.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RxZipToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipHoldsEachFileUnderItsName() throws Exception {
        File a = tmp.newFile("IMG_1.JPEG");
        File b = tmp.newFile("1700000000000.jpg");
        Files.write(a.toPath(), "first photo".getBytes(StandardCharsets.UTF_8));
        // 20000 identical bytes, more than one 4096-byte read, so read has to loop.
        byte[] big = new byte[20000];
        Arrays.fill(big, (byte) 7);
        Files.write(b.toPath(), big);
        // Only the path is passed; zipFiles creates the archive there.
        File zip = new File(tmp.getRoot(), "code_42.zip");

        assertTrue(RxZipTool.zipFiles(Arrays.asList(a, b), zip.getPath()));

        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals(2, zipFile.size());
            assertArrayEquals(Files.readAllBytes(a.toPath()), read(zipFile, "IMG_1.JPEG"));
            assertArrayEquals(big, read(zipFile, "1700000000000.jpg"));
        }
    }

    /**
     * Copies one entry's bytes in 4096-byte chunks until read reports no more.
     */
    private static byte[] read(ZipFile zipFile, String name) throws Exception {
        ZipEntry entry = zipFile.getEntry(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = zipFile.getInputStream(entry)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
