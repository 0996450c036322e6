/*
 * Reads one record store: a(id) loads a record, then its value is read with the type that the
 * save methods wrote.
 */
package vpa.a;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class d {
    private final RecordStore rs;
    private DataInputStream in;

    public d(RecordStore rs) {
        this.rs = rs;
    }

    public void a(int id) throws RecordStoreException {
        in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
    }

    public String a_5() throws IOException {
        return in.readUTF();
    }

    public boolean a() throws IOException {
        return in.readBoolean();
    }

    public int a_4() throws IOException {
        return in.readInt();
    }
}
