/*
 * Whole-file read, write, append and copy helpers built on java.io and NIO channels. Each method
 * opens its streams inside a try and registers them with a fresh CloseableStack, whose closeAll in
 * finally closes them in reverse order even when reading or writing throws. Text methods either
 * take a charset name or use the platform default. The line readers strip terminators and rejoin
 * lines with the system line separator.
 */
package app.io.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class FileUtils {

    /**
     * Append mode keeps the existing content; the flush pushes buffered text into the channel
     * before closeAll runs.
     */
    public static void appendText(File file, String appendText, String charset) throws IOException {
        FileOutputStream out;
        BufferedWriter writer;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            out = new FileOutputStream(file, true);
            writer = closeableStack.register(new BufferedWriter(Channels.newWriter(out.getChannel(), charset)));
            writer.write(appendText);
            writer.flush();
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * Decodes with the platform default charset. Every line, the last one included, gets the
     * system separator appended. A file holding "a\nb" yields "a" + sep + "b" + sep on any
     * platform, and an empty file yields an empty string.
     */
    public static String readText(File file) throws IOException {
        BufferedReader reader;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            reader = closeableStack.register(new BufferedReader(new InputStreamReader(new FileInputStream(file))));
            StringBuilder builder = new StringBuilder();
            String lineSeparator = System.getProperty("line.separator");
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return builder.toString();
                }
                builder.append(line);
                builder.append(lineSeparator);
            }
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * Rebuilds lines the same way as readText but decodes with the named charset; an unknown name
     * makes Channels.newReader throw before any reading.
     */
    public static String readTextWithCharset(File file, String charset) throws IOException {
        BufferedReader reader;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            reader = closeableStack.register(new BufferedReader(Channels.newReader(new FileInputStream(file).getChannel(), charset)));
            StringBuilder builder = new StringBuilder();
            String lineSeparator = System.getProperty("line.separator");
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return builder.toString();
                }
                builder.append(line);
                builder.append(lineSeparator);
            }
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * Passes the file to the callback one line at a time without holding the whole text. Lines
     * arrive without terminators, and an exception from the callback ends the read but still
     * closes the file.
     */
    public static void readLines(File file, String charset, LineCallback callback) throws IOException {
        CloseableStack closeableStack = CloseableStack.create();
        try {
            BufferedReader reader = closeableStack.register(new BufferedReader(Channels.newReader(new FileInputStream(file).getChannel(), charset)));
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    callback.onLine(line);
                } else {
                    return;
                }
            }
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * Both streams are registered, so the output closes before the input. The target is created or
     * truncated, and transferTo is asked for the source size as read at the start.
     */
    public static void copyFile(File from, File to) throws IOException {
        FileInputStream inputStream;
        FileOutputStream outputStream;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            inputStream = closeableStack.register(new FileInputStream(from));
            outputStream = closeableStack.register(new FileOutputStream(to));
            FileChannel inChannel = inputStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outputStream.getChannel());
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * With closeAfter false the caller keeps ownership and both streams stay open. After each read
     * the 1024-byte buffer is flipped so the write drains exactly the bytes read, then cleared for
     * the next read; read returns -1 only at end of stream.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream, boolean closeAfter) throws IOException {
        ByteBuffer buffer;
        ReadableByteChannel readableByteChannel;
        WritableByteChannel writableByteChannel;
        CloseableStack closeableStack = closeAfter ? CloseableStack.create() : null;
        try {
            readableByteChannel = closeAfter ? closeableStack.register(Channels.newChannel(inputStream)) : Channels.newChannel(inputStream);
            writableByteChannel = closeAfter ? closeableStack.register(Channels.newChannel(outputStream)) : Channels.newChannel(outputStream);
            buffer = ByteBuffer.allocate(1024);
            while (readableByteChannel.read(buffer) != -1) {
                buffer.flip();
                writableByteChannel.write(buffer);
                buffer.clear();
            }
        } finally {
            if (closeAfter) {
                closeableStack.closeAll();
            }
        }
    }

    /**
     * FileWriter uses the platform default charset and truncates an existing file.
     */
    public static void writeText(File file, String text) throws IOException {
        FileWriter writer;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            writer = closeableStack.register(new FileWriter(file));
            writer.write(text);
            writer.flush();
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * Truncates an existing file; the charset name is resolved by Channels.newWriter.
     */
    public static void writeTextWithCharset(File file, String text, String charset) throws IOException {
        BufferedWriter writer;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            writer = closeableStack.register(new BufferedWriter(Channels.newWriter(new FileOutputStream(file).getChannel(), charset)));
            writer.write(text);
            writer.flush();
        } finally {
            closeableStack.closeAll();
        }
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        FileChannel outChannel;
        CloseableStack closeableStack = CloseableStack.create();
        try {
            FileOutputStream outputStream = closeableStack.register(new FileOutputStream(file));
            outChannel = outputStream.getChannel();
            // The bytes are copied into a heap buffer and flipped, so position 0 and limit
            // bytes.length cover the whole array. flip is called through Buffer, whose signature
            // returns Buffer on every Java version, and the result is cast back.
            outChannel.write((ByteBuffer) ((Buffer) ByteBuffer.allocate(bytes.length).put(bytes)).flip());
        } finally {
            closeableStack.closeAll();
        }
    }

    /**
     * Receives each line from readLines in file order.
     */
    public interface LineCallback {
        void onLine(String str);
    }
}
