package mivevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high score of each level, kept in a record store so that it survives closing the MIDlet.
 * The store holds one record of 30 ints, level 1 first.
 */
public final class Settings {
    private static final String STORE_NAME = "settings";
    int[] highScores = new int[30];

    /**
     * Reads the stored scores. With no store yet, or one that cannot be read, all stay 0.
     */
    public Settings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < highScores.length; i++) {
                highScores[i] = in.readInt();
            }
        } catch (Exception ex) {
        }
        close(store);
    }

    /**
     * Writes the scores back. The flag is the caller's "scores changed"; since the store holds
     * nothing but scores, every call writes them.
     */
    final void save(boolean scores) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < highScores.length; i++) {
                out.writeInt(highScores[i]);
            }
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        close(store);
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }
}
