/*
 * Small replacement for the JCE (TAF) serialization library, which can't be had here: the
 * members the SDK calls, with the JCE wire encoding. A field is a head, the tag and the type in
 * one byte (tags from 15 on take a second byte), then its value: whole numbers in the smallest
 * width that holds them, zero as a type of its own; a list as its length and its elements; a
 * struct between begin and end marks.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class JceInputStream {

    private final ByteBuffer buffer;
    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    private void readHead() {
        int b = buffer.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buffer.get() & 0xFF;
        }
    }

    /** Moves past the head of the field with this tag; false, and nothing read, when it is absent. */
    private boolean skipToTag(int tag) {
        while (buffer.hasRemaining()) {
            int start = buffer.position();
            readHead();
            if (headType == JceStruct.STRUCT_END || headTag > tag) {
                buffer.position(start);
                return false;
            }
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.BYTE: buffer.position(buffer.position() + 1); break;
            case JceStruct.SHORT: buffer.position(buffer.position() + 2); break;
            case JceStruct.INT: case JceStruct.FLOAT: buffer.position(buffer.position() + 4); break;
            case JceStruct.LONG: case JceStruct.DOUBLE: buffer.position(buffer.position() + 8); break;
            // The length is read before the position it is added to is taken.
            case JceStruct.STRING1: buffer.position((buffer.get() & 0xFF) + buffer.position()); break;
            case JceStruct.STRING4: buffer.position(buffer.getInt() + buffer.position()); break;
            case JceStruct.MAP: case JceStruct.LIST: {
                int count = read(0, 0, true) * (type == JceStruct.MAP ? 2 : 1);
                for (int i = 0; i < count; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceStruct.SIMPLE_LIST:
                readHead();
                buffer.position(read(0, 0, true) + buffer.position());
                break;
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END: case JceStruct.ZERO_TAG: break;
            default: throw new RuntimeException("unknown jce type " + type);
        }
    }

    private void skipToStructEnd() {
        int type;
        do {
            readHead();
            type = headType; // a nested struct's skip leaves headType at its own end mark
            skipField(type);
        } while (type != JceStruct.STRUCT_END);
    }

    public int read(int n, int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw new RuntimeException("required field " + tag + " is absent");
            }
            return n;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return buffer.get();
            case JceStruct.SHORT: return buffer.getShort();
            case JceStruct.INT: return buffer.getInt();
            default: throw new RuntimeException("type " + headType + " is not an int, tag " + tag);
        }
    }

    /** Reads a list of structs, or one struct, of the template's kind; null when an optional one is absent. */
    public Object read(Object template, int tag, boolean required) {
        // Only lists and structs are read here, unlike the JCE library, whose read(Object) also
        // takes numbers, strings, maps and arrays.
        if (!skipToTag(tag)) {
            if (required) {
                throw new RuntimeException("required field " + tag + " is absent");
            }
            return null;
        }
        try {
            if (headType == JceStruct.LIST && template instanceof List) {
                int size = read(0, 0, true);
                List<Object> list = new ArrayList<Object>(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(((List<?>) template).get(0), 0, true));
                }
                return list;
            }
            if (headType == JceStruct.STRUCT_BEGIN && template instanceof JceStruct) {
                JceStruct struct = (JceStruct) template.getClass().newInstance();
                struct.readFrom(this);
                skipToStructEnd();
                return struct;
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new RuntimeException("type " + headType + " does not match the template, tag " + tag);
    }
}
