/*
 * Persists datamodels in MIDP record stores, one record per model holding its serialized state.
 * Each Impl pairs a store name with a prototype model whose createInstance supplies the objects
 * that records are decoded into. The read and write methods open the store on demand and leave it
 * open until close is called, so the RecordStore handle is the only state an Impl changes.
 */
package com.calmetor.timetrack.store;

import com.calmetor.timetrack.datamodel.BaseDatamodel;
import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.datamodel.ProjectEntryList;
import com.calmetor.timetrack.datamodel.TimeEntryList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Record store access for the persisted datamodels.
 */
public class RmsStore
{
    private static final Logger log = LoggerFactory
            .getLogger(RmsStore.class);

    /**
     * Shared instances; each keeps its own handle and is opened and closed independently of the
     * others.
     */
    public static final Impl CONFIGURATION =
       createImpl("ConfigurationStore", new Configuration());

    public static final Impl TIMEENTRYLIST =
        createImpl("TimeEntryStore", new TimeEntryList());
    
    public static final Impl PROJECTENTRIESLIST =
        createImpl("ProjectEntriesStore", new ProjectEntryList());

    
    public static Impl createImpl(String storeName, BaseDatamodel targetObject)
    {
        return new Impl(storeName, targetObject);
    }
    
    public static class Impl{
        
        private String storeName;
        /**
         * Null while closed; isOpen relies on this, and close resets it so a later open reopens
         * the store.
         */
        private RecordStore recordStore;
        private BaseDatamodel targetObject;


        public Impl(String storeName, BaseDatamodel targetObject)
        {
            this.storeName=storeName;
            this.targetObject = targetObject;
            recordStore = null;
        }
        
        public BaseDatamodel targetObject()
        {
            return targetObject;
        }
        
        public void open() throws RecordStoreException{
            if(isOpen()){
                return;
            }
            // The true flag creates the store on first use, so opening does not fail just because
            // nothing has been saved yet.
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        
        public void close() throws RecordStoreException{
            if(!isOpen()){
                return;
            }
            recordStore.closeRecordStore();
            recordStore = null;
        }
        
        /**
         * Decodes every record into a new instance of the prototype's type and returns them in
         * enumeration order, which MIDP leaves unspecified when no comparator is given; an empty
         * store yields an empty Vector, never null.
         */
        public Vector readAllRecords() throws RecordStoreException{
            ensureRecordStoreIsOpened();
            Vector records = new Vector();
            
            int totalRecords = recordStore.getNumRecords();
            
            if(totalRecords == 0){
                return records;
            }
            RecordEnumeration enumerateRecords = recordStore.enumerateRecords(null, null, false);
            
            while(enumerateRecords.hasNextElement()){
                byte[] recordBytes = enumerateRecords.nextRecord();
                BaseDatamodel readDatamodel = targetObject.createInstance();
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordBytes));
                try{
                    readDatamodel.readState(input);
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The enumeration is released before rethrowing, as on the normal exit path,
                    // and the IOException is folded into a RecordStoreException carrying the store
                    // name.
                    enumerateRecords.destroy();
                    throw new RecordStoreException("Store = "+storeName+", Error = "+e.getMessage());
                }
                records.addElement(readDatamodel);
            }
            enumerateRecords.destroy();
            return records;
        }
        
        public BaseDatamodel storeOrUpdate(BaseDatamodel datamodel) throws RecordStoreException{
            ensureRecordStoreIsOpened();
            int originalId = datamodel.getId();
            // A negative id marks an unsaved model, which takes the id the store reports as next,
            // e.g. 5 after records 1 to 4 were added; addRecord below is relied on to assign that
            // same id.
            int newId = originalId < 0 ? recordStore.getNextRecordID():datamodel.getId();
            // The id is set before writeState so the state is serialized from a model that already
            // carries its final id.
            datamodel.setId(newId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(baos);
            try{
                datamodel.writeState(output);
                byte[] record = baos.toByteArray();
                output.close();
                // Branches on the original id because newId is never negative here; an existing id
                // must name a live record or setRecord throws.
                if(originalId < 0){
                    recordStore.addRecord(record, 0, record.length);
                }
                else{
                    recordStore.setRecord(newId, record, 0, record.length);
                }
                return datamodel;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new RecordStoreException("Store = "+storeName+", Error = "+e.getMessage());
            }
        }

        /**
         * Returns the first model from readAllRecords, or null for an empty store; with
         * unspecified enumeration order this need not be the lowest record id.
         */
        public BaseDatamodel loadFirstEntry() throws RecordStoreException{
            Vector allRecords = readAllRecords();
            if(log.isInfoEnabled()){
                log.info("Total "+targetObject+" records found at the startup = "+(allRecords != null? allRecords.size():0));
            }
            if(allRecords != null && allRecords.size() > 0){
                BaseDatamodel firstEntry = (BaseDatamodel)allRecords.elementAt(0);            
                if(log.isInfoEnabled()){
                    log.info(targetObject+" loaded at startup = " + firstEntry);
                }
                return firstEntry;
            }
            return null;
        }
        
        public boolean isOpen(){
            if(recordStore != null){
                return true;
            }
            return false;
        }
        
        private void ensureRecordStoreIsOpened() throws RecordStoreException
        {
            if(isOpen()) return;
            open();
        }

    }

}
