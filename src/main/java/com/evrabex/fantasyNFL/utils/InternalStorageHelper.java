package com.evrabex.fantasyNFL.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects in the app's private files with Java serialization, one file per key.
 */
public class InternalStorageHelper {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * Throws FileNotFoundException (an IOException) when nothing was stored under the key.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static void clearData(Context context, String key) {
        context.deleteFile(key);
    }
}
