/*
 * Reads one record store: load(id) loads a record, then its value is read with the type that the
 * save methods wrote.
 */
package vpa.a;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordReader {
    private final RecordStore rs;
    private DataInputStream in;

    public RecordReader(RecordStore rs) {
        this.rs = rs;
    }

    public void load(int id) throws RecordStoreException {
        in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
    }

    public String readUTF() throws IOException {
        return in.readUTF();
    }

    public boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }
}
