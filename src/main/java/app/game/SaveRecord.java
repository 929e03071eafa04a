package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record stored with DataOutputStream, with every byte XORed with 4. toBytes and fromBytes must
 * write and read the fields in the same order.
 */
public final class SaveRecord {
   
protected int recordType;

/** Version string */
protected  String versionText;


protected String title;

private int flags;

protected int level;

/**
 * String array holding the stored values.
 */
private String[] values;

   
/**
 * Returns the integer part of the version text.
 * e.g. "2.1" -> 2, "12" -> 12.
 */
protected final int getVersionCode() {
    // Uses only the digits before the first '.'; anything non-numeric there throws
    // NumberFormatException.
    if (versionText.indexOf('.') != -1) {
        return Integer.parseInt(versionText.substring(0, versionText.indexOf('.')));
    }
    return Integer.parseInt(versionText);
}

/**
 * Returns the fourth stored value; the argument is not used.
 *
 * @param stationIndex unused
 * @return the value at index 3
 */
protected final String getLabel(int stationIndex) {
    // Needs at least four values.
    return this.values[3];
}

/**
 * Serialises this SaveRecord to a byte[] using DataOutputStream.
 * The bytes are each XOR'd with 0x04 for a very light obfuscation.
 *
 * Wire format:
 *   byte  recordType
 *   utf   versionText
 *   utf   title
 *   byte  flags
 *   byte  level
 *   byte  values.length
 *   utf[] values
 *
 * @return XOR-encoded byte array, or null on error
 */
public final byte[] toBytes() {
    ByteArrayOutputStream byteStream = null;
    DataOutputStream dataOutputStream = null;
    byte[] resultBytes = null;
    try {
        byteStream = new ByteArrayOutputStream();
        dataOutputStream = new DataOutputStream(byteStream);
        // writeByte keeps the low 8 bits and readByte returns them signed, so these three fields
        // round-trip only within -128..127.
        dataOutputStream.writeByte(this.recordType);
        dataOutputStream.writeUTF(this.versionText);
        dataOutputStream.writeUTF(this.title);
        dataOutputStream.writeByte(this.flags);
        dataOutputStream.writeByte(this.level);
        // The count has the same limit: more than 127 values reads back negative, and fromBytes
        // fails.
        dataOutputStream.writeByte(this.values.length);
        for (int i = 0; i < this.values.length; i++) {
            // A null value makes writeUTF throw; the exception is swallowed and toBytes returns
            // null.
            dataOutputStream.writeUTF(this.values[i]);
        }
        resultBytes = byteStream.toByteArray();
        for (int i = 0; i < resultBytes.length; i++) {
            // XOR is its own inverse, so fromBytes decodes with the same 4.
            resultBytes[i] ^= 4;
        }
    }
    catch (Exception e) {
    }
    finally {
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            }
            catch (IOException e) {
            }
        }
        if (byteStream != null) {
            try {
                byteStream.close();
            }
            catch (IOException e) {
            }
        }
    }
    return resultBytes;
}

/**
 * Deserialises a SaveRecord from an XOR-encoded byte array (see toBytes()).
 */
public final void fromBytes(byte[] encodedBytes) throws IOException {
    ByteArrayInputStream byteStream = null;
    DataInputStream dataInputStream = null;
    try {
        // Decodes the caller's array in place, so it holds plain bytes afterwards.
        for (int i = 0; i < encodedBytes.length; i++) {
            encodedBytes[i] ^= 4;
        }
        byteStream = new ByteArrayInputStream(encodedBytes);
        dataInputStream = new DataInputStream(byteStream);
        // A read failure is passed on to the caller. Fields read before it keep their new values,
        // and the rest keep their old ones.
        this.recordType = dataInputStream.readByte();
        this.versionText = dataInputStream.readUTF();
        this.title = dataInputStream.readUTF();
        this.flags = dataInputStream.readByte();
        this.level = dataInputStream.readByte();
        int valueCount = dataInputStream.readByte();
        this.values = new String[valueCount];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = dataInputStream.readUTF();
        }
    }
    finally {
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            }
            catch (IOException e) {
            }
        }
        if (byteStream != null) {
            try {
                byteStream.close();
            }
            catch (IOException e) {
            }
        }
    }
}
}
