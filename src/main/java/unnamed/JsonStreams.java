/*
 * Connects Gson's streaming reader and writer with JsonElement trees. parse reads one element and
 * turns low-level failures into Gson's parse exceptions, write serializes a tree, and toWriter
 * adapts any Appendable so JsonWriter can write to it.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class JsonStreams {

    public static JsonElement parse(JsonReader reader) throws JsonParseException {
        boolean isEmpty = true;
        try {
            reader.peek();
            // Cleared only after peek succeeds, so an EOFException raised by peek means the input
            // had no token at all, while one raised later means the document ended mid-value.
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            // An empty document yields JsonNull instead of an error.
            if (isEmpty) {
                return JsonNull.INSTANCE;
            }
            throw new JsonSyntaxException(e);
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            // Other read failures become JsonIOException; a number that cannot be parsed becomes a
            // syntax error.
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void write(JsonElement element, JsonWriter writer) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, element);
    }

    public static Writer toWriter(Appendable appendable) {
        // A Writer is returned unchanged; only other Appendables get wrapped.
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    private static final class AppendableWriter extends Writer {
        private final Appendable target;
        /**
         * One instance is reused for every array write by swapping in the caller's array.
         */
        private final CharArraySequence charSequence = new CharArraySequence();

        AppendableWriter(Appendable target) {
            this.target = target;
        }

        @Override
        public void write(char[] chars, int offset, int length) throws IOException {
            charSequence.chars = chars;
            // append takes start and end, so the end is offset + length. For example, offset 2 and
            // length 3 appends characters 2 to 4.
            target.append(charSequence, offset, offset + length);
        }

        @Override
        public void write(int i) throws IOException {
            target.append((char) i);
        }

        /**
         * The target Appendable is never flushed or closed through this writer.
         */
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }

        /**
         * A mutable char sequence.
         */
        static class CharArraySequence implements CharSequence {
            char[] chars;

            @Override
            public int length() {
                // Reports the whole array length, not the range being written; write passes that
                // range to append separately.
                return chars.length;
            }

            @Override
            public char charAt(int i) {
                return chars[i];
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Turns the end index into a count. For example, start 2 and end 5 gives a
                // three-character string.
                return new String(chars, start, end - start);
            }
        }
    }
}
