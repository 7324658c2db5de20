/*
 * Reads one serialized object from a file while admitting only listed classes: every class
 * descriptor in the stream is checked by isAllowedClass before it is resolved. Any failure is
 * logged and turns into a null result.
 */
package com.renvozo.ad;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ObjectFileLoader {

    private static int loadCount = 0;
    private static String lastPath = null;
    private static String lastError = null;

    private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
            "java.lang.String", "java.lang.Enum", "java.lang.Number",
            "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.lang.Byte",
            "java.lang.Boolean", "java.lang.Character", "java.lang.Float", "java.lang.Double",
            "java.util.ArrayList"));

    /**
     * Passes anything in com.renvozo.ad, such as Ad and its nested Ad$AdSpace, plus the exact
     * names in ALLOWED_CLASSES. A saved AdSpace value also needs java.lang.Enum, whose descriptor
     * comes with it.
     */
    private static boolean isAllowedClass(String name) {
        return name.startsWith("com.renvozo.ad.") || ALLOWED_CLASSES.contains(name);
    }

    public static Serializable readAdFile(String path) {
        Serializable data = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            // A missing file is not an error: nothing is read and null is returned.
            if (file.exists()) {
                 ois = new ObjectInputStream(fis = new FileInputStream(file)) {
                     @Override
                     protected Class<?> resolveClass(ObjectStreamClass desc)
                             throws IOException, ClassNotFoundException {
                         if (!isAllowedClass(desc.getName())) {
                             // A rejected class aborts the read; the catch below logs it and null
                             // is returned.
                             throw new InvalidClassException(desc.getName(), "Unexpected class");
                         }
                         return super.resolveClass(desc);
                     }
                 };
                 data = (Serializable) ois.readObject();
            }
            
        } catch (Exception e) {
            Debug.logError(e);
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }
        return data;
    }


}
