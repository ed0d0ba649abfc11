/*
 * Small replacement for the JCE (TAF) serialization library, which can't be had here: the
 * members the SDK calls, with the JCE wire encoding. A field is a head, the tag and the type in
 * one byte (tags from 15 on take a second byte), then its value: whole numbers in the smallest
 * width that holds them, zero as a type of its own; a list as its length and its elements; a
 * struct between begin and end marks.
 */
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
    public static final byte BYTE = 0;
    public static final byte SHORT = 1;
    public static final byte INT = 2;
    public static final byte LONG = 3;
    public static final byte FLOAT = 4;
    public static final byte DOUBLE = 5;
    public static final byte STRING1 = 6;
    public static final byte STRING4 = 7;
    public static final byte MAP = 8;
    public static final byte LIST = 9;
    public static final byte STRUCT_BEGIN = 10;
    public static final byte STRUCT_END = 11;
    public static final byte ZERO_TAG = 12;
    public static final byte SIMPLE_LIST = 13;

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);
}
