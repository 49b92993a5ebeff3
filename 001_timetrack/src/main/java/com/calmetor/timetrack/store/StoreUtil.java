/*
 * Encodes optional strings, longs, datamodels and Vectors of datamodels for record data, writing a
 * boolean presence flag before each value so that null survives a round trip. Each read method
 * consumes exactly what its write counterpart produced, so callers must read fields in the same
 * order they wrote them. Datamodels are decoded through a prototype's createInstance, and
 * loadFirstEntry wraps a store read so that failures become null.
 */
package com.calmetor.timetrack.store;

import com.calmetor.timetrack.datamodel.BaseDatamodel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Helpers to write and read nullable values and datamodels.
 * Each value is preceded by a flag telling whether it is present.
 */
public class StoreUtil
{
    private static final Logger log = LoggerFactory
            .getLogger(StoreUtil.class);

    public static void writeString(DataOutputStream output, String value) throws IOException{
        output.writeBoolean(value != null);
        if(value != null){
            // writeUTF throws UTFDataFormatException, an IOException, if the modified UTF-8 form
            // of the value exceeds 65535 bytes.
            output.writeUTF(value);
        }
    }
    
    public static String readString(DataInputStream input) throws IOException{
        return input.readBoolean()? input.readUTF():null;
    }
    
    public static void writeLong(DataOutputStream output, Long value) throws IOException{
        output.writeBoolean(value != null);
        if(value != null){
            output.writeLong(value.longValue());
        }
    }
    
    public static Long readLong(DataInputStream input) throws IOException{
        return input.readBoolean()? new Long(input.readLong()):null;
    }

    public static void writeBaseDatamodel(DataOutputStream output, BaseDatamodel datamodel) throws IOException{
        output.writeBoolean(datamodel != null);
        if(datamodel != null){
            datamodel.writeState(output);
        }
    }
    
    public static void writeBaseDatamodelList(DataOutputStream output, Vector list) throws IOException{
        output.writeBoolean(list != null);
        if(list != null){
            // Layout is presence flag, element count, then a flag and state per element, so null
            // elements keep their positions.
            output.writeInt(list.size());
            int j = list.size();
            for (int i = 0; i < j; i++){
                BaseDatamodel model = (BaseDatamodel)list.elementAt(i);
                output.writeBoolean(model != null);
                if(model != null){
                    model.writeState(output);
                }
            }
        }
    }
    
    public static BaseDatamodel readBaseDatamodel(DataInputStream input, BaseDatamodel target) throws IOException{
        boolean isPresent = input.readBoolean();
        if(isPresent){
            BaseDatamodel instance = target.createInstance();
            instance.readState(input);
            return instance;
        }
        else{
            return null;
        }
    }
    
    public static Vector readBaseDatamodelList(DataInputStream input, BaseDatamodel target) throws IOException{
        Vector result = null;
        boolean isPresent = input.readBoolean();
        if(isPresent){
            int size = input.readInt();
            // A mismatched stream can yield a negative size here, which makes the Vector
            // constructor throw IllegalArgumentException.
            result = new Vector(size);
            for (int i = 0; i < size; i++)
            {
                isPresent = input.readBoolean();
                if(isPresent){
                    BaseDatamodel newInstance = target.createInstance();
                    newInstance.readState(input);
                    result.addElement(newInstance);
                }
                else{
                    // Null is stored in place so the list keeps the size and order that were
                    // written.
                    result.addElement(null);
                }
            }
        }
        return result;
    }
    
    /**
     * Turns a RecordStoreException into a logged error and a null result, so callers get null both
     * for an empty store and for a failed read.
     */
    public static Object loadFirstEntry(RmsStore.Impl store)
    {
        try
        {
            return store.loadFirstEntry();
        }
        catch (RecordStoreException e)
        {
            log.error("First entry for "+store.targetObject()+" could not be loaded", e);
            return null;
        }        
    }    
}
