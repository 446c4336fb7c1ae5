/*
 * Holds one sound reading: a time, a decibel value and optional video and photo paths; toString
 * shows only time and db.
 */
package com.lordavia.soundmeter.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Decibel implements Serializable {
    public long time;
    public float db;
    public String videoPath;
    public String photoPath;

    @NonNull
    @Override
    public String toString() {
        return "Decibel{" +
                "time=" + time +
                ", db=" + db +
                '}';
    }
}
