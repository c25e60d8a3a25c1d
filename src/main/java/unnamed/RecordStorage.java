/*
 * Saves and loads one BillingInfo in record 1 of an RMS record store named from the given ids and
 * version. loadRecord and saveRecord each open the store through openStore, read or write, and
 * close it in a finally block. A record holds the state int, followed by a fixed sequence of
 * fields only when that state is below version. The two methods must keep the same field order and
 * the same condition, or loading misreads the data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Manage record storage of the billing info
 *
 */
public class RecordStorage {
    
    
    /**
     * Open store built from the given ids
     * @return RecordStore object, or null if it can't be opened
     */
    private static RecordStore openStore(String bid, String pid, String cid, String exid, int version) {
        // Creates the store if it is missing, with AUTHMODE_ANY and write access on. On any
        // failure the trace is printed and null returned, which makes both callers give up
        // quietly.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(buildStoreName(bid, pid, cid, exid, version),
                true, RecordStore.AUTHMODE_ANY, true);

        } catch (Exception e) {
                e.printStackTrace();
        }
        return rs;
    }
        
    /**
    * build RecordStore name.
    */
    public static String buildStoreName(
        String bid, String pid, String cid, String exid, int version) {
        // A null or empty cid becomes "00"; for example bid "1", pid "2", cid "" and version 3
        // give "dcn12003". RMS limits store names to 32 characters, so long ids make
        // openRecordStore fail.
        if (cid == null || cid.length() == 0)
            cid = "00";
        if (exid == null || exid.length() == 0)
            exid = "000";
        StringBuffer sb = new StringBuffer();
        sb.append("dcn").append(bid).append(pid).append(cid).append(version);
        return sb.toString();
    }
        
    /**
     * Load the stored record; returns null if there is none
     *
     */
	public static BillingInfo loadRecord(
		String bid, String pid, String cid, String exid, int version) {
		RecordStore rs = openStore(bid, pid, cid, exid, version);
		if (rs == null) return null;
		try {
			// An empty store returns null; the finally block still closes the store.
			if (rs.getNumRecords() == 0) return null;
			byte[] data = new byte[rs.getRecordSize(1)];
			int size = rs.getRecord(1, data, 0);
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, size);
			DataInputStream dis = new DataInputStream(bais);
		
			BillingInfo rec = new BillingInfo();
			int state = dis.readInt(); 
			rec.setState(state);
			// Example: with version 2, a saved state of 1 carries all the fields and a state of 2
			// only the int. The length test skips the fields when the record holds the state
			// alone.
			if (state < version && data.length > 4) {
				// Read in exactly the order saveRecord writes them.
				rec.setPrice(dis.readInt());
				rec.setFeeNumber(dis.readUTF());
				rec.setContent(dis.readUTF());
				rec.setTip(dis.readUTF());
				rec.setCount(dis.readInt());
				rec.setFreeNumber(dis.readUTF());
				rec.setFreeContent(dis.readUTF());
				rec.setEnabled(dis.readBoolean());
				rec.setLevel(dis.readInt());
				rec.setTime(dis.readLong());
			}
			bais.close();
			dis.close();
			return rec;
		} catch (Exception e) { 
			e.printStackTrace(); 
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) { e.printStackTrace(); }
		}
		return null;
	}

    /**
     * Save data
     * @param billingInfo
     * @param bid
     * @param pid
     * @param cid
     * @param exid
     * @param version
     */
    public static void saveRecord(
        BillingInfo billingInfo, String bid, String pid, String cid, String exid, int version) {
        RecordStore rs = openStore(bid, pid, cid, exid, version);
        if (rs == null) return;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            dos.writeInt(billingInfo.getState());

			if (billingInfo.getState() < version) {
				dos.writeInt(billingInfo.getPrice());
				// writeUTF throws NullPointerException on a null string; the catch below then
				// skips the save and leaves the old record in place.
				dos.writeUTF(billingInfo.getFeeNumber());
				dos.writeUTF(billingInfo.getContent());
					
				dos.writeUTF(billingInfo.getTip());
				dos.writeInt(billingInfo.getCount());
				dos.writeUTF(billingInfo.getFreeNumber());
				dos.writeUTF(billingInfo.getFreeContent());

				dos.writeBoolean(billingInfo.isEnabled());
				dos.writeInt(billingInfo.getLevel());
				dos.writeLong(billingInfo.getTime());
				
			}
                        
            byte[] data = baos.toByteArray();
            // The first save adds the record, which gets id 1 in a new store; every later save
            // overwrites id 1.
            if (rs.getNumRecords() == 0) { // new
                rs.addRecord(data, 0, data.length);
            } else { // modify
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }    
        }
    }
}
