/*
 * Holds one RFCOMM socket to the device and runs a framed request/reply protocol over it, with
 * payloads encrypted by AES in ECB mode without padding. The constructor prepares the cipher, then
 * connects, reads the device info and sends the key command, in that order. Small commands go
 * through sendCommand, which writes one packet with writePacket and reads replies with readPacket
 * until one carries the command id plus 0x80, reconnecting on I/O errors. Image reads go through
 * readData, which fetches numbered blocks with readBlocks, re-requests missing ones, checks sums,
 * decrypts in place and expands the packed pixels. Public operations are synchronized on the
 * session, so commands never interleave on the streams.
 */
package app.fingerprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import app.server.ResultHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/** An active session with a BlueFIN device. */
public class BluefinSession {
  private static final UUID SERVICE_UUID = UUID.fromString("");
  private static final byte READ_MSG_ID = 16;
  private static final byte STATUS_MSG_ID = 9;
  private static final byte LED_MSG_ID = 12;
  private static final byte KEY_MSG_ID = 5;
  /**
   * Byte offsets into the decrypted status reply read by queryStatus.
   */
  private static final int FINGER_STATE_OFF = 13;
  private static final int SCAN_STATE_OFF = 12;
  private static final int QS_OFF = 14;
  /**
   * Shared limit for write attempts and for mismatched replies in sendCommand.
   */
  private static final int MAX_SEND_CMD_RETRIES = 5;
  private BluetoothDevice device;
  private BluetoothSocket socket;
  private DataInputStream inputStream;
  private DataOutputStream outputStream;
  private Cipher cipher;
  private SecretKeySpec secretKey;
  private static final byte[] EMPTY_BYTES = {};
  private byte[] key = EMPTY_BYTES;
  private String deviceName;
  private String firmwareVersion;
  private int serialNumber;
  private int vendorCode;
  private int revision;

  private String tag = BluefinSession.class.getSimpleName();

  /**
   * Expands the packed 3-bit delta codes starting at offset into a 256x360 image of 8-bit pixels,
   * filled from the end.
   */
  public static byte[] expandImageData(byte[] lowRes, int offset) {
    int in;
    byte[] highRes = new byte[256 * 360];
    int j = 256 * 360;
    int[] itab = {};
    int last = 128;
    // Each group of three input bytes forms a little-endian 24-bit word that holds eight codes.
    // That makes 256*360/8 = 11520 groups, consuming 34560 bytes after offset.
    for (int i = 0; i < 256 * 360 / 8; i++) {
      in = (((((int) lowRes[offset++]) & 0xff) + 256 * (((int) lowRes[offset++]) & 0xff)) + 256 * 256 * (((int) lowRes[offset++]) & 0xff));
      for (int k = 0; k < 8; k++) {
        // Code k sits in bits 3k to 3k+2, lowest code first.
        int d4 = in >> 3 * k & 7;
        int off = itab[d4];
        // The running pixel value starts at 128 and wraps modulo 256. Pixels are stored backwards
        // from the last index.
        last = ((last + off) & 0xff);
        highRes[--j] = (byte) last;
      }
    }
    return highRes;
  }

  public BluefinSession(BluetoothDevice deviceez) throws IOException {
    try {
      this.device = deviceez;
      this.deviceName = deviceez.getName();
      cipher = Cipher.getInstance("AES/ECB/NoPadding");
      secretKey = new SecretKeySpec(key, "AES");
    } catch (Exception e) {
      Log.e(tag, "Initialization failed", e);
      throw new IOException("Failed to create communication with BlueFin device.", e);
    }
    // connect must come first, because sendCommand reads from inputStream. The key command is
    // encrypted with the secretKey built above.
    connect();
    readDeviceInfo();
    setAesKey(key);
  }

  public synchronized byte[] readImage() throws IOException {
    try {
      // The LED stays off while data is transferred and is switched back on in finally, even when
      // the read fails.
      setLedOn(false);
      Date start = new Date();

      try {
        return readData(1);
      } catch (IOException ex) {
        throw ex;
      }
    } finally {
      setLedOn(true);
    }
  }

  /**
   * size is the block size in KB, and 0 requests the whole buffer as one block.
   */
  public synchronized byte[] readData(int size) throws IOException {
    int subSize;
    if (size == 0) subSize = 34584;
    else subSize = size * 1024;
    int numParts;
    int tmp;
    tmp = 34584;
    // For example, size 1 gives 1024-byte blocks and 34584/1024+1 = 34 parts, the last one holding
    // 34584-33*1024 = 792 bytes.
    numParts = size == 0 ? 1 : tmp / subSize + 1;
    boolean first = true;
    byte res[] = new byte[tmp];
    // These are the part numbers still missing. Each pass requests the first contiguous run, so
    // {3,4,5,9} asks for parts 3 to 5.
    SortedSet<Integer> waitingNums = new TreeSet<Integer>();
    for (int i = 0; i < numParts; i++) waitingNums.add(i);
    byte[] cmdGetParts = new byte[6];
    cmdGetParts[0] = READ_MSG_ID;
    // Byte 1 holds the block size, bytes 2 and 3 the first and last part, and bytes 4 and 5 stay
    // zero.
    cmdGetParts[1] = (byte) size;
    int retries=10;
    while (!waitingNums.isEmpty()) {
      Iterator<Integer> iterator = waitingNums.iterator();
      int firstPart=iterator.next();
      int lastPart=firstPart;
      while(iterator.hasNext()){
        int part=iterator.next();
        if (part==lastPart+1) {lastPart=part;} else {break;}
      }
      cmdGetParts[2] = (byte) firstPart;
      cmdGetParts[3] = (byte) lastPart;
      if (first) {
        first = false;
      }
      List<Integer> partsRead = readBlocks(cmdGetParts, res);
      // Only passes that return no part at all use up a retry, and the counter is never reset, so
      // ten empty passes in total abort the read.
      if (partsRead.size()==0){
          retries--;
          if (retries==0) throw new IOException("Max unsuccessful retries reached");
      }
      waitingNums.removeAll(partsRead);
    }
    int len, rchk1, rchk2, tchk, n2len;
    // The assembled buffer begins with the same 8-byte header as readPacket: a big-endian length,
    // the payload sum at 4 and the header sum at 6.
    len = readUInt32(res, 0);
    rchk2 = readUInt16(res, 4);
    rchk1 = readUInt16(res, 6);
    tchk = 0;
    for (int i = 0; i < 6; i++) tchk += ((int) res[i]) & 0xff;
    tchk = tchk & 0xffff;
    if (tchk != rchk1) {
      Log.e(tag, "" + Integer.toHexString(rchk1));
      Log.e(tag, " tmp " + Integer.toHexString(tchk));
      Log.e(tag, "Header chk fail");
      throw new IOException("Header checksum invalid for read data.");
    }
    // The largest accepted length, 34576, rounds to itself below, so 8 + 34576 exactly fills res.
    if (len < 0 || len > res.length - 8) {
      Log.e(tag, " reslen " + len);
      throw new IOException("Invalid payload length for read data.");
    }
    tchk = 0;
    for (int i = 8; i < 8 + len; i++) tchk += ((int) res[i]) & 0xff;
    tchk = tchk & 0xffff;
    if (tchk != rchk2) {
      Log.e(tag, "" + Integer.toHexString(rchk2));
      Log.e(tag, " tmp " + Integer.toHexString(tchk));
      Log.e(tag, " reslen " + len);
      throw new IOException("Payload checksum invalid for read data.");
    }
    try {
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
    } catch (InvalidKeyException e) {
      throw new IOException("Failed to initialize decryption");
    }
    // The length is rounded up to whole AES blocks, so 34570 becomes 34576. Decryption writes back
    // over res starting at offset 8.
    n2len = ((len + 16 - 1) / 16) * 16;
    try {
      n2len = 8 + cipher.update(res, 8, n2len, res, 8);
    } catch (ShortBufferException e) {
      throw new IOException("Failed to update cypher: buffer too short");
    }
    try {
      cipher.doFinal(res, n2len);
    } catch (Exception e) {
      Log.e(tag, Log.getStackTraceString(e));
      throw new IOException(e);
    }
    // The first decrypted payload byte must be 0x90. Pixel data is taken from offset 20.
    if (res[8] != (byte) 0x90) {
      throw new IOException("Invalid response:" + (byte) (res[8] & 0xff));
    }
    byte[] tmp3;
    tmp3 = expandImageData(res, 20);
    return tmp3;
  }

  public synchronized void queryStatus(
      ResultHolder<Integer> fingerState,
      ResultHolder<Boolean> scanEnabled,
      ResultHolder<Integer> quality)
      throws IOException {
    // The reply is already decrypted. Each holder passed as null is left untouched.
    byte[] data = sendCommand(new byte[] {STATUS_MSG_ID});
    if (fingerState != null) {
      fingerState.value = (int) data[FINGER_STATE_OFF];
    }
    if (scanEnabled != null) {
      scanEnabled.value = (data[SCAN_STATE_OFF] == 1);
    }
    if (quality != null) {
      // Two bytes at offsets 14 and 15, read big-endian.
      quality.value = readUInt16(data, QS_OFF);
    }
  }

  /**
   * Close errors are logged, not thrown, and each field is nulled, so repeated calls are harmless.
   * connect relies on this to clear any old socket.
   */
  public synchronized void disconnect() {
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException ex) {
        Log.e(tag, "Failed to closed input stream", ex);
      }
      inputStream = null;
    }
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException ex) {
        Log.e(tag, "Failed to close ouput stream", ex);
      }
      outputStream = null;
    }
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ex) {
        Log.e(tag, "Failed to close socket", ex);
      }
      socket = null;
    }
  }

  public synchronized void setLedOn(boolean isOn) throws IOException {
    // The command is 16 bytes, zero beyond the flag, so it is exactly one AES block. The reply is
    // ignored.
    byte[] cmdLed = new byte[16];
    cmdLed[0] = LED_MSG_ID;
    cmdLed[1] = (byte) (isOn ? 1 : 0);
    sendCommand(cmdLed);
  }

  private byte[] sendCommand(byte[] command) throws IOException {
    byte[] res = null;
    IOException lastException = null;
    int i = 0;
    // Stale bytes are dropped first so an old reply cannot be taken as the answer to this command.
    int avail = inputStream.available();
    if (avail > 0) {
      inputStream.skipBytes(avail);
    }
    while (i < MAX_SEND_CMD_RETRIES) {
      try {
        writePacket(command);
        // Replies that do not carry the command id plus 0x80 are skipped, each one counting
        // against i. After more than five in total, the last mismatched reply is returned as is. A
        // null read, such as a header timeout, leaves this loop so the command is written again.
        do {
          res = readPacket();
        } while (res != null
            && (((res[0] & 0xFF) == (command[0] & 0xFF) + 0x80)
                || (++i <= MAX_SEND_CMD_RETRIES))
            && ((res[0] & 0xFF) != (command[0] & 0xFF) + 0x80));
        if (res != null) break;
      } catch (IOException ex) {
        lastException = ex;
        disconnect();
        // A failing reconnect throws straight out of sendCommand.
        connect();
      }
      i++;
    }
    // This point is reached after five attempts with no reply. The last I/O error is thrown if
    // there was one, otherwise a generic retry error.
    if (res == null) {
      if (lastException != null) throw lastException;
      else throw new IOException("Too many retries.");
    }
    return res;
  }

  private void connect() throws IOException {
    disconnect();
    try {
      // API level 10 and up use an insecure RFCOMM socket, older levels a secure one.
      if (Build.VERSION.SDK_INT >= 10) {
        socket = device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
      } else {
        socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
      }
      BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
      socket.connect();
      inputStream = new DataInputStream(socket.getInputStream());
      outputStream = new DataOutputStream(socket.getOutputStream());
    } catch (IOException ex) {
      // A failed connect leaves no half-open streams behind before rethrowing.
      disconnect();
      throw ex;
    }
  }

  /** Encrypts data, zero-padded to the AES block size. */
  private byte[] encrypt(byte[] packet) {
    byte[] encrypted = null;
    // The input is zero-padded to a multiple of 16, so a 33-byte key command becomes 48 bytes and
    // a 1-byte status command 16 bytes. On any cipher error the method logs and returns null.
    byte[] padded = new byte[((packet.length + 16 - 1) / 16) * 16];
    try {
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      encrypted = new byte[cipher.getOutputSize(padded.length)];
      System.arraycopy(packet, 0, padded, 0, packet.length);
      int outputBufLen = cipher.update(padded, 0, padded.length, encrypted, 0);
      cipher.doFinal(encrypted, outputBufLen);
    } catch (Exception ex) {
      Log.e(tag, deviceName + " Encryption error", ex);
    }
    return encrypted;
  }

  private byte[] readPacket() throws IOException {
    byte[] header = readBytes(8);
    byte[] data = null;
    if (header != null) {
      // Header bytes 0 to 3 hold the big-endian payload length, 4 and 5 the payload sum, and 6 and
      // 7 the sum of bytes 0 to 5.
      int len =
          ((header[0] & 0xFF) * 256 * 256 * 256)
              + ((header[1] & 0xFF) * 256 * 256)
              + ((header[2] & 0xFF) * 256)
              + ((header[3] & 0xFF));
      int chk2 = ((((int) header[4] & 0xFF) * 256 + ((int) header[5] & 0xFF)) & 0xffff);
      int chk1 = (((int) header[6] & 0xFF) * 256 + ((int) header[7] & 0xFF) & 0xffff);
      int tmp = 0, chk = 0, n2len;
      for (int i = 0; i < 6; i++) tmp += ((int) header[i]) & 0xff;
      chk = tmp & 0xffff;
      if (chk != chk1) {
        Log.e(tag, "" + Integer.toHexString(chk1));
        Log.e(tag, " tmp " + Integer.toHexString(chk));
        Log.e(tag, " len " + header.length);
        Log.e(tag, "Header chk fail");
        throw new IOException("Header checksum invalid for read data.");
      }
      if (len < 0 || len > Integer.MAX_VALUE - 15) {
        Log.e(tag, " reslen " + len);
        throw new IOException("Invalid payload length for read data.");
      }
      // The read size is the length rounded up to 16, so a length of 20 reads 32 bytes.
      n2len = ((len + 16 - 1) / 16) * 16;
      data = new byte[n2len];
      // bytesRead: bytes received so far; decrypted: bytes already written back by the cipher
      int bytesRead = 0, decrypted = 0, waitCount = 0, i = 0, available;
      tmp = 0;
      int checkPayloadLen = n2len;
      // Only when the padded size is 34576 does the payload sum cover just len bytes. Otherwise it
      // includes the padding.
      if (n2len == 34576) {
        checkPayloadLen = len;
      }
      try {
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
      } catch (InvalidKeyException e) {
        Log.e(tag, "Failed to initialize decryption", e);
        return null;
      }
      while (bytesRead < n2len) {
        available = inputStream.available();
        if (available > 0) {
          int count = inputStream.read(data, bytesRead, n2len - bytesRead);
          if (count == -1) {
            break;
          }
          // The sum is taken over the received, still encrypted bytes, kept to 16 bits.
          for (i = 0; i < count && bytesRead + i < checkPayloadLen; i++) {
            tmp += ((int) data[bytesRead + i]) & 0xff;
            tmp = tmp & 0xffff;
          }
          try {
            // Decryption runs in place. Its output offset never passes bytesRead, because each
            // update returns only whole blocks.
            decrypted += cipher.update(data, bytesRead, count, data, decrypted);
          } catch (ShortBufferException e) {
            Log.e(tag, "Failed to update cypher: buffer too short", e);
            return null;
          }
          bytesRead += count;
          waitCount = 0;
        } else {
          // Twenty consecutive empty polls of 10 ms end the read. A short payload then raises an
          // IOException after doFinal.
          if (++waitCount >= 20) {
            break;
          }
          try {
            Thread.sleep(10);
          } catch (InterruptedException ex) {
          }
        }
      }
      try {
        cipher.doFinal(data, decrypted);
      } catch (Exception ex) {
        Log.e(tag, "Failed to finalize decryption", ex);
        return null;
      }
      if (bytesRead < n2len) {
        Log.e(tag, "Failed to read payload after reading header: payloadLength=" + checkPayloadLen + " dataLen=" + (n2len - bytesRead));
        throw new IOException("Failed to read payload after reading header.");
      }
      if (tmp != chk2) {
        Log.e(tag, "" + Integer.toHexString(chk2));
        Log.e(tag, " tmp " + Integer.toHexString(tmp));
        Log.e(tag, " reslen " + len);
        Log.e(tag, " len " + n2len);
        throw new IOException("Payload checksum invalid for read data.");
      }
    }
    // The returned array is decrypted and still includes padding. It is null only when the header
    // timed out or the cipher failed.
    return data;
  }

  /**
   * @param cmdGetParts - request (firstPart, lastPart)
   * @param res - byte[] which will be filled with bytes received
   * @return list of parts read
   * @throws IOException
   */
  private List<Integer> readBlocks(byte[] cmdGetParts, byte[] res) throws IOException {
    List<Integer> ret = new ArrayList();
    int len, subSize, subSizeChksum, ltmp;
    // Leftover bytes are flushed so that block data lines up with this request.
    skipPending();
    writePacket(cmdGetParts);
    byte nn = cmdGetParts[1];
    if (nn == 0) subSize = 34584;
    else subSize = ((int) nn) * 1024;
    // With a nonzero block size, each block is followed by a 4-byte big-endian sum of its data
    // bytes. A size of 0 sends no sum.
    if (nn == 0) subSizeChksum = 0;
    else subSizeChksum = 4;
    byte[] tmp2;
    int currentChunk = cmdGetParts[2];
    int partLimit = cmdGetParts[3];
    while (currentChunk <= partLimit) {
      len = subSize + subSizeChksum;
      // The last block is clipped to what remains of res. For size 1, part 33 gets 34584 + 4 -
      // 33792 = 796 bytes, that is 792 data bytes and 4 sum bytes.
      if (len > res.length + subSizeChksum - currentChunk * subSize) {
        len = res.length + subSizeChksum - currentChunk * subSize;
      }
      tmp2 = new byte[len];
      // RECEIVING BYTES
      if ((len = readWithTimeout(tmp2, tmp2.length, 100)) != tmp2.length && nn != 0) break;
      if (nn != 0) {
        ltmp = 0;
        for (int j = 0; j < len - subSizeChksum; j++) ltmp += ((int) tmp2[j]) & 0xff;
        // A block whose sum does not match is not recorded, but the loop goes on to the next
        // block.
        if (ltmp == readUInt32(tmp2, len - subSizeChksum)) {
          ret.add(currentChunk);
          System.arraycopy(tmp2, 0, res, currentChunk * subSize, len - subSizeChksum);
        }
      } else {
        ret.add(currentChunk);
        System.arraycopy(tmp2, 0, res, currentChunk * subSize, len);
      }
      currentChunk++;
    }
    return ret;
  }

  /**
   * Returns the number of bytes read, which is less than expected when the stream ends or when
   * timeoutCycles consecutive 10 ms polls find nothing. Any data resets the idle count.
   */
  private int readWithTimeout(byte[] buffer, int expected, int timeoutCycles) throws IOException {
    int bytesRead = 0;
    int available;
    int waitCount = 0;
    while (bytesRead < expected) {
      available = inputStream.available();
      if (available > 0) {
        int count = inputStream.read(buffer, bytesRead, expected - bytesRead);
        if (count == -1) break;
        bytesRead += count;
        waitCount = 0;
      } else {
        if (++waitCount >= timeoutCycles) break;
        try {
          Thread.sleep(10);
        } catch (InterruptedException ex) {
        }
      }
    }
    return bytesRead;
  }

  private byte[] readBytes(int expected) throws IOException {
    byte[] buffer = new byte[expected];
    int bytesRead = 0;
    int available;
    int waitCount = 0;
    while (bytesRead < expected) {
      available = inputStream.available();
      if (available > 0) {
        int count = inputStream.read(buffer, bytesRead, expected - bytesRead);
        if (count == -1) break;
        bytesRead += count;
        waitCount = 0;
      } else {
        // A timeout here returns null, while end of stream returns the partly filled buffer.
        if (++waitCount >= 100) {
          buffer = null;
          break;
        }
        try {
          Thread.sleep(10);
        } catch (InterruptedException ex) {
        }
      }
    }
    return buffer;
  }

  public synchronized void setAesKey(byte[] key) throws IOException {
    // The key follows the id byte, so keys longer than 32 bytes make arraycopy throw.
    byte[] cmdSetAesKey = new byte[33];
    cmdSetAesKey[0] = KEY_MSG_ID;
    System.arraycopy(key, 0, cmdSetAesKey, 1, key.length);
    byte[] res = sendCommand(cmdSetAesKey);
    // Byte 12 of the reply must be 1. The new key is used for the cipher only after the device
    // accepts it, which is why this command itself still goes out under the old key.
    if (res[12] != 1) {
      throw new IOException("Failed to set AES key");
    }
    secretKey = new SecretKeySpec(key, "AES");
  }

  // Discards any bytes already waiting on the input stream
  private void skipPending() throws IOException {
    int avail = inputStream.available();
    if (avail > 0) {
      inputStream.skipBytes(avail);
    }
  }

  /**
   * Reads big-endian. A value with its top bit set comes out negative.
   */
  public int readUInt32(byte[] d, int o) {
    int r = 0;
    for (int i = o; i < o + 4; i++) {
      r = (r << 8) | (0xff & d[i]);
    }
    return r;
  }

  public int readUInt16(byte[] d, int o) {
    int r = 0;
    for (int i = o; i < o + 2; i++) {
      r = (r << 8) | (0xff & d[i]);
    }
    return r;
  }

  public synchronized void readDeviceInfo() throws IOException {
    // The reply holds version characters in bytes 1 to 7, a big-endian serial number in bytes 8 to
    // 11, a vendor code in byte 12 and a revision in byte 13.
    byte[] data = sendCommand(new byte[] {0x03});
    char[] cVersion = new char[7];
    int i;
    for (i = 0; i < cVersion.length; i++) cVersion[i] = (char) data[i + 1];
    firmwareVersion = new String(cVersion);
    serialNumber =
        (((int) data[8]) * 256 * 256 * 256)
            + (((int) data[9]) * 256 * 256)
            + (((int) data[10]) * 256)
            + ((int) data[11]);
    vendorCode = (int) data[12];
    revision = (int) data[13];
  }

  private void writePacket(byte[] data) throws IOException {
    // Null or empty data sends nothing.
    if (data == null) return;
    if (data.length == 0) return;
    byte[] header = new byte[6];
    byte[] encData = null;
    int value, chk = 0;
    // prepare header
    header[0] = (byte) (data.length / 265);
    header[1] = (byte) (data.length % 256);
    encData = encrypt(data);
    // The payload sum is taken over the encrypted bytes, not the plaintext, and kept to 16 bits.
    value = 0;
    for (int i = 0; i < encData.length; i++) value += ((int) encData[i]) & 0xff;
    value = (int) value & 0xffff;
    header[2] = (byte) (value / 256);
    header[3] = (byte) (value % 256);
    // prepare header checksum
    chk = 0;
    // Unlike the 8-byte reply header, the request header is 6 bytes, and its sum covers only the
    // first four.
    for (int i = 0; i < 4; i++) chk += ((int) header[i]) & 0xff;
    chk = (int) (chk & 0xffff);
    header[4] = (byte) (((int) chk) / 256);
    header[5] = (byte) (((int) chk) % 256);
    // writing header and cryptedContent
    outputStream.write(header);
    outputStream.write(encData);
    outputStream.flush();
  }
}
