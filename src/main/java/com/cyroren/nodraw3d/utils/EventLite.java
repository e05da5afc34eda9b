/*
 * Persists selected primitive fields of one target object to a small binary file and restores
 * them, using reflection over the given class's fields that carry EventLitePolicy. save and load
 * both call collectFields, which sorts those fields by priority; that sorted order is the only
 * link between a byte offset and a field, since no names or types are stored. Changing a priority,
 * a type or the set of annotated fields therefore shifts how existing files are read.
 */
package com.cyroren.nodraw3d.utils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.solvino.common.base.ByteUtils;
import utils.CloseUtils;
import files.FileUtils;

/**
 * 轻量级 事件持久化类
 *
 * 存储格式: LOG-LITE + 4Byte Version(int) + data[]
 *
 * Version 1
 *
 */
public class EventLite<T> {
    /**
     * Eight ASCII bytes at offset 0; with the four-byte version after them, a file load accepts is
     * at least 12 bytes long.
     */
    private static final byte[] HEADER = new byte[]{'L','O','G','-','L','I','T','E'};
    private final File file;
    /**
     * Only fields declared directly on this class are scanned, since collectFields uses
     * getDeclaredFields, so annotated superclass fields are ignored.
     */
    private final Class<T> type;
    private final T target;

    public EventLite(File file, Class<T> type, T target) {
        this.file = file;
        this.type = type;
        this.target = target;
    }

    /**
     * Reads data[0] to data[7] with no length check, so the array must hold at least eight bytes;
     * load passes its 12-byte buffer.
     */
    private boolean hasHeader(byte[] data) {
        for(int i=0;i<HEADER.length; i++) {
            if(data[i] != HEADER[i])
                return false;
        }
        return true;
    }

    /**
     * Pairs a field with its annotation values and orders by priority alone; ties compare as 0,
     * and since Collections.sort is stable, tied fields keep the order getDeclaredFields returned.
     */
    public final class FieldPolicy implements Comparable<FieldPolicy> {
        int priority;
        EventLitePolicy.Types type;
        Field field;

        FieldPolicy(int priority, EventLitePolicy.Types type, Field field) {
            this.priority = priority;
            this.type = type;
            this.field = field;
        }

        @Override
        public int compareTo(@NonNull FieldPolicy o) {
            if(o.priority == priority)
                return 0;
            // Ascending order: with priority 1 and o.priority 3 this returns -1, so priority 1 is
            // written and read before 3.
            return o.priority > priority ? -1 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof EventLite.FieldPolicy) {
                return ((FieldPolicy)o).priority == priority;
            }
            return false;
        }
    }

    /**
     * Consumes the bytes after the 12-byte prefix in the same sorted order save wrote them: 4
     * bytes for INT and FLOAT, 8 for LONG and DOUBLE, 2 for SHORT, 1 for BOOL. On a short read it
     * stops, so earlier fields hold file values and the rest keep what target already had.
     */
    private void readFields(InputStream inputStream) throws IOException, IllegalAccessException {
        List<FieldPolicy> fieldPolicies = collectFields();

        if(fieldPolicies.size() < 1){
            return;
        }

        for (FieldPolicy fp : fieldPolicies) {
            switch (fp.type) {
                case INT: {
                    byte[] intBytes = new byte[4];
                    if(inputStream.read(intBytes) < intBytes.length) {
                        return;
                    }
                    fp.field.setInt(target, ByteUtils.toInt(intBytes));
                    break;
                }
                case LONG: {
                    byte[] longBytes = new byte[8];
                    if(inputStream.read(longBytes) < longBytes.length) {
                        return;
                    }
                    fp.field.setLong(target, ByteUtils.toLong(longBytes));
                    break;
                }
                case BOOL: {
                    byte[] longBytes = new byte[1];
                    if(inputStream.read(longBytes) < longBytes.length) {
                        return;
                    }
                    fp.field.setBoolean(target, ByteUtils.toBool(longBytes[0]));
                    break;
                }
                case SHORT: {
                    byte[] shortBytes = new byte[2];
                    if(inputStream.read(shortBytes) < shortBytes.length) {
                        return;
                    }
                    fp.field.setShort(target, ByteUtils.toShort(shortBytes));
                    break;
                }
                case FLOAT: {
                    byte[] floatBytes = new byte[4];
                    if(inputStream.read(floatBytes) < floatBytes.length) {
                        return;
                    }
                    fp.field.setFloat(target, ByteUtils.toFloat(floatBytes));
                    break;
                }
                case DOUBLE: {
                    byte[] doubleBytes = new byte[8];
                    if(inputStream.read(doubleBytes) < doubleBytes.length) {
                        return;
                    }
                    fp.field.setDouble(target, ByteUtils.toDouble(doubleBytes));
                    break;
                }
                default: break;
            }
        }
    }

    private List<FieldPolicy> collectFields() {
        Field[] fields = type.getDeclaredFields();
        List<FieldPolicy> fieldPolicies = new ArrayList<>();
        for (Field f : fields) {
            if (f.isAnnotationPresent(EventLitePolicy.class)) {
                EventLitePolicy policy = f.getAnnotation(EventLitePolicy.class);
                FieldPolicy fieldItem = new FieldPolicy(policy.value(), policy.type(), f);
                f.setAccessible(true);
                fieldPolicies.add(fieldItem);
            }
        }
        if (fieldPolicies.size() > 0)
            Collections.sort(fieldPolicies);
        return fieldPolicies;
    }

    /**
     * Writes header, version 1 and every value to the path plus .bak, then deletes the real file
     * and renames the temp file over it, so an exception while writing leaves the previous file in
     * place. One INT and one DOUBLE field give 8 + 4 + 4 + 8 = 24 bytes.
     */
    public void save() {
        File tmpFile = new File(file.getAbsolutePath() + ".bak");
        FileOutputStream outputStream = null;
        try {
            if(tmpFile.exists()) {
                tmpFile.delete();
            }

            outputStream = new FileOutputStream(tmpFile);
            outputStream.write(HEADER);
            outputStream.write(ByteUtils.fromInt(1));

            List<FieldPolicy> fieldPolicies = collectFields();

            if(fieldPolicies.size() < 1){
                tmpFile.delete();
                return;
            }

            for (FieldPolicy fp : fieldPolicies) {
                switch (fp.type) {
                    case INT: {
                        outputStream.write(ByteUtils.fromInt(fp.field.getInt(target)));
                        break;
                    }
                    case LONG: {
                        outputStream.write(ByteUtils.fromLong(fp.field.getLong(target)));
                        break;
                    }
                    case BOOL: {
                        boolean value = fp.field.getBoolean(target);
                        ByteUtils.fromBool(value);
                        // Writes one byte, 1 for true and 0 for false, matching the single byte
                        // readFields reads for BOOL.
                        outputStream.write(value ? 1 : 0);
                        break;
                    }
                    case SHORT: {
                        outputStream.write(ByteUtils.fromShort(fp.field.getShort(target)));
                        break;
                    }
                    case FLOAT: {
                        outputStream.write(ByteUtils.fromFloat(fp.field.getFloat(target)));
                        break;
                    }
                    case DOUBLE: {
                        outputStream.write(ByteUtils.fromDouble(fp.field.getDouble(target)));
                        break;
                    }
                    default: break;
                }
            }

            outputStream.flush();
            // Closing before the rename ensures every byte is written out first; the finally block
            // closes the stream again.
            CloseUtils.close(outputStream);

            // The old file is deleted before the rename, so between these two steps no file exists
            // at the target path.
            if(file.exists()) {
                file.delete();
            }
            FileUtils.rename(tmpFile, file);
        }catch (IOException | NullPointerException | IllegalAccessException e) {
            tmpFile.delete();
            e.printStackTrace();
        }finally {
            CloseUtils.close(outputStream);
        }
    }

    /**
     * Leaves target unchanged when the file is missing. A file shorter than 12 bytes, with a wrong
     * header or a version other than 1, is deleted, as is the file on IOException or
     * NullPointerException; an IllegalAccessException only prints a trace and keeps the file.
     */
    public void load() {
        FileInputStream inputStream = null;
        try {
            if(!file.exists()) {
                return;
            }

            if(file.length() < HEADER.length + 4) {
                file.delete();
                return;
            }

            inputStream = new FileInputStream(file);
            byte[] fileHeader = new byte[HEADER.length + 4];
            inputStream.read(fileHeader);

            if(!hasHeader(fileHeader)) {
                file.delete();
                return;
            }

            int version = ByteUtils.toIntAt(fileHeader, HEADER.length);
            if(version != 1) {
                file.delete();
                return;
            }

            readFields(inputStream);
        }catch (IOException | NullPointerException e) {
            file.delete();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }finally {
            CloseUtils.close(inputStream);
        }
    }

    /**
     * Runtime retention is required because collectFields reads the annotation by reflection;
     * value is the priority that sets a field's position in the file, and type picks its byte
     * width, INT if omitted.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EventLitePolicy {
        enum Types {
            INT,
            LONG,
            BOOL,
            SHORT,
            FLOAT,
            DOUBLE
        }

        Types type() default Types.INT;
        int value();
    }
}
