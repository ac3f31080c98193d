/*
 * Loads a raw resource, such as a shader source, into one String read as UTF-8 line by line.
 */
package com.quavenia.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a text resource (the GLSL sources in res/raw) into a String.
 */
public class TextResourceReader {

    /**
     * A '\n' is appended after every line, so an empty resource gives "" and "abc" gives "abc\n".
     * An IOException becomes an unchecked RuntimeException that names the resource id.
     */
    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                String nextLine;
                while ((nextLine = reader.readLine()) != null) {
                    body.append(nextLine);
                    body.append('\n');
                }
            } finally {
                // Closing the reader also closes the resource stream, even when reading throws.
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceId, e);
        }
        return body.toString();
    }
}
