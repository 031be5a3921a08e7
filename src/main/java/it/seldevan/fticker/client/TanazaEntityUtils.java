/*
 * Reads HTTP response bodies from HttpClient entities into bytes or strings, dropping a fixed
 * marker that may end the stream. With legacy false its own loops run: the string and byte readers
 * stop as soon as the buffered data ends with the marker and cut it off, so reading ends there
 * even if the stream stays open. With legacy true the calls go straight to EntityUtils.
 * getHttpPage uses the string reader to copy a whole response into an HttpPage.
 */
package it.seldevan.fticker.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

public final class TanazaEntityUtils {

    /**
     * Compared as chars in toString, and as bytes in the platform default charset by the byte
     * readers.
     */
    static String requestSeparator = "??r6hds90das01e9123k129dwnso23??";
    static byte[] separatorBytes = requestSeparator.getBytes();
    /**
     * When true, toByteArray, getContentCharSet and both toString methods defer to EntityUtils and
     * strip nothing; toBinary and toBinaryCleaned ignore it.
     */
    static boolean legacy = false;

    private TanazaEntityUtils() {
        // Do nothing
    }

    /**
     * Reads the whole stream into a buffer sized from Content-Length, or 4096 bytes when the
     * length is unknown (-1); the buffer grows as needed and the marker is left in. A null stream
     * gives null, and the stream is closed even if a read fails.
     */
    public static byte[] toByteArray(final HttpEntity entity) throws IOException{
        byte[] result = null;
        if(!legacy) {
            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }
            final InputStream instream = entity.getContent();
            if (instream == null) {
                return null;
            }

            // Rejects lengths that cannot be cast to an int capacity, before the cast.
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(
                        "HTTP entity too large to be buffered in memory");
            }
            int i = (int) entity.getContentLength();
            if (i < 0) {
                i = 4096;
            }
            final ByteArrayBuffer buffer = new ByteArrayBuffer(i);
            try {
                final byte[] tmp = new byte[4096];
                int l;
                while((l = instream.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
            } finally {
                instream.close();
            }
            result = buffer.toByteArray();
        }
        else
        {
            result = EntityUtils.toByteArray(entity);
        }
        return result;
}

    /**
     * Uses the charset parameter of the first Content-Type element, e.g. "text/html;
     * charset=UTF-8" gives "UTF-8". Returns null when there is no header, no element or no
     * charset.
     */
    public static String getContentCharSet(HttpEntity entity) throws ParseException {
        String result = null;
        if(!legacy) {
            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }

            if (entity.getContentType() != null) {
                HeaderElement values[] = entity.getContentType().getElements();
                if (values.length > 0) {
                    NameValuePair param = values[0].getParameterByName("charset");
                    if (param != null) {
                        result = param.getValue();
                    }
                }
            }
        }
        else
        {
            result = EntityUtils.getContentCharSet(entity);
        }
        return result;
    }

    /**
     * Charset order: the Content-Type charset, then defaultCharset, then
     * HTTP.DEFAULT_CONTENT_CHARSET when both are null or defaultCharset is the literal "%s".
     */
    public static String toString(HttpEntity entity, String defaultCharset) throws IOException, ParseException {
        String result = null;
        if(!legacy) {

            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }
            final InputStream instream = entity.getContent();
            if (instream == null) {
                return null;
            }
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(
                        "HTTP entity too large to be buffered in memory");
            }
            int i = (int) entity.getContentLength();
            if (i < 0) {
                i = 0;
            }
            String charset = getContentCharSet(entity);
            if (charset == null) {
                charset = defaultCharset;
            }
            if (charset == null || charset.equals("%s")) {
                charset = HTTP.DEFAULT_CONTENT_CHARSET;
            }
            final Reader reader = new InputStreamReader(instream, charset);
            CharArrayBuffer buffer = new CharArrayBuffer(i);
            try {
                final char[] tmp = new char[1024];
                int l;
                // After each chunk, only the tail of the buffer is checked. If it ends with the
                // marker, the marker is cut off and reading stops, so "abc" followed by the marker
                // becomes "abc". A marker in the middle followed by more data stays and reading
                // continues.
                while ((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                    if (buffer.length() >= requestSeparator.length() && buffer.substring(buffer.length() - requestSeparator.length(), buffer.length()).equals(requestSeparator)) {
                        CharArrayBuffer newbuffer = new CharArrayBuffer(i);
                        newbuffer.append(buffer.substring(0, buffer.length() - requestSeparator.length()));
                        buffer = newbuffer;
                        break;
                    }
                }
            } catch (Throwable t) {
                if (buffer.length() >= requestSeparator.length() && buffer.substring(buffer.length() - requestSeparator.length(), buffer.length()).equals(requestSeparator)) {
                    CharArrayBuffer newbuffer = new CharArrayBuffer(i);
                    newbuffer.append(buffer.substring(0, buffer.length() - requestSeparator.length()));
                    buffer = newbuffer;
                }
            } finally {
                instream.close();
                reader.close();
            }
            result = buffer.toString();
        }
        else
        {
            result = EntityUtils.toString(entity,defaultCharset);
        }
        return result;
    }

    /**
     * Reads to end of stream and then drops the last separatorBytes.length bytes without checking
     * that they match the marker. If the body is shorter than the marker, the allocation throws,
     * the catch swallows it and null is returned.
     */
    public static byte[] toBinaryCleaned(HttpEntity entity) throws IOException, ParseException {
        byte[] result = null;
        byte[] buffer = new byte[1024];
        byte[] newbuffer = null;
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        final InputStream instream = entity.getContent();
        if (instream == null) {
            return null;
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "HTTP entity too large to be buffered in memory");
        }
        String charset = getContentCharSet(entity);
        int length = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            while((length = instream.read(buffer)) > 0)
            {
                bout.write(buffer,0,length);
            }
            byte[] allBytes = bout.toByteArray();
            newbuffer = new byte[allBytes.length - separatorBytes.length];
            System.arraycopy(allBytes,0,newbuffer,0,newbuffer.length);
        } catch (Throwable t) {
        } finally {
            instream.close();
        }
        result = newbuffer;
        return result;
    }

    /**
     * Byte version of toString: reads 1024-byte chunks and stops as soon as the buffer ends with
     * the marker bytes, cutting them off. Unlike toBinaryCleaned, bytes are removed only when the
     * marker is actually there. On a read error, what arrived is kept.
     */
    public static byte[] toBinary(HttpEntity entity) throws IOException, ParseException {
        byte[] result = null;
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        final InputStream instream = entity.getContent();
        if (instream == null) {
            return null;
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "HTTP entity too large to be buffered in memory");
        }
        int i = (int) entity.getContentLength();
        if (i < 0) {
            i = 0;
        }
        String charset = getContentCharSet(entity);
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(i);
        try {
            final byte[] tmp = new byte[1024];
            int l;
            while((l = instream.read(tmp)) != -1) {
                byteArrayBuffer.append(tmp, 0, l);
                if(containsSeparator(byteArrayBuffer)){
                    byteArrayBuffer = deleteSeparator(byteArrayBuffer);
                    break;
                }
            }
        } catch (Throwable t) {
            if(containsSeparator(byteArrayBuffer))
                byteArrayBuffer = deleteSeparator(byteArrayBuffer);
        } finally {
            instream.close();
        }
        result = byteArrayBuffer.toByteArray();
        return result;
    }

    /**
     * Copies all but the trailing marker-length bytes into a new buffer. Callers call it only
     * after containsSeparator is true, so the length is never negative.
     */
    public static ByteArrayBuffer deleteSeparator(ByteArrayBuffer byteArrayBuffer) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(byteArrayBuffer.length() - separatorBytes.length);
        buffer.append(byteArrayBuffer.buffer(),0,byteArrayBuffer.length() - separatorBytes.length);
        return buffer;
    }

    /**
     * Compares from the last filled byte backwards and returns false at the first mismatch.
     * Indexes from length() because buffer() may be longer than the data. Buffers shorter than the
     * marker give false.
     */
    public static boolean containsSeparator(ByteArrayBuffer byteArrayBuffer) {
        boolean result = false;
        byte[] buffer = byteArrayBuffer.buffer();
        if (byteArrayBuffer.length() >= separatorBytes.length){
            for(int j = 0; j < separatorBytes.length;j++){
                if(buffer[byteArrayBuffer.length() - 1 - j] != separatorBytes[separatorBytes.length - 1 - j]){
                    return result;
                }
            }
            result = true;

        }
        return result;
    }

    public static String toString(final HttpEntity entity)
            throws IOException, ParseException{
        // With no default charset, the charset falls from Content-Type straight to the library
        // default.
        return !legacy ? TanazaEntityUtils.toString(entity, null) : EntityUtils.toString(entity);
    }

    /**
     * Ausilio per il parsing. Fornisce i dati tipici della pagine http--header & body
     */
    public static HttpPage getHttpPage(HttpResponse response){
        // Copies every header in order, the status code and the body. If reading the body throws
        // IOException or ParseException, the page is still returned with headers and code but
        // empty content.
        HttpPage page = null;
        String bodyStr = "";
        int responseCode = 0;
        try {
            page = new HttpPage();
            for (int i = 0; i < response.getAllHeaders().length; i++) {
                page.addHeader(response.getAllHeaders()[i].getName(),
                        response.getAllHeaders()[i].getValue());
            }
            responseCode = response.getStatusLine().getStatusCode();
            page.setResponseCode(responseCode);

            if (response.getEntity() == null) {
                // A reply without a body, such as 204 No Content, has empty content.
                bodyStr = "";
            } else if (!legacy) {
                // This reader stops at the marker and strips it from the body.
                bodyStr = TanazaEntityUtils.toString(response.getEntity());
            } else {
                bodyStr = EntityUtils.toString(response.getEntity());
            }
            page.setContent(bodyStr);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return page;
    }
    /**
     * Returns index of first non-whitespace character of the <i>string</i>.
     */
    public static int skipWhitespace(final String string) {
        // Returns string.length() for an empty or all-whitespace string, e.g. "  ab" gives 2 and
        // "" gives 0; a null string throws.
        int pos = 0;
        final int indexTo = string.length();
        while (pos < indexTo && HTTP.isWhitespace(string.charAt(pos))) {
            pos++;
        }
        return pos;
    }
}
