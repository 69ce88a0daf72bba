/*
 * Stand-in for org.meteogroup.jbrotli's BrotliLibraryLoader (not served by any registry): loads the
 * native Brotli library through brotli4j and tells whether it is usable.
 */
package org.meteogroup.jbrotli.libloader;

import com.aayushatharva.brotli4j.Brotli4jLoader;

public class BrotliLibraryLoader {

    /** True once load() has found a working native library. */
    public static boolean isSupportBrotli;

    private BrotliLibraryLoader() {
    }

    public static void load() {
        isSupportBrotli = Brotli4jLoader.isAvailable();
    }
}
