/*
 * Sends HTTP requests and reads their responses over the Java ME Generic Connection Framework, in
 * one of two ways. Clients from create open an HttpConnection at once and let it format the
 * request. Clients from createRaw open a plain stream connection when a send method runs, write
 * the request line and headers as bytes, and in execute parse the status and headers themselves.
 * Both ways share lazily opened input and output streams and running byte counters, which close
 * reports to one of three counter groups. A raw caller sends the request, writes any body, calls
 * execute, then reads the body with readResponseBody, readChunked or readFixedBody.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpClient {
   /**
    * Status parsed from the raw status line by execute; it stays 0 for clients that go through an
    * HttpConnection.
    */
   private int responseCode;
   private Connection connection;
   private InputStream inputStream;
   private OutputStream outputStream;
   /**
    * Owner of the traffic counts when mode is 0; it is set only by the HttpConnection constructor,
    * so raw clients leave it null.
    */
   private MemberInfo context;
   // selects which traffic counters close() reports to
   private int mode;
   // 0 when the connection is an HttpConnection, otherwise requests are written by hand
   private int streamMode;
   /**
    * Running totals that close reports. Raw writes and reads count exact bytes, while the
    * HttpConnection path adds estimates in execute and setHeader.
    */
   private int bytesSent;
   private int bytesReceived;
   private String url;
   /**
    * Cached raw header block, filled once by readHeaderBlock and cleared by setUrl so a new
    * address reads fresh headers.
    */
   private ByteBuffer headerBytes;
   /**
    * Lowercased header names mapped to trimmed values, built by parseHeaders during a raw execute
    * and null before that.
    */
   public Hashtable headers;
   private boolean rawConnection = false;

   public HttpClient() {
   }

   public static final void saveOwnNames() {
      StreamSession.showWaitScreen(208, 408);
      startSaveTask();
   }

   /**
    * Returns 4 once CommandDispatcher.namesSaved is set, otherwise 0, and shows error text 930
    * while the failure flag is set.
    */
   public static final int checkNamesSaved() {
      if (CommandDispatcher.namesSaved) {
         return 4;
      } else {
         if (CommandDispatcher.namesFailed) {
            CommandDispatcher.showErrorText(GlobalState.getText(930));
         }

         return 0;
      }
   }

   private static void startSaveTask() {
      new Command2(43);
   }

   private static String normalizeUrl(String address) {
      // Each later match overwrites suffixId, so when several substrings occur the last check that
      // matches picks the suffix. With no match, null goes to TextUtils.nullToEmpty and no table
      // text is appended.
      int suffixId = -1;
      if (-1 != address.indexOf(GlobalState.getText(1182384))) {
         suffixId = 592569;
      }

      if (-1 != address.indexOf(GlobalState.getText(1051348))) {
         suffixId = 461533;
      }

      if (-1 != address.indexOf(GlobalState.getText(1051296))) {
         suffixId = 461481;
      }

      return StringUtil.intern(
         (new StringBuffer())
            .append(address)
            .append(TextUtils.nullToEmpty(suffixId == -1 ? null : GlobalState.getText(suffixId)))
            .toString()
      );
   }

   public final void setUrl(String address) {
      // When the address starts with text 459300, its first 7 characters are dropped before
      // normalizing.
      this.url = this.normalizeUrl(
         address.startsWith(GlobalState.getText(459300)) ? StringUtil.substringFrom(address, 7) : address
      );
      // Mode 1 makes close report to the mail counters.
      this.mode = 1;
      this.headerBytes = null;
   }

   public final void close() {
      // Mode 0 with a null context falls through to the other counters, since the mode 1 branch
      // does not match.
      if (this.context != null && this.mode == 0) {
         UiActions.countReceived(this.context, this.bytesReceived);
         UiActions.countSent(this.context, this.bytesSent);
      } else if (this.mode == 1) {
         UiActions.countMailReceived(this.bytesReceived);
         UiActions.countMailSent(this.bytesSent);
      } else {
         UiActions.countOtherReceived(this.bytesReceived);
         UiActions.countOtherSent(this.bytesSent);
      }

      // Each stream and the connection are closed in their own try block, so one failure does not
      // stop the later closes. No exception escapes from these steps.
      try {
         if (this.inputStream != null) {
            this.inputStream.close();
         }
      } catch (Throwable ignored) {
      }

      try {
         if (this.outputStream != null) {
            this.outputStream.close();
         }
      } catch (Throwable ignored) {
      }

      try {
         this.connection.close();
      } catch (Throwable ignored) {
      }
   }

   public static HttpClient openFollowingRedirects(Object target, MemberInfo context, int mode) {
      HttpClient client = null;

      try {
         // Every address tried is recorded, so a redirect back to an earlier address, or a chain
         // that reaches 10 entries, stops the loop and returns the redirect response itself.
         Vector visited = StreamSession.borrowVector();

         while(true) {
            visited.addElement(target);
            client = create(target, context, mode);
            if (isRedirect(client.execute())) {
               target = client.getLocation();
               // When the limit or a repeat stops the chain, control falls through and the client
               // still holding the 301 or 302 response is returned to the caller.
               if (TextUtils.sizeOrZero(visited) < 10 && !visited.contains(target)) {
                  try {
                     // The redirected client is closed before the next one is created, so its byte
                     // counts are reported and its streams released.
                     client.close();
                  } catch (Throwable ignored) {
                  }

                  client = null;
                  continue;
               }
            }

            StreamSession.returnVector(visited);
            return client;
         }
      } catch (Throwable failure) {
         // If create itself failed, client can still be null; the resulting exception is swallowed
         // and the original failure is rethrown.
         try {
            client.close();
         } catch (Throwable ignored) {
         }

         throw failure;
      }
   }

   public static HttpClient create(Object target, MemberInfo context, int mode) {
      MainController.onStop();
      // The target must be a String. The cast fails for any other object.
      return new HttpClient((String)target, context, mode);
   }

   public static HttpClient createRaw(String address, int mode) {
      return new HttpClient(address, mode);
   }

   private HttpClient(String address, int mode) {
      MainController.onShow();
      // streamMode 1 routes setHeader and execute through hand-written bytes. No connection is
      // opened here; a send method opens it.
      this.streamMode = 1;
      this.rawConnection = true;
      this.mode = mode;
      this.url = this.normalizeUrl(
         address.startsWith(GlobalState.getText(459300)) ? StringUtil.substringFrom(address, 7) : address
      );
   }

   private HttpClient(String url, MemberInfo context, int mode) {
      MainController.onShow();
      try {
         // The connection opens at once, and streamMode stays 0, so requests go through the
         // HttpConnection API.
         this.connection = Connector.open(url, Connector.READ_WRITE);
      } catch (IOException failure) {
         throw sneakyThrow(failure);
      }
      this.context = context;
      this.mode = mode;
      this.url = url;
   }

   public final String getHeaderValue(int index) {
      try {
         // Requires the HttpConnection path; on a raw client the cast fails.
         return ((HttpConnection)this.connection).getHeaderField(index);
      } catch (IOException failure) {
         throw sneakyThrow(failure);
      }
   }

   public final String getHeaderKey(int index) {
      try {
         return ((HttpConnection)this.connection).getHeaderFieldKey(index);
      } catch (IOException failure) {
         throw sneakyThrow(failure);
      }
   }

   private static boolean isRedirect(int status) {
      return status == HttpConnection.HTTP_MOVED_TEMP || status == HttpConnection.HTTP_MOVED_PERM;
   }

   public final int execute() {
      try {
         if (this.streamMode == 0) {
            // getResponseCode sends the request and reads the status. The counters get fixed
            // estimates, url length plus 127 sent and 255 received, because the real header bytes
            // are not visible here.
            int status = ((HttpConnection)this.connection).getResponseCode();
            this.bytesSent += this.url.length() + 127;
            this.bytesReceived += 255;
            return status;
         } else {
            // Flushing pushes the buffered request out before the response is read.
            this.getOutputStream().flush();
            ByteBuffer headerBlock = this.readHeaderBlock();
            this.parseHeaders(headerBlock);
            // The status is the three characters at offset 9 of the status line. For "HTTP/1.1 200
            // OK" that is "200", giving 200.
            this.responseCode = Integer.parseInt(new String(headerBlock.data, 9, 3));
            return this.responseCode;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final void setMethod(String method) {
      MainController.onShow();
      try {
         ((HttpConnection)this.connection).setRequestMethod(method);
      } catch (IOException failure) {
         throw sneakyThrow(failure);
      }
   }

   public final HttpClient setHeader(String name, String value) {
      MainController.onShow();
      // Called twice in a row, as the code stands.
      MainController.onShow();
      if (this.streamMode == 0) {
         try {
            ((HttpConnection)this.connection).setRequestProperty(name, value);
         } catch (IOException failure) {
            throw sneakyThrow(failure);
         }
      } else {
         // In raw mode the header is written straight to the output stream, so it must come after
         // the request line and before endHeaders.
         this.writeBuffer(
            (new ByteBuffer())
               .writeStringRaw(name)
               .writeQuad(8250)
               .writeStringRaw(value)
               .writeQuad(2573)
         );
      }

      // Raw mode adds 0 here because writeBuffer already counted the bytes in write. The
      // HttpConnection path estimates name plus value plus 4. For example, "Host" and "a.b" add
      // 11.
      this.bytesSent = this.bytesSent + (this.streamMode == 0 ? name.length() + value.length() + 4 : 0);
      return this;
   }

   public final HttpClient write(byte[] data, int length) {
      try {
         // A length of 0 or less writes nothing and leaves the counter unchanged.
         if (length > 0) {
            this.getOutputStream().write(data, 0, length);
            this.bytesSent += length;
         }

         return this;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final int read(byte[] buffer) throws IOException {
      int count;
      // Only positive counts are added, so an end-of-stream -1 returns without touching
      // bytesReceived.
      if ((count = this.getInputStream().read(buffer)) > 0) {
         this.bytesReceived += count;
      }

      return count;
   }

   private int readRange(byte[] buffer, int offset, int length) throws IOException {
      int count;
      if ((count = this.getInputStream().read(buffer, offset, length)) > 0) {
         this.bytesReceived += count;
      }

      return count;
   }

   private InputStream getInputStream() throws IOException {
      // The stream is opened on first use and reused after that, so every read shares one stream
      // position.
      if (this.inputStream != null) {
         return this.inputStream;
      } else {
         this.inputStream = ((InputConnection)this.connection).openInputStream();
         return this.inputStream;
      }
   }

   private OutputStream getOutputStream() throws IOException {
      if (this.outputStream != null) {
         return this.outputStream;
      } else {
         // The output stream is opened lazily in the same way, and close shuts whichever streams
         // were opened.
         this.outputStream = ((OutputConnection)this.connection).openOutputStream();
         return this.outputStream;
      }
   }

   public final HttpClient writeBuffer(ByteBuffer buffer) {
      this.write(buffer.data, buffer.size);
      return this;
   }

   public final HttpClient sendPostHeader(int contentLength) {
      // Delegates with fixed method and host-suffix codes; the same method code elsewhere triggers
      // the two extra headers.
      return this.sendPreparedRequest(contentLength, 1414745936, 934);
   }

   public final void sendViaProxy(HttpClient proxy, String method, Hashtable requestHeaders) {
      // The connection address is resource 594509 followed by the url up to its first slash.
      String target = (new ByteBuffer())
         .writeResource(594509)
         .writeStringRaw(StringUtil.substringTo(this.url, this.url.indexOf(47)))
         .toStringAndClear();
      // An existing connection is reused; a new one is opened only when none is set.
      if (this.connection == null) {
         try {
            this.connection = Connector.open(target, Connector.READ_WRITE);
         } catch (IOException failure) {
            throw sneakyThrow(failure);
         }
      }

      int colon = this.url.indexOf(":");
      // The host written after resource 2821802 is the url up to its first colon, or the whole url
      // if it has none.
      target = -1 != colon ? StringUtil.substringTo(this.url, colon) : this.url;
      ByteBuffer request = (new ByteBuffer())
         .writeStringRaw(method)
         .writeByte(32)
         .writeStringRaw(StringUtil.substringFrom(this.url, this.url.indexOf(47)))
         .writeResource(2821802)
         .writeStringRaw(target);
      // Hashtable enumeration order is not fixed, so headers go out in no set order.
      Enumeration keys = requestHeaders.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         Object value = requestHeaders.get(key);
         // The quad goes before each header, and two more follow the loop. With no headers, the
         // request line is followed directly by those two.
         request.writeQuad(2573);
         request.writeStringRaw(key.toString()).writeStringRaw(": ");
         request.writeStringRaw(value.toString());
      }

      request.writeQuad(2573);
      request.writeQuad(2573);
      this.writeBuffer(request);
      request.reset();
   }

   public final void sendRequest(String method, Hashtable requestHeaders) {
      String address = this.url;
      int slash = address.indexOf(47);
      String target = (new ByteBuffer())
         .writeResource(594509)
         .writeStringRaw(StringUtil.substringTo(address, slash))
         .toStringAndClear();
      // If the last colon sits before index 7, or there is none (-1), ":80" is appended. A colon
      // at index 7 or later is treated as an existing port.
      if (target.lastIndexOf(58) < 7) {
         target = (new StringBuffer()).append(target).append(":80").toString();
      }

      if (this.connection == null) {
         try {
            this.connection = Connector.open(target, Connector.READ_WRITE);
         } catch (IOException failure) {
            throw sneakyThrow(failure);
         }
      }

      ByteBuffer request = (new ByteBuffer())
         .writeStringRaw(method)
         .writeByte(32)
         .writeStringRaw(StringUtil.substringFrom(address, address.indexOf(47)))
         .writeResource(2821802)
         .writeStringRaw(StringUtil.substringTo(address, slash));
      // For this one method, two headers are put into the caller's Hashtable, which is changed in
      // place and keeps them after the call.
      if (StringUtil.sameText(StreamSession.toStringLong(1414745936L), method)) {
         requestHeaders.put(GlobalState.getText(790262), GlobalState.getText(2166485));
         requestHeaders.put(GlobalState.getText(921377), GlobalState.getText(790319));
      }

      Enumeration keys = requestHeaders.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         Object value = requestHeaders.get(key);
         request.writeQuad(2573);
         request.writeStringRaw(key.toString()).writeStringRaw(": ");
         request.writeStringRaw(value.toString());
      }

      request.writeQuad(2573);
      request.writeQuad(2573);
      this.writeBuffer(request);
      request.reset();
   }

   /**
    * The connection opens here unconditionally and replaces any earlier one. The request line,
    * host and suffix are then written in a single buffer before any header.
    */
   public final HttpClient sendPreparedRequest(int contentLength, int methodCode, int hostSuffixId) {
      String address = this.url;
      try {
         this.connection = Connector.open(
            (new ByteBuffer())
               .writeResource(594509)
               .writeStringRaw(StringUtil.substringTo(address, address.indexOf(47)))
               .toStringAndClear(),
            Connector.READ_WRITE
         );
      } catch (IOException failure) {
         throw sneakyThrow(failure);
      }
      this.writeBuffer(
         (new ByteBuffer())
            .writeQuad(methodCode)
            .writeByte(32)
            .writeStringRaw(StringUtil.substringFrom(address, address.indexOf(47)))
            .writeResource(2821802)
            .writeStringRaw(StringUtil.substringTo(address, address.indexOf(58)))
            .writeEncodedValue(hostSuffixId)
            .writeQuad(2573)
      );
      if (methodCode == 1414745936) {
         this.setHeaderByKey(790262, 2166485);
         this.setHeaderByKey(921377, 790319);
      }

      // The length header uses the same name, text 921363, that readEntity looks up to size a
      // plain body. The value is the decimal form of contentLength; for example, 512 becomes
      // "512".
      return this.setHeader(
            GlobalState.getText(921363),
            StringUtil.intern(Integer.toString(contentLength))
         )
         .setHeaderByKey(659259, 331589)
         .endHeaders();
   }

   public HttpClient setHeaderByKey(int nameId, int valueId) {
      return this.setHeader(GlobalState.getText(nameId), GlobalState.getText(valueId));
   }

   private HttpClient endHeaders() {
      // Writes the closing quad after the last header, so no header may be set after this.
      return this.writeBuffer(
         (new ByteBuffer()).writeQuad(2573)
      );
   }

   private int readLengthHeader() throws IOException {
      ByteBuffer headerBlock = this.readHeaderBlock();
      // The whole header block is searched as text; the lowercased copy finds the key, and the
      // original text supplies the digits.
      String text = new String(headerBlock.data, 0, headerBlock.size);
      String lowered = StringUtil.intern(text.toLowerCase());
      int keyIndex = lowered.indexOf(GlobalState.getText(1053270));
      // The value runs from 16 characters past the key's start up to the next CR, or to the end of
      // the block when there is no CR.
      int end = text.indexOf(13, keyIndex + 16);
      if (end < 0) end = text.length();
      return Integer.parseInt(StringUtil.substring(text, keyIndex + 16, end));
   }

   public final ByteBuffer readChunked() throws IOException {
      ByteBuffer result = new ByteBuffer();
      byte[] buffer = StreamSession.borrowBytes(1024);
      // 134217727 is a sentinel meaning the length line has not been parsed yet; bytes are read
      // until more than 3 have arrived.
      int expected = 134217727;

      while(result.size < expected) {
         int count;
         if ((count = this.read(buffer)) > 0) {
            result.writeBytesRange(buffer, 0, count);
         }

         // the first line holds the hexadecimal length, ended by CR LF
         if (expected == 134217727 && result.size > 3) {
            expected = 0;

            while(true) {
               byte digit;
               if ((digit = result.readByte()) != 13) {
                  // Each digit shifts in 4 bits. For "1a" the value goes 1, then 16 + 10 = 26. A
                  // non-hex byte still shifts but adds nothing, so it counts as 0.
                  expected <<= 4;
                  if (digit < 48 || digit > 57) {
                     if (digit >= 97 && digit <= 102) {
                        expected += digit - 87;
                        continue;
                     }

                     if (digit >= 65 && digit <= 70) {
                        expected += digit - 55;
                     }
                     continue;
                  }

                  expected += digit - 48;
                  continue;
               }

               // Consumes the byte after the CR before the data begins.
               result.readByte();
               break;
            }
         }

         // End of stream ends the loop even if fewer than expected bytes have arrived, so a short
         // body is returned as is.
         if (count == -1) {
            break;
         }
      }

      StreamSession.releaseBytes(buffer);
      return result;
   }

   private ByteBuffer readAllChunks() {
      ByteBuffer result = new ByteBuffer();
      ByteBuffer chunk;
      // Appends chunks until readOneChunk meets the zero-length chunk.
      while ((chunk = this.readOneChunk()) != null) {
         result.writeBuffer(chunk);
      }

      return result;
   }

   private ByteBuffer readEntity() throws IOException {
      boolean chunked = false;
      // Chunked mode is chosen only when header text 1117954 is present and its value equals
      // constant 462666. Otherwise a content-length header, if any, sizes the body.
      if (this.headers.containsKey(
            StringUtil.intern(GlobalState.getText(1117954).toLowerCase())
         )
         && StringUtil.equalsConst(
            462666,
            (String)this.headers.get(
               StringUtil.intern(GlobalState.getText(1117954).toLowerCase())
            )
         )) {
         chunked = true;
      }

      int contentLength = 0;
      if (!chunked && this.headers.containsKey(
            StringUtil.intern(GlobalState.getText(921363).toLowerCase())
         )) {
         contentLength = Integer.parseInt(
            (String)this.headers.get(
               StringUtil.intern(GlobalState.getText(921363).toLowerCase())
            )
         );
      }

      ByteBuffer body;
      if (chunked) {
         body = this.readAllChunks();
      } else {
         body = new ByteBuffer();
         // With no length header, contentLength stays 0 and an empty body is returned.
         if (contentLength > 0) {
            int received = 0;
            byte[] buffer = StreamSession.borrowBytes(2048);

            int count;
            // Each read asks for at most the remainder or 2048 bytes. For 5000 bytes that is 2048,
            // 2048, then 904, after which received equals contentLength and the loop stops. An
            // end-of-stream -1 stops it earlier.
            while (
               (count = this.readRange(buffer, 0, TextUtils.min(contentLength - received, buffer.length)))
                  >= 0
            ) {
               body.writeBytesRange(buffer, 0, count);
               received += count;
               if (received == contentLength) {
                  break;
               }
            }

            StreamSession.releaseBytes(buffer);
         }
      }

      return body;
   }

   public final ByteBuffer readResponseBody() throws IOException {
      // Only raw clients parse a body here; clients on an HttpConnection get null.
      return this.rawConnection ? this.readEntity() : null;
   }

   // reads one chunk of a chunked body; null marks the closing zero-length chunk
   private ByteBuffer readOneChunk() {
      try {
         ByteBuffer chunk = new ByteBuffer();
         int offset = 0;
         int chunkSize;
         if ((chunkSize = this.readHexLength()) == 0) {
            // After the zero chunk, two more bytes are consumed and discarded.
            this.getInputStream().read();
            this.getInputStream().read();
            return null;
         }

         byte[] buffer = StreamSession.borrowBytes(chunkSize);
         int count;
         do {
            // Reads repeat until chunkSize bytes fill the buffer. End of stream before that
            // throws, and the throwable is rethrown unchecked below.
            if ((count = this.readRange(buffer, offset, chunkSize - offset)) == -1) {
               throw new Throwable();
            }
         } while ((offset += count) != chunkSize);

         chunk.writeBytes(buffer);
         // Two bytes following the chunk data are consumed and discarded, so the next
         // readHexLength starts at the next length line.
         this.getInputStream().read();
         this.getInputStream().read();
         StreamSession.releaseBytes(buffer);
         return chunk;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private int readHexLength() throws IOException {
      int value = 0;

      while(true) {
         int digit;
         // Reads hex digits until a CR, then drops the following byte. For "1F" CR LF the value is
         // 31. End of stream before the CR throws EOFException.
         if ((digit = this.getInputStream().read()) != 13) {
            if (digit < 0) throw new EOFException();
            value <<= 4;
            if (digit < 48 || digit > 57) {
               if (digit >= 97 && digit <= 102) {
                  value += digit - 87;
                  continue;
               }

               if (digit >= 65 && digit <= 70) {
                  value += digit - 55;
               }
               continue;
            }

            value += digit - 48;
            continue;
         }

         this.getInputStream().read();
         break;
      }

      return value;
   }

   public final ByteBuffer readFixedBody() throws IOException {
      // Needs the header block first. readHeaderBlock returns the cached copy if execute already
      // read it.
      int length = this.readLengthHeader();
      ByteBuffer body = new ByteBuffer();
      byte[] buffer = StreamSession.borrowBytes(length);

      int count;
      do {
         // Reads only what remains, so the body never exceeds length. The loop also stops at end
         // of stream with a partial body.
         if ((count = this.readRange(buffer, 0, length - body.size)) > 0) {
            body.writeBytesRange(buffer, 0, count);
         }
      } while(body.size != length && count != -1);

      StreamSession.releaseBytes(buffer);
      return body;
   }

   public final Hashtable getHeaders() {
      // The HttpConnection branch copies fields in index order until the first null key, so the
      // result is a fresh table.
      if (this.connection instanceof HttpConnection) {
         Hashtable result = new Hashtable();
         HttpConnection http = (HttpConnection)this.connection;
         int index = 0;

         try {
            String key;
            while(null != (key = http.getHeaderFieldKey(index))) {
               result.put(key, http.getHeaderField(key));
               ++index;
            }
         } catch (IOException failure) {
            throw sneakyThrow(failure);
         }

         return result;
      } else {
         // Raw mode returns the table parsed by execute; it is null if execute has not run.
         return this.headers;
      }
   }

   private ByteBuffer readHeaderBlock() throws IOException {
      if (this.headerBytes != null) {
         // A second call returns the cached block without reading the stream again.
         return this.headerBytes.trim();
      } else {
         this.headerBytes = new ByteBuffer();

         int value;
         int lineEnds;
         // CR counts 16 and LF counts 1, so 34 marks the blank line closing the header block
         for(lineEnds = 0; (value = this.getInputStream().read()) != -1; ) {
            this.headerBytes.writeByte(value);
            // Header bytes are counted one by one here, since these reads bypass read and
            // readRange.
            ++this.bytesReceived;
            // For CR LF CR LF the count goes 16, 17, 33, 34. A bare LF LF only reaches 2, and any
            // other byte resets the count to 0.
            if (value == 10) {
               ++lineEnds;
               if (lineEnds == 34) {
                  return this.headerBytes.trim();
               }
            } else if (value == 13) {
               lineEnds += 16;
            } else {
               lineEnds = 0;
            }
         }

         // End of stream before the blank line fails, and the partial text becomes the exception
         // message.
         throw new EOFException(this.headerBytes.toStringAndClear());
      }
   }

   private void parseHeaders(ByteBuffer buffer) {
      Vector lines = TextUtils.splitByString(
         new String(buffer.data, buffer.offset, buffer.size),
         "\r\n"
      );
      this.headers = new Hashtable();

      for(int i = 0; i < lines.size(); ++i) {
         String line = (String)lines.elementAt(i);
         int colon = line.indexOf(":");
         // A line without a colon, such as "HTTP/1.1 200 OK", is stored as a key whose value is
         // GlobalState.getEmptyText().
         if (-1 != colon) {
            String name = StringUtil.intern(StringUtil.substring(line, 0, colon).toLowerCase());
            String value = StringUtil.substringFrom(line, colon + 1);
            // When the name matches text 659281 and that text is already a key, the earlier value
            // and this one are joined with ";". Any other repeated name keeps only its last value.
            if (StringUtil.equalsConst(659281, name)
               && this.headers.containsKey(GlobalState.getText(659281))) {
               value = StreamSession.releaseString(
                  StreamSession.borrowStringBuffer()
                     .append(this.headers.get(GlobalState.getText(659281)))
                     .append(";")
                     .append(value)
               );
            }

            this.headers.put(name, TextUtils.trimSpaces(value));
         } else {
            this.headers.put(line, GlobalState.getEmptyText());
         }
      }
   }

   public final String getLocation() {
      if (this.connection instanceof HttpConnection) {
         try {
            return ((HttpConnection)this.connection).getHeaderField(GlobalState.getText(526421));
         } catch (IOException failure) {
            throw sneakyThrow(failure);
         }
      } else {
         // In raw mode the location is returned only for 302; a 301 gives null here.
         return this.responseCode == HttpConnection.HTTP_MOVED_TEMP
            ? (String)this.headers.get(
               StringUtil.intern(GlobalState.getText(526421).toLowerCase())
            )
            : null;
      }
   }

   public final boolean isConnectionClose() {
      String nameKey = StringUtil.intern(GlobalState.getText(659259).toLowerCase());
      String expected = StringUtil.intern(GlobalState.getText(331589).toLowerCase());
      // Stored values keep their original case, so only a value that exactly matches the
      // lowercased expected text counts.
      return this.headers.containsKey(nameKey) && this.headers.get(nameKey).equals(expected);
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so checked exceptions pass through undeclared. The
      // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
      // sees the branch end.
      throw (T) thrown;
   }
}
