/*
 * Small replacement for the JCE (TAF) serialization library, which can't be had here: the
 * members the SDK calls, with the JCE wire encoding. A field is a head, the tag and the type in
 * one byte (tags from 15 on take a second byte), then its value: whole numbers in the smallest
 * width that holds them, zero as a type of its own; a list as its length and its elements; a
 * struct between begin and end marks.
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

public class JceOutputStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void writeHead(byte type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    public void write(int n, int tag) {
        if (n == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            writeHead(JceStruct.BYTE, tag);
            out.write(n);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeHead(JceStruct.SHORT, tag);
            out.write(n >> 8);
            out.write(n);
        } else {
            writeHead(JceStruct.INT, tag);
            for (int shift = 24; shift >= 0; shift -= 8) {
                out.write(n >> shift);
            }
        }
    }

    /** A list of structs. */
    public void write(Collection<?> list, int tag) {
        // Every element must be a JceStruct here, unlike the JCE library, which writes lists of
        // any element type.
        writeHead(JceStruct.LIST, tag);
        write(list.size(), 0);
        for (Object element : list) {
            writeHead(JceStruct.STRUCT_BEGIN, 0);
            ((JceStruct) element).writeTo(this);
            writeHead(JceStruct.STRUCT_END, 0);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
