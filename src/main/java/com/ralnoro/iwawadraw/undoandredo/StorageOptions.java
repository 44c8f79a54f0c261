/*
 * Builds the list of mounted, writable storage roots and a label for each. determineStorageOptions
 * runs three steps in a fixed order: readVoldFile gathers candidate paths into sVold,
 * testAndCleanList drops unusable ones and moves the rest into pathList, and setProperties
 * rebuilds labelMap from pathList. The StorageManager queries go through reflection; their Method
 * objects are looked up once and kept in static fields. addStorage and removeStorage edit pathList
 * later and relabel it, so labels follow list order.
 */
package com.ralnoro.iwawadraw.undoandredo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

@SuppressLint("NewApi")
public class StorageOptions {
    /**
     * Scratch list that is filled by readVoldFile and emptied at the end of testAndCleanList, so
     * each determineStorageOptions call starts with no candidates.
     */
    private static ArrayList<String> sVold       = new ArrayList<String>();

    public static List<String>       pathList;
    public static HashMap<String, String> labelMap  = new HashMap<String, String>();
    private static Context           sContext;
    private static Method            sMethodGetPaths      = null;
    private static Method            sMethodGetVolumeState = null;
    private static StorageManager    sStorageManager;

    public static void determineStorageOptions(Context context) {

        sContext = context.getApplicationContext();

        // The manager and both reflective methods are resolved only on the first call. If a method
        // is absent, its field stays null, and the later invoke throws. That exception is caught
        // and yields null, which sends the code to its fallbacks.
        if (sStorageManager == null) {
            sStorageManager = (StorageManager) sContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                sMethodGetPaths = sStorageManager.getClass().getMethod("getVolumePaths");
                sMethodGetVolumeState = sStorageManager.getClass().getMethod("getVolumeState", String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        readVoldFile();

        testAndCleanList();

        setProperties();
    }

    /**
     * Needs pathList, which only determineStorageOptions creates; an already listed path changes
     * nothing.
     */
    public static synchronized void addStorage(String storage) {
        if (!pathList.contains(storage)) {
            pathList.add(storage);
            setProperties();
        }
    }

    public static synchronized void removeStorage(String storage) {
        if (pathList.contains(storage)) {
            pathList.remove(storage);
            setProperties();
        }
    }

    /**
     * The primary external storage directory is added first, so if it survives the checks it
     * becomes pathList[0] and gets the internal_storage label. Volume paths from StorageManager
     * come next. Only when that query returns null is vold.fstab parsed. Both branches skip paths
     * containing "usb" and paths already listed.
     */
    private static void readVoldFile() {

        sVold.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        String[] storagePaths = getStoragePaths();

        if (storagePaths != null) {
            for (String path : storagePaths) {
                if (!path.contains("usb") && !sVold.contains(path)) {
                    sVold.add(path);
                }
            }
        }else {
            try {
                Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
                while (scanner.hasNext()) {

                    String line = scanner.nextLine();
                    // A dev_mount entry has the mount point in its third field. The line is split
                    // on spaces, then on tabs if that gave fewer than three fields, and lines
                    // still short are ignored. Text from a colon on is cut, e.g. "/mnt/sdcard:x"
                    // becomes "/mnt/sdcard".
                    if (line.startsWith("dev_mount")) {
                        String[] lineElements = line.split(" ");
                        if (lineElements.length < 3) {
                            lineElements = line.split("\t");
                        }

                        if (lineElements.length >= 3) {
                            String vold = lineElements[2];
                            if (vold.contains(":")) {
                                vold = vold.substring(0, vold.indexOf(":"));
                            }

                            if (!vold.contains("usb") && !sVold.contains(vold)) {
                                sVold.add(vold);
                            }
                        }

                    }

                }

                scanner.close();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private static String[] getStoragePaths() {
        String[] paths = null;
        try {
            paths = (String[]) sMethodGetPaths.invoke(sStorageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    private static String getStorageState(String path) {
        String state = null;
        try {
            state = (String) sMethodGetVolumeState.invoke(sStorageManager, path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private static void testAndCleanList() {
        for (int i = 0; i < sVold.size(); i++) {
            String voldPath = sVold.get(i);
            // When a volume state is known, the path is kept only if that state is exactly
            // "mounted". When it is not known, the path must be an existing, writable directory.
            // remove(i--) steps the index back so the element that shifted into slot i is checked
            // next.
            String state = getStorageState(voldPath);

            if (state != null) {
                if (!state.equals("mounted")) {
                    sVold.remove(i--);
                }
            } else {
                File path = new File(voldPath);
                if (!path.exists() || !path.isDirectory() || !path.canWrite()) {
                    sVold.remove(i--);
                }
            }
        }

        pathList = new ArrayList<String>(sVold);
        sVold.clear();
    }

    /**
     * The first path gets internal_storage. With exactly two paths the second gets sd_card; with
     * three or more, the rest are numbered by index, e.g. three paths give internal_storage,
     * sd_card1, sd_card2. An empty pathList leaves labelMap empty.
     */
    private static void setProperties() {
        labelMap.clear();

        if (pathList.size() > 0) {
            labelMap.put(pathList.get(0), "internal_storage");
            if (pathList.size() > 1) {
                if (pathList.size() == 2) {
                    labelMap.put(pathList.get(1), "sd_card");
                } else {
                    for (int i = 1; i < pathList.size(); i++) {
                        labelMap.put(pathList.get(i), "sd_card" + i);
                    }
                }
            }
        }

    }

}
