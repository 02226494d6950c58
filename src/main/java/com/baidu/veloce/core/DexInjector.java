/*
 * Appends dex files to the lookup list of an existing class loader by reflection, choosing a
 * strategy from the running API level. Each strategy reads the loader's pathList object and has it
 * build new elements through its own makeDexElements or makePathElements method. It then passes
 * them to appendElements, which swaps in a larger dexElements array with the old entries first.
 * The 19 and 23 variants also log any IOExceptions the builder collected and merge them into
 * pathList's dexElementsSuppressedExceptions. Failures are caught and logged in injectDexFiles, so
 * callers get no signal that injection did not happen.
 */
package com.baidu.veloce.core;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dex Injector, inject dex files into a classLoader.
 */
public class DexInjector {

    /**
     * Log tag for the per-file warnings written during injection.
     */
    public static final String tag = "b";

    public static String getTag() {
        return tag;
    }

    /**
     * Builds a new array of the field's own component type so it can be assigned back. Example: 3
     * existing elements and 2 items give length 5, with the items at indexes 3 and 4, after all
     * existing ones. A null field value fails with a NullPointerException at existing.getClass().
     */
    public static void appendElements(Object object, String field, Object[] items) throws IllegalAccessException {
        Field f = ReflectUtils.getField(object, field);

        Object[] existing = (Object[]) f.get(object);

        Class<?> type = existing.getClass().getComponentType();
        Object[] objs = (Object[]) Array.newInstance(type, existing.length + items.length);
        System.arraycopy(existing, 0, objs, 0, existing.length);
        System.arraycopy(items, 0, objs, existing.length, items.length);

        // The field gets a new array reference; the old array object itself is not modified.
        f.set(object, objs);
    }

    /**
     * Only delegates to appendElements.
     */
    public static void appendElementsField(Object object, String field, Object[] items) throws IllegalAccessException {
        appendElements(object, field, items);
    }

    /**
     * inject the dex files into the given classLoader
     */
    public static void injectDexFiles(@NonNull ClassLoader classLoader, File dexOptDir, @NonNull List<? extends File> files) {
        try {
            // An empty list does nothing. API levels below 16 match no branch, so nothing is
            // injected there either.
            if (!files.isEmpty()) {
                // M is API 23. Level 23 and up uses makePathElements, 19 to 22 the three-argument
                // makeDexElements, and 16 to 18 the two-argument one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ApiLevel23Injector.injectDexFiles(classLoader, files, dexOptDir);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    ApiLevel19Injector.injectDexFiles(classLoader, files, dexOptDir);
                } else if (Build.VERSION.SDK_INT >= 16) {
                    ApiLevel16Injector.injectDexFiles(classLoader, files, dexOptDir);
                }
            }
        } catch (Exception e) {
            // Any Exception from the reflective calls is logged here and not rethrown.
            VeloceLog.logException(e);
        }
    }

    public static final class ApiLevel16Injector {

        public static void injectDexFiles(ClassLoader classLoader, List files, File dexOptDir) throws IllegalAccessException, InvocationTargetException {
            appendDexElements(classLoader, files, dexOptDir);
        }

        /**
         * append the dex file into the given class loader
         */
        public static void appendDexElements(ClassLoader classLoader, List<? extends File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException {
            // pathList is the loader's internal path holder, whose dexElements array the loader
            // searches.
            Object pathList = ReflectUtils.getField(classLoader, "pathList").get(classLoader);

            // Copied into an ArrayList because the reflective lookup names an ArrayList parameter.
            // The copy also makes the cast on the next line hold for any List input.
            List<File> list = new ArrayList<>(files);
            Object[] pathDexElements = invokeMakeDexElements(pathList, (ArrayList<File>) list, optimizedDirectory);
            appendElementsField(pathList, "dexElements", pathDexElements);
        }

        public static Object[] invokeMakeDexElements(Object pathList, ArrayList<File> files, File optimizedDirectory) throws IllegalAccessException, InvocationTargetException {
            Class cls = pathList.getClass();
            // Looked up by name with the exact parameter types ArrayList and File.
            Method makeDexElements = ReflectUtils.getMethod(cls, "makeDexElements", ArrayList.class, File.class);
            return (Object[]) makeDexElements.invoke(pathList, files, optimizedDirectory);
        }
    }

    public static final class ApiLevel19Injector {


        public static void injectDexFiles(ClassLoader classLoader, List files, File dexOptDir) throws IllegalAccessException, InvocationTargetException {
            appendDexElements(classLoader, files, dexOptDir);
        }

        /**
         * append the dex file into the given class loader
         */
        public static void appendDexElements(ClassLoader classLoader, List<? extends File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException {
            Object pathList = ReflectUtils.getField(classLoader, "pathList").get(classLoader);

            List<File> list = new ArrayList<>(files);
            // Passed to makeDexElements, which adds the IOExceptions it collects while building
            // elements.
            ArrayList suppressedExceptions = new ArrayList();
            Object[] pathDexElements = invokeMakeDexElements(pathList, (ArrayList<File>) list, optimizedDirectory, suppressedExceptions);
            appendElementsField(pathList, "dexElements", pathDexElements);
            // The suppressed-exceptions field is only read and written when something was
            // collected.
            if (suppressedExceptions.size() > 0) {
                Iterator iterator = suppressedExceptions.iterator();

                while (iterator.hasNext()) {
                    IOException ioe = (IOException) iterator.next();
                    Log.w(DexInjector.getTag(), "Exception in makeDexElement", ioe);
                }

                Field suppressedField = ReflectUtils.getField(pathList, "dexElementsSuppressedExceptions");
                IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedField.get(pathList);
                IOException[] combined;
                // With no earlier exceptions stored, the new ones become the whole array.
                if (dexElementsSuppressedExceptions == null) {
                    combined = (IOException[]) suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    // Example: 2 new exceptions and 1 stored one give a length-3 array, with the
                    // new ones at indexes 0 and 1 and the stored one at 2.
                    combined = new IOException[suppressedExceptions.size() + dexElementsSuppressedExceptions.length];
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(dexElementsSuppressedExceptions, 0, combined, suppressedExceptions.size(), dexElementsSuppressedExceptions.length);
                }

                suppressedField.set(pathList, combined);
            }
        }

        public static Object[] invokeMakeDexElements(Object pathList, ArrayList<File> files, File optimizedDirectory,
                                              ArrayList<IOException> suppressedExceptions) throws IllegalAccessException, InvocationTargetException {

            Class cls = pathList.getClass();
            // Three-argument form whose last ArrayList receives the suppressed exceptions.
            Method makeDexElements = ReflectUtils.getMethod(cls, "makeDexElements", ArrayList.class, File.class, ArrayList.class);

            return (Object[]) makeDexElements.invoke(pathList, files, optimizedDirectory, suppressedExceptions);
        }


    }

    public static final class ApiLevel23Injector {

        public static void injectDexFiles(ClassLoader classLoader, List files, File optimizedDirectory) throws IllegalAccessException, InvocationTargetException {
            appendDexElements(classLoader, files, optimizedDirectory);
        }

        /**
         * append the dex file into the given class loader
         */
        public static void appendDexElements(ClassLoader classLoader, List<? extends File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException {
            Object pathList = ReflectUtils.getField(classLoader, "pathList").get(classLoader);
            List<File> list = new ArrayList<>(files);
            // Same role as in ApiLevel19Injector, filled here by makePathElements.
            ArrayList suppressedExceptions = new ArrayList();
            Object[] pathDexElements = invokeMakePathElements(pathList, (ArrayList<File>) list, optimizedDirectory, suppressedExceptions);
            appendElementsField(pathList, "dexElements", pathDexElements);
            // The merge steps match ApiLevel19Injector: log each exception, then put the new ones
            // ahead of any already stored.
            if (suppressedExceptions.size() > 0) {
                Iterator iterator = suppressedExceptions.iterator();

                while (iterator.hasNext()) {
                    IOException ioe = (IOException) iterator.next();
                    Log.w(DexInjector.getTag(), "Exception in makeDexElement", ioe);
                }

                Field suppressedField = ReflectUtils.getField(pathList, "dexElementsSuppressedExceptions");
                IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedField.get(pathList);
                IOException[] combined;
                if (dexElementsSuppressedExceptions == null) {
                    combined = (IOException[]) suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    combined = new IOException[suppressedExceptions.size() + dexElementsSuppressedExceptions.length];
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(dexElementsSuppressedExceptions, 0, combined, suppressedExceptions.size(), dexElementsSuppressedExceptions.length);
                }

                suppressedField.set(pathList, combined);
            }
        }

        public static Object[] invokeMakePathElements(Object pathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions) throws IllegalAccessException, InvocationTargetException {
            Class cls = pathList.getClass();
            // The declared parameter types here are List, File, List, unlike the ArrayList
            // signatures used by the older variants.
            Method makePathElements = ReflectUtils.getMethod(cls, "makePathElements", List.class, File.class, List.class);
            return (Object[]) makePathElements.invoke(pathList, files, optimizedDirectory, suppressedExceptions);
        }
    }
}
