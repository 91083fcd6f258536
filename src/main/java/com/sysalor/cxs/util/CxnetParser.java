/*
 * Encodes and decodes a binary packet of fourteen fields: eleven fixed-width header fields
 * totalling 27 bytes, then the variable From, Options and Data fields. Three parallel arrays drive
 * everything: fieldSizes gives each field's width, fieldBuffers holds its bytes, and fieldStates
 * records how many bytes are present, with -100 for never set and -1 for end of stream. readPacket
 * refills the fields from a stream and sizes the three variable fields from the length fields as
 * they arrive. The get methods check a field's state before returning it, and decrypt Options and
 * Data when CryptoID is 1. The set methods keep the length fields in step with the variable
 * fields, CryptoID must be set before Options or Data, and writePacket refuses to send until
 * isComplete agrees.
 */
package com.sysalor.cxs.util;

import com.sysalor.cxs.crypto.BlockChainCipher;
import com.renriza.mobilesdk.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.Properties;

/*
 * Reads or writes a packet on a data stream.  Has methods to
 * read each field, which are used internally by readPacket & writePacket.
 * Has methods to set and get data, with decrypt or encrypt being done
 * automatically, if the CryptoID field is 1.
 *
 * Use readPacket to fill in the fields of this class.  Use the get* methods to
 * retrieve bytes, strings, etc. from the fields.  Use the set* methods to
 * fill in the fields.  When ready to write fields to a stream, use
 * writePacket.
 */
public class CxnetParser implements Cloneable {

    /**
     * One byte array per field, indexed as in fieldSizes. The From, Options and Data arrays are
     * reused and only ever grown, so they may be longer than the current field; fieldStates, not
     * the array length, gives the byte count.
     */
    private byte[][] fieldBuffers;
    /**
     * Start of the payload within fieldBuffers[13]. It is nonzero only after setDataRange stores
     * an unencrypted caller array, and writeFields, getDataProperties and getDataString all read
     * from here.
     */
    private int dataOffset;

    private byte[] scratchBuffer;
    private DatagramPacket datagramPacket;

    /**
     * Bytes currently held per field: -100 means never set, -1 means the stream ended during the
     * read, and any other value is the count read or set. A fixed field counts as present only
     * when this equals its size.
     */
    private int[] fieldStates;
    /**
     * Widths in bytes of the fields in wire order. Indexes 0 to 10 add up to 1+1+2+2+1+4+2+2+2+2+8
     * = 27, the constant in every length formula. Indexes 11 to 13 start at zero and are set per
     * packet from HeaderLength, TotalLength and DLength.
     */
    private int[] fieldSizes = new int[] { 1, 1, 2, 2, 1, 4, 2, 2, 2, 2, 8, 0, 0, 0 };

    private int maxOptionsLength = 10 * 1024; // default 10KB
    /**
     * Upper bound on DLength, enforced by readBody and setDataLength, and on payload size,
     * enforced by the data setters.
     */
    private int maxDataLength = 1000 * 1024; // default 1000KB

    public CxnetParser() {
        initFields(true);
    }

    /**
     * With sizesChanged true, allocates a buffer of the listed width for each fixed field and
     * leaves the zero-width variable fields null. With false, the existing buffers and sizes are
     * kept. Either way every state goes back to -100.
     */
    private void initFields(boolean sizesChanged) {
        if (sizesChanged) {
            fieldBuffers = new byte[fieldSizes.length][];
            for (int i = 0; i < fieldSizes.length; i++) {
                if (fieldSizes[i] > 0) {
                    fieldBuffers[i] = new byte[fieldSizes[i]];
                } else {
                    fieldBuffers[i] = null;
                }
            }
            scratchBuffer = null;
            datagramPacket = null;
        }

        if (fieldStates == null) {
            fieldStates = new int[fieldSizes.length];
        }

        // -100 marks a field as not set yet
        for (int i = 0; i < fieldSizes.length; i++) {
            fieldStates[i] = -100;
        }

    }

    /**
     * Writes value into the field's buffer and marks the field fully present, which is what
     * getFieldValue and isComplete test for.
     */
    private void setField(final int fieldIndex, final int value) {
        ByteUtils.intToBytesInto(fieldBuffers[fieldIndex], value);
        fieldStates[fieldIndex] = fieldSizes[fieldIndex];
    }

    /*
     * Reads the Name field from the stream and checks that it is 'A'.
     */
    private void readHeader(final DataInputStream input) {
        try {
            fieldStates[0] = ByteUtils.readFully(input, fieldBuffers[0], fieldSizes[0], true);

            // A -1 from readFully is taken as the peer ending the stream before the name could be
            // read.
            if (fieldStates[0] == -1) {
                throw new EndOfStreamException("CxnetParser.Read(): Error - client probably typed ^C or closed the socket to cause inputstream to end....");
            }

            if (ByteUtils.bytesToInt(fieldBuffers[0]) == 'A') {
            } else {
                throw new InvalidPacketException("CxnetParser: Error - pkg name not right...name=" + ByteUtils.bytesToInt(fieldBuffers[0]));

            }
        } catch (InterruptedIOException e) {
            // This catch must stay ahead of the IOException one: InterruptedIOException is a
            // subclass and would otherwise be reported as a connection reset.
            throw sneakyThrow(e);
        } catch (IOException e) {
            throw sneakyThrow(new ConnectionResetException("CxnetParser.Read(): Error - Connection Reset By Peer...." + e.getMessage()));
        } catch (Exception e) {
            // Also reached by the EndOfStreamException and InvalidPacketException thrown in the
            // try block, so those are logged before being rethrown unchanged.
            LogUtils.println("-------- e=" + e.toString());
            e.printStackTrace();
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads fields 1 to 13 in wire order after readHeader. Because the order is fixed, TotalLength
     * (index 2) is already read when HeaderLength (index 3) arrives, and both are used to size
     * From and Options before the loop reaches them.
     */
    private void readBody(final DataInputStream input) {
        try {
            for (int fieldIndex = 1; fieldIndex < fieldSizes.length; fieldIndex++) {
                if (fieldSizes[fieldIndex] == 0) {
                    // A variable field sized to zero counts as present with no bytes, which is
                    // what isComplete expects for empty Options or Data.
                    fieldStates[fieldIndex] = 0;
                } else {
                    fieldStates[fieldIndex] = ByteUtils.readFully(input, fieldBuffers[fieldIndex], fieldSizes[fieldIndex], false);
                    if (fieldIndex == 1) {
                        int i = ByteUtils.bytesToInt(fieldBuffers[fieldIndex]);
                        // Versions 1, 2 and 3 are accepted, the same set writeFields allows.
                        if (i == 3 || i == 1 || i == 2) {
                        } else {
                            throw sneakyThrow(new InvalidPacketException("CxnetParser: Error - pkg version not right...version=" + i));
                        }
                    } else if (fieldIndex == 3) {
                        int len = ByteUtils.bytesToInt(fieldBuffers[fieldIndex]);
                        // HeaderLength is the byte count of the From field.
                        if (len > Short.MAX_VALUE || len <= 0) {
                            throw sneakyThrow(new Exception("invalid from len," + len));
                        }
                        fieldSizes[11] = len;
                        if (fieldBuffers[11] == null || fieldBuffers[11].length < len) {
                            fieldBuffers[11] = new byte[len];
                        }

                        // Options get what TotalLength leaves after the 27 fixed bytes and From.
                        // For example, TotalLength 59 with HeaderLength 16 gives 59 - 16 - 27 = 16
                        // option bytes; a negative result rejects the packet.
                        int optionLen = ByteUtils.bytesToInt(fieldBuffers[2]) - len - 27;
                        if (optionLen > Short.MAX_VALUE || optionLen < 0) {
                            throw sneakyThrow(new Exception("invalid options len," + optionLen));
                        }
                        if (optionLen > 0) {
                            fieldSizes[12] = optionLen;
                            if (fieldBuffers[12] == null || fieldBuffers[12].length < optionLen) {
                                fieldBuffers[12] = new byte[optionLen];
                            }
                        } else {
                            fieldSizes[12] = 0;
                        }
                    } else if (fieldIndex == 5) {
                        int dataLen = ByteUtils.bytesToInt(fieldBuffers[fieldIndex]);
                        // DLength is not part of TotalLength. It alone sizes the Data field and is
                        // capped by maxDataLength.
                        if (dataLen > maxDataLength || dataLen < 0) {
                            throw sneakyThrow(new Exception("invalid data len," + dataLen));
                        }
                        if (dataLen > 0) {
                            fieldSizes[13] = dataLen;
                            if (fieldBuffers[13] == null || fieldBuffers[13].length < dataLen) {
                                fieldBuffers[13] = new byte[dataLen];
                            }
                        } else {
                            fieldSizes[13] = 0;
                        }
                    }
                }
            }

            // Catches short reads, and also From lengths that isComplete rejects, such as ones
            // that are not a multiple of 16.
            if (!isComplete()) {
                throw sneakyThrow(new InvalidPacketException("CxnetParser.Read(): Error - some of the fields are not successfully read...."));
            }
        } catch (InterruptedIOException e) {
            throw sneakyThrow(e);
        } catch (IOException e) {
            throw sneakyThrow(new ConnectionResetException("CxnetParser.Read(): Error - Connection Reset By Peer...." + e.getMessage()));
        }
    }

    /*
     * Write this object's fields to the output stream.
     */
    private void writeFields(final DataOutputStream output) throws InvalidPacketException, IOException {
        if (!isComplete()) {
            throw new InvalidPacketException("CxnetParser.Write(): Error - some of header fields are not successfully set before writing....");
        }

        int version = ByteUtils.bytesToInt(fieldBuffers[1]);
        if (ByteUtils.bytesToInt(fieldBuffers[0]) != 'A' || (!(version == 3 || version == 1 || version == 2))) {

            throw new InvalidPacketException("CxnetParser: Error - pkg name and version not right...");
        }

        // Fields go out in index order, each with as many bytes as its state records, so a reused,
        // oversized buffer sends only its valid prefix. Only Data is taken from dataOffset. Fields
        // with state 0, such as empty Options, are skipped.
        for (int loop = 0; loop < fieldSizes.length; loop++) {
            if (fieldStates[loop] > 0) {
                if (loop < 13) {
                    output.write(fieldBuffers[loop], 0, fieldStates[loop]);
                } else {
                    output.write(fieldBuffers[13], dataOffset, fieldStates[loop]);
                }
            }
        }
    }

    /**
     * Checks every field against the length fields, not only that it was set. Fixed fields must be
     * full, From must match HeaderLength and be a nonzero multiple of 16, Options must equal
     * TotalLength - HeaderLength - 27, and Data must equal DLength. For example, with 16 From
     * bytes, 4 option bytes need TotalLength 47.
     */
    private boolean isComplete() {
        boolean result = false;
        for (int i = 0; i < fieldSizes.length; i++) {
            if (i < 11) {
                if (fieldStates[i] != fieldSizes[i]) {
                    return result;
                }
            } else if (i == 11) {
                if ((fieldStates[i] != ByteUtils.bytesToInt(fieldBuffers[3])) || fieldStates[i] % 16 != 0 || fieldStates[i] < 16) {
                    return result;
                }
            } else if (i == 12) {
                if (fieldStates[i] != ByteUtils.bytesToInt(fieldBuffers[2]) - ByteUtils.bytesToInt(fieldBuffers[3]) - 27) {
                    return result;
                }
            } else if (i == 13) {
                if (fieldStates[i] != ByteUtils.bytesToInt(fieldBuffers[5])) {
                    return result;
                }
            }
        }

        return true;
    }

    /**
     * Rejects only the -1 and -100 states. A partly read field passes, so callers compare the
     * state with the expected length themselves.
     */
    private void checkFieldSet(int fieldIndex) throws EndOfStreamException, InvalidPacketException {
        if (fieldStates[fieldIndex] == -1) {
            throw new EndOfStreamException("CxnetParser: Error - end of stream while reading [" + fieldIndex + "] field");
        } else if (fieldStates[fieldIndex] == -100) {
            throw new InvalidPacketException("CxnetParser: Error - [" + fieldIndex + "] field has not been set yet....");
        }
    }

    /**
     * Returns a fixed field as an int only when it is fully present; otherwise it maps the state
     * to an end-of-stream, not-set or incomplete exception.
     */
    private int getFieldValue(int fieldIndex) {
        if (fieldStates[fieldIndex] == fieldSizes[fieldIndex]) {

            return ByteUtils.bytesToInt(fieldBuffers[fieldIndex]);
        } else if (fieldStates[fieldIndex] == -1) {
            throw sneakyThrow(new EndOfStreamException("CxnetParser: Error - end of stream while reading [" + fieldIndex + "] field"));
        } else if (fieldStates[fieldIndex] == -100) {
            throw sneakyThrow(new InvalidPacketException("CxnetParser: Error - [" + fieldIndex + "] field has not been set yet...."));
        } else {
            throw sneakyThrow(new IncompleteFieldException("CxnetParser: Error - [" + fieldIndex + "] field is not read completely...."));
        }
    }

    public String getConferenceId() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        long v = ByteUtils.bytesToLong(getConferenceIdBytes());
        // Zero maps to the same 32-character string that setConferenceIdString treats as a request
        // to clear, so the two round-trip; any other value comes back in decimal.
        if (v == 0) {
            return "00000000000000000000000000000000";
        }
        return Long.toString(v);
    }

    public byte[] getConferenceIdBytes() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        checkFieldSet(10);
        if (fieldStates[10] == 8) {

            // The internal buffer itself is returned, so changes made by the caller alter the
            // packet.
            return fieldBuffers[10];
        } else {
            throw new IncompleteFieldException("CxnetParser: Error - To field is not read completely....");
        }
    }

    public int getActionId() {
        return getFieldValue(7);
    }

    public int getCryptoId() {
        return getFieldValue(8);
    }

    public byte[] getDataBytes() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        byte[] bb = null;

        // DLength is read straight from its buffer without a state check, and a DLength of 0 makes
        // the method return null.
        int len = ByteUtils.bytesToInt(fieldBuffers[5]);

        if (len > 0) {
            checkFieldSet(13);
            if (fieldStates[13] != len) {
                throw new IncompleteFieldException("CxnetParser: Error - Data field is not read completely....");
            }
            int crypto;
            try {
                crypto = getCryptoId();
            } catch (Exception e) {
                throw new EndOfStreamException(e.getMessage());
            }
            if (crypto == 1) {
                BlockChainCipher crypt = new BlockChainCipher();
                bb = crypt.decrypt(fieldBuffers[13], dataOffset, len);
            } else {
                // Without encryption, the internal buffer is returned. It may be longer than
                // DLength, and after setDataRange it starts at dataOffset, so callers need both
                // the length and the offset, as getDataString uses them.
                bb = fieldBuffers[13];
            }
        }
        return bb;
    }

    public int getDataLength() {
        return getFieldValue(5);
    }

    public byte[] getFromBytes() throws EndOfStreamException, InvalidPacketException {
        // The reused buffer may be longer than the current From after a shorter value replaces a
        // longer one; fieldStates[11] holds the real count.
        checkFieldSet(11);
        return fieldBuffers[11]; // could be 16 0's
    }

    public int getOptionsInt() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        byte[] bb = null;
        bb = getOptionsBytes();

        if (bb == null) {
            // No option bytes gives 0.
            return 0;
        }
        return ByteUtils.bytesToInt(bb);
    }

    public int getOptionsLength() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        // Uses the From state rather than HeaderLength; the two agree once the packet is complete.
        // For example, TotalLength 47 with 16 From bytes leaves 47 - 16 - 27 = 4.
        int len = ByteUtils.bytesToInt(fieldBuffers[2]) - fieldStates[11] - 27;

        if (len > 0) {
            checkFieldSet(12);
            if (fieldStates[12] != len) {
                throw new IncompleteFieldException("CxnetParser: Error - Options field is not read completely....");
            }
        } else {
            return 0;
        }

        return len;
    }

    public byte[] getOptionsBytes() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        int crypto;
        byte[] bb = null;

        int len = getOptionsLength();

        if (len > 0) {
            try {
                crypto = getCryptoId();
            } catch (Exception e) {

                throw new EndOfStreamException(e.getMessage());
            }

            if (crypto == 1) {
                BlockChainCipher crypt = new BlockChainCipher();
                // Options have no offset, so decryption covers exactly len bytes from index 0.
                bb = crypt.decrypt(fieldBuffers[12], 0, len);
            } else {

                bb = fieldBuffers[12];
            }
        }

        return bb;
    }

    public Properties getDataProperties() throws EndOfStreamException, InvalidPacketException, InvalidFieldValueException, IncompleteFieldException {
        byte[] bb;
        Properties classProp;

        bb = getDataBytes();

        if (bb == null) {
            // No data gives null rather than an empty Properties.
            return null;
        }

        try {
            // Reads fieldStates[13] bytes starting at dataOffset. Any load failure becomes
            // InvalidFieldValueException.
            ByteArrayInputStream inStream = new ByteArrayInputStream(bb, dataOffset, fieldStates[13]);
            classProp = new Properties();
            classProp.load(inStream);
            return (classProp);
        } catch (Exception e) {
            throw new InvalidFieldValueException("CxnetParser: Error - Data transform failure while getting a Properties object....");
        }
    }

    public String getDataString() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        byte[] bb;
        bb = getDataBytes();
        if (bb == null) {
            return null;
        }
        try {
            return new String(bb, dataOffset, fieldStates[13], "UTF-8");
        } catch (Exception e) {
            // If UTF-8 decoding throws, this falls back to decoding the whole array in the
            // platform default charset.
            return new String(bb);
        }
    }

    public String getFromString() throws EndOfStreamException, InvalidPacketException {
        // Hex text of the whole From buffer, including any bytes beyond the current From length.
        return HexCodec.encode(getFromBytes());
    }

    public String getOptionsString() throws EndOfStreamException, InvalidPacketException, IncompleteFieldException {
        byte[] bb;

        bb = getOptionsBytes();

        if (bb == null) {
            return null;
        }
        try {
            return new String(bb, 0, fieldStates[12], "UTF-8");
        } catch (Exception e) {
            return new String(bb);
        }
    }

    public void setActionId(int value) {
        // The value must fit the signed 16-bit range of the 2-byte field.
        if (value <= Short.MAX_VALUE && value >= Short.MIN_VALUE) {
            setField(7, value);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - ActionID field value is invalid while setting...."));
        }
    }

    public void setCryptoId(int value) {
        if (value <= Short.MAX_VALUE && value >= Short.MIN_VALUE) {
            setField(8, value);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - CryptoID field value is invalid while setting...."));
        }
    }

    public void clearData() {
        fieldStates[13] = 0;
        // TotalLength needs no update here, because it never includes the data.
        setDataLength(0);
        dataOffset = 0;
    }

    public void setDataString(final String data) throws InvalidFieldValueException {
        byte[] bb;
        // Checks the character count first. setDataBytes checks the UTF-8 byte count again, since
        // multibyte characters can push it over the limit.
        if (data.length() > maxDataLength) {
            throw new InvalidFieldValueException("CxnetParser: Error - Data field overflows while setting a String....");
        }
        try {
            bb = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupported) {
            bb = data.getBytes();
        }
        setDataBytes(bb);
    }

    public void setDataProperties(Properties data) throws InvalidFieldValueException {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            data.store(outStream, null);
            setDataBytes(outStream.toByteArray());
        } catch (Exception e) {
            throw new InvalidFieldValueException("CxnetParser: Error - Data transform failure while setting a Properties object....");
        }
    }

    /**
     * CryptoID must already be set, or this fails with InvalidFieldValueException. The bytes are
     * copied, so the caller may reuse its array. DLength follows the stored length, which for
     * encrypted data is the cipher output length; that length is checked against maxDataLength a
     * second time.
     */
    public void setDataBytes(final byte[] bb) throws InvalidFieldValueException {
        byte[] b2;
        if (bb.length > maxDataLength) {
            throw new InvalidFieldValueException("CxnetParser: Error - Data field overflows while setting a byte array....");
        }
        int crypto;
        try {
            crypto = getCryptoId();
        } catch (Exception e) {
            throw new InvalidFieldValueException(e.getMessage());
        }

        if (crypto == 1) {
            BlockChainCipher crypt = new BlockChainCipher();
            b2 = crypt.encrypt(bb, 0);
            if (b2.length > maxDataLength) {
                throw new InvalidFieldValueException("CxnetParser: Error - Data field overflows while setting a byte array....");
            }
            if (fieldBuffers[13] == null || fieldBuffers[13].length < b2.length) {

                fieldBuffers[13] = new byte[b2.length];
            }
            System.arraycopy(b2, 0, fieldBuffers[13], 0, b2.length);
            fieldStates[13] = b2.length;
            setDataLength(fieldStates[13]);
        } else {
            if (fieldBuffers[13] == null || fieldBuffers[13].length < bb.length) {
                fieldBuffers[13] = new byte[bb.length];
            }
            System.arraycopy(bb, 0, fieldBuffers[13], 0, bb.length);
            fieldStates[13] = bb.length;
            setDataLength(fieldStates[13]);
        }
        // Clears any offset left by setDataRange, since the data now starts at index 0.
        dataOffset = 0;
    }

    /*
     * Similar to setDataBytes(), except that it takes a range of the given
     * array.  Without encryption the array is kept by reference together
     * with the offset, instead of being copied.
     */
    public void setDataRange(final byte[] bb, final int offsetParam, final int lenParam) throws InvalidFieldValueException {
        byte[] b2;
        if (lenParam > maxDataLength) {
            throw new InvalidFieldValueException("CxnetParser: Error - Data field overflows while setting a byte array....");
        }
        int crypto;
        try {
            crypto = getCryptoId();
        } catch (Exception e) {
            throw new InvalidFieldValueException(e.getMessage());
        }

        if (crypto == 1) {
            BlockChainCipher crypt = new BlockChainCipher();
            b2 = crypt.encryptRange(bb, offsetParam, lenParam);
            if (b2.length > maxDataLength) {
                throw new InvalidFieldValueException("CxnetParser: Error - Data field overflows while setting a byte array....");
            }
            if (fieldBuffers[13] == null || fieldBuffers[13].length < b2.length) {

                fieldBuffers[13] = new byte[b2.length];
            }
            System.arraycopy(b2, 0, fieldBuffers[13], 0, b2.length);
            fieldStates[13] = b2.length;
            setDataLength(fieldStates[13]);
            dataOffset = 0;
        } else {
            fieldBuffers[13] = bb;
            fieldStates[13] = lenParam;
            setDataLength(fieldStates[13]);
            // Until the data is replaced, later changes to that range of bb are what writePacket
            // sends.
            dataOffset = offsetParam;
        }
    }

    public void setDirection(int fieldValue) {
        if (fieldValue < 256) {
            setField(4, fieldValue);
            // Any nonzero direction forces version 3; zero leaves the version as it was.
            if (fieldValue != 0) {
                setVersion(3);
            }
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - Direction field value is invalid while setting...."));
        }

    }

    public void setDataLength(int value) {
        if (value >= 0 && value <= maxDataLength) {
            setField(5, value);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - DLength field value is invalid while setting...."));
        }
    }

    /**
     * Accepts 16 to 32767. Once Options has a state of 0 or more, TotalLength is rewritten as
     * HeaderLength + 27 + options, e.g. 32 + 27 + 8 = 67. While Options is still -100, TotalLength
     * is left for setOptionsBytes or clearOptions.
     */
    public void setHeaderLength(int value) {
        if (value >= 16 && value <= Short.MAX_VALUE) {
            setField(3, value);
            if (fieldStates[12] >= 0) {
                // keep optionLength, if there & is set.
                setTotalLength(value + 27 + fieldStates[12]);
            }
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - HLength field value is invalid while setting...."));
        }
    }

    public void clearFrom() {
        setFromString("00000000000000000000000000000000");
    }

    public void setFromString(final String fields) {
        byte[] bb;
        // clearFrom passes 32 hex digits, which decode to 16 bytes, the smallest From length that
        // setHeaderLength and isComplete accept.
        bb = HexCodec.decode(fields);
        setFromBytes(bb);
        setHeaderLength(bb.length);
    }

    public void setFromBytes(final byte[] bb) {
        // Lengths up to 32766 are copied into a buffer that is only grown; setHeaderLength then
        // requires at least 16.
        if (!(bb.length >= Short.MAX_VALUE)) {
            if (fieldBuffers[11] == null || fieldBuffers[11].length < bb.length) {
                fieldBuffers[11] = new byte[bb.length];
            }
            System.arraycopy(bb, 0, fieldBuffers[11], 0, bb.length);
            fieldStates[11] = bb.length;
            setHeaderLength(bb.length);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - From field value is invalid while setting...."));
        }
    }

    public void setTotalLength(int value) {
        if (value >= 0 && value <= Short.MAX_VALUE) {
            setField(2, value);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - HLength field value is invalid while setting...."));
        }
    }

    public void setName(int value) {
        // Only 'A' is accepted. Besides the name, this sets ServerID to "**" and direction 0, so
        // other values for those must be set after this call.
        if (value == 'A') {
            setField(0, value);
            setServerId("**");
            setDirection(0);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - Name field value is invalid while setting...."));
        }
    }

    public void clearOptions() {
        // State 0 rather than -100 counts Options as present and empty, so isComplete passes when
        // TotalLength is From + 27; this sets that total once From exists.
        fieldStates[12] = 0;
        if (fieldStates[11] > 0) {
            setTotalLength(fieldStates[11] + 27);
        }
    }

    public void setOptionsInt(final int value) {
        byte[] bb;

        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            // Options become the int's 4 bytes before any encryption.
            bb = ByteUtils.intToBytes(value, 4);

            try {
                setOptionsBytes(bb);
            } catch (InvalidFieldValueException e) {
                throw sneakyThrow(e);
            }
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - Options field overflows while setting a int...."));
        }
    }

    public void setOptionsString(final String input) {
        byte[] bb;

        // Checks characters before encoding; setOptionsBytes repeats the check on the UTF-8 byte
        // count.
        if (input.length() > (Short.MAX_VALUE - 27)) {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error -  Options field overflows while setting a String"));
        }
        try {
            bb = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupported) {
            bb = input.getBytes();
        }
        try {
            setOptionsBytes(bb);
        } catch (InvalidFieldValueException e) {
            throw sneakyThrow(e);
        }
    }

    public void setOptionsProperties(final Properties data) throws InvalidFieldValueException {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            data.store(outStream, null);
            setOptionsBytes(outStream.toByteArray());
        } catch (Exception e) {
            throw new InvalidFieldValueException("CxnetParser: Error - Option transform failure while setting a Properties object....");
        }
    }

    public void setOptionsBytes(final byte[] bb) throws InvalidFieldValueException {
        byte[] b2;

        // The limit 32767 - 27 = 32740 leaves room for the fixed fields in TotalLength; From must
        // still fit as well, or setTotalLength throws.
        if (bb.length > Short.MAX_VALUE - 27) {
            throw new InvalidFieldValueException("CxnetParser: Error - Options field overflows (" + bb.length + ", maximum:" + (Short.MAX_VALUE - 27) + ") "
                    + "while setting a byte array....");
        }

        int crypto;
        try {
            // As with data, CryptoID must be set before options, because it decides whether they
            // are encrypted.
            crypto = getCryptoId();
        } catch (Exception e) {
            throw new InvalidFieldValueException(e.getMessage());
        }

        if (crypto == 1) {
            BlockChainCipher crypt = new BlockChainCipher();

            b2 = crypt.encrypt(bb, 0);
            if (b2.length > Short.MAX_VALUE - 27) {
                throw new InvalidFieldValueException("CxnetParser: Error - Options field overflows (" + b2.length + ", maximum:" + (Short.MAX_VALUE - 27) + ") "
                        + "while setting a byte array....");
            }

            if (fieldBuffers[12] == null || fieldBuffers[12].length < b2.length) {

                fieldBuffers[12] = new byte[b2.length];
            }
            System.arraycopy(b2, 0, fieldBuffers[12], 0, b2.length);
            fieldStates[12] = b2.length;
            if (fieldStates[11] < 0) {
                // Without From, TotalLength cannot be worked out yet. Options now has a
                // nonnegative state, so setHeaderLength fills in the total when From arrives.
                return; // from has not been set yet, so return
            }
            setTotalLength(fieldStates[11] + 27 + fieldStates[12]);
        } else {
            if (fieldBuffers[12] == null || fieldBuffers[12].length < bb.length) {

                fieldBuffers[12] = new byte[bb.length];
            }
            System.arraycopy(bb, 0, fieldBuffers[12], 0, bb.length);
            fieldStates[12] = bb.length;
            if (fieldStates[11] < 0) {
                return;
            }
            setTotalLength(fieldStates[11] + 27 + fieldStates[12]);
        }
    }

    public void readPacket(final DataInputStream input) throws CxsStreamException {
        // Buffers and sizes from the previous packet are kept and only states and the data offset
        // are reset, so one parser can read packet after packet.
        initFields(false);
        dataOffset = 0;

        // Errors from readHeader and readBody come through sneakyThrow. Checked exceptions such as
        // EndOfStreamException, InvalidPacketException or ConnectionResetException can therefore
        // escape here without being declared.
        readHeader(input);

        readBody(input);
    }

    public void setServerId(final String value) {

        // Uses the platform default charset; exactly two bytes must result.
        byte[] bb = value.getBytes();

        if (bb.length != 2) {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - ServerID field value is invalid while setting...."));
        }

        System.arraycopy(bb, 0, fieldBuffers[9], 0, bb.length);
        fieldStates[9] = bb.length;

    }

    @Override
    public Object clone() {
        try {
            CxnetParser copy = (CxnetParser) super.clone();

            // Copies the outer array, then each buffer up to From, and Options only when it holds
            // bytes. Fixed fields, From and set Options can then be changed on the copy without
            // touching the original.
            copy.fieldBuffers = this.fieldBuffers.clone();
            for (int i = 0; i < 12; i++) {
                if (this.fieldBuffers[i] != null) {
                    copy.fieldBuffers[i] = this.fieldBuffers[i].clone();
                }
            }
            if (fieldStates[12] > 0 && fieldBuffers[12] != null) {
                copy.fieldBuffers[12] = this.fieldBuffers[12].clone();
            }

            copy.fieldStates = this.fieldStates.clone();

            copy.fieldSizes = this.fieldSizes.clone();

            return copy;

        } catch (CloneNotSupportedException e) {

            throw new InternalError(e.toString());
        }
    }

    public void setServiceId(int value) {
        if (value <= Short.MAX_VALUE && value >= Short.MIN_VALUE) {
            setField(6, value);
        } else {
            throw sneakyThrow(new InvalidFieldValueException("CxnetParser: Error - ServiceID field value is invalid while setting...."));
        }
    }

    public void writePacket(final DataOutputStream output) throws InvalidPacketException, IOException {
        writeFields(output);
        output.flush();
    }

    public void clearConferenceId() {
        setConferenceId(0);
    }

    public void setConferenceId(long value) {
        setConferenceIdBytes(ByteUtils.longToBytes(value, 8));
    }

    public void setConferenceIdString(String conferenceId) {
        byte[] bb;
        // The 32-zero string clears the ID. Any other value must be at most 12 characters and
        // parse as a decimal long, or it becomes InvalidFieldValueException.
        if (conferenceId.equals("00000000000000000000000000000000")) {
            clearConferenceId();
        } else {
            try {
                if (conferenceId.length() > 12) {
                    throw new Exception();
                }
                long v = Long.parseLong(conferenceId);
                bb = ByteUtils.longToBytes(v, 8);
                setConferenceIdBytes(bb);
            } catch (Exception e) {
                throw sneakyThrow(new InvalidFieldValueException("Invalid Conference ID"));
            }
        }
    }

    public void setConferenceIdBytes(byte[] bb) {
        // Copies bb.length bytes into the 8-byte buffer. getConferenceIdBytes accepts the field
        // only when exactly 8 bytes were stored.
        System.arraycopy(bb, 0, fieldBuffers[10], 0, bb.length);
        fieldStates[10] = bb.length;
    }

    public void setVersion(int value) {
        // No range check here; writeFields rejects versions other than 1, 2 or 3.
        setField(1, value);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler asks for no throws
        // clause while the original exception object is thrown unchanged. The RuntimeException
        // return type lets callers write throw sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
