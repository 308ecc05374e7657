/*
 * Keeps settings and progress as string pairs. The constructor fills the first-run defaults and
 * then loads the stored values. get falls back to a default, set changes memory only, and save
 * writes everything to a single record that the next load reads back. Only keys with a first-run
 * value can be read.
 */
package app.mothership;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

// The saved settings and progress, kept in one RecordStore.
public final class Config {
    private static final String STORE_NAME = "mothership";
    private Hashtable values = new Hashtable();
    /**
     * Defines the known keys. get ignores any key missing here, even one given to set or read from
     * the store.
     */
    private Hashtable firstRunValues = new Hashtable();

    public Config() {
        this.firstRunValues.put("exp", "0");
        this.firstRunValues.put("money", "0");
        this.firstRunValues.put("b_money", "500");
        this.firstRunValues.put("gk_curr", "0");
        for (int i = 0; i < 10; ++i) {
            // Keys g0_g to g9_g.
            this.firstRunValues.put("g" + i + "_g", "0");
        }
        this.firstRunValues.put("mj_zc_m", "0");
        this.firstRunValues.put("mj_m_jh", "0");
        this.firstRunValues.put("fys", "6");
        this.load();
    }

    // {value, first-run value}, or null for an unknown key.
    public String[] get(final String key) {
        final String firstRunValue = (String)this.firstRunValues.get(key);
        if (firstRunValue == null) {
            return null;
        }
        final String value = (String)this.values.get(key);
        return new String[] { value != null ? value : firstRunValue, firstRunValue };
    }

    public void set(final String key, final String value) {
        // Only memory changes; nothing reaches the store until save.
        this.values.put(key, value);
    }

    public void save() {
        RecordStore store = null;
        try {
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            final DataOutputStream dataOut = new DataOutputStream(byteOut);
            // Record layout: the pair count as an int, then each key and value as modified UTF-8
            // in Hashtable order. load reads them back in the same order.
            dataOut.writeInt(this.values.size());
            final Enumeration keys = this.values.keys();
            while (keys.hasMoreElements()) {
                final String key = (String)keys.nextElement();
                dataOut.writeUTF(key);
                dataOut.writeUTF((String)this.values.get(key));
            }
            dataOut.flush();
            final byte[] data = byteOut.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // The first save adds the record; later saves overwrite record 1, the one load reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not writing failed, so an opened store is always closed; a failure is
        // only printed.
        close(store);
    }

    private void load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                final DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // A read failure midway keeps the pairs read so far, and the defaults still cover
                // the rest.
                final int count = dataIn.readInt();
                for (int i = 0; i < count; ++i) {
                    final String key = dataIn.readUTF();
                    this.values.put(key, dataIn.readUTF());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        close(store);
    }

    private static void close(final RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
