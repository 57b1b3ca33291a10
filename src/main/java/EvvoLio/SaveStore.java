package EvvoLio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key/value save data in the "save" record store. Each record holds an int key followed by a UTF
 * string.
 */
public class SaveStore {
    protected RecordStore store = null;
    protected RecordEnumeration records = null;
    public SaveStore(){
        try{
            // If opening fails, the exception is swallowed and store and records stay null, so
            // lookup returns "" and append and save return false.
            store = RecordStore.openRecordStore("save", true);
            // The enumeration is kept updated, so records added later show up after reset().
            records = store.enumerateRecords(null, null, true);
        }catch(RecordStoreException e){}
    }

    /**
     * Always adds a new record, even when the key already exists. lookup returns the first match
     * in enumeration order.
     */
    public boolean append(int key, String value){
        //prepare the record
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream das = new DataOutputStream(bas);
        try{ das.writeInt(key); das.writeUTF(value); }catch(IOException e){}
        byte[] data = bas.toByteArray();

        //add the record
        try{ store.addRecord(data,0,data.length ); }
        catch(Exception e){
          return false;
        }
        return true;
    }

    /**
     * Returns "" both when no record has the key and when reading fails, so an empty value looks
     * the same as a missing key.
     */
    public String lookup(int key){
      String name = "";
      int recordId = 0;
      ByteArrayInputStream bis;
      DataInputStream dis;
      int storedKey = 0;
      try{
        records.reset();
        while (records.hasNextElement()) {
          recordId = records.nextRecordId();
          bis = new ByteArrayInputStream(store.getRecord(recordId));
          dis = new DataInputStream(bis);
          try{ storedKey = dis.readInt();name = dis.readUTF();
               if( storedKey == key ){
                 return (name);
               }
             }//try
             catch(EOFException e){}//catch
        } // while
      } // try
      catch(Exception e){}
      return("");
    }

    /**
     * save never adds records. It overwrites the record whose key matches. With no match, or an
     * empty store, the id stays 0 and it returns false.
     */
    public boolean save(int key, String value){
      int targetId = 0;
      int rec = 0;
      ByteArrayInputStream bis;
      DataInputStream dis;
      int storedKey = 0;
      try{
        records.reset();
        while (records.hasNextElement()) {
          rec = records.nextRecordId();
          bis = new ByteArrayInputStream(store.getRecord(rec));
          dis = new DataInputStream(bis);
          try{ storedKey = dis.readInt();
               dis.readUTF();
               if( storedKey == key ){
                   targetId = rec;
                   break;
               }// if key
             }//try
             catch(EOFException e){}//catch
        } // while
      } // try
      catch(Exception e){}
      //prepare the record
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
      DataOutputStream das = new DataOutputStream(bas);
      try{ das.writeInt(key); das.writeUTF(value); }catch(IOException e){}
      byte[] data = bas.toByteArray();

      //overwrite the record
      try{ store.setRecord(targetId,data,0,data.length ); }
        catch(Exception e){ return(false); }
      return(true);
    }

}
