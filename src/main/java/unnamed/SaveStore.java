/*
 * Wraps one named RMS record store for simple save data. Each method opens the store by name,
 * creating it if absent, does one read or write, and closes it again, so no handle is kept between
 * calls. The read and write methods print failures and record them in errorCode as 1 not found, 2
 * not open, 3 full, 5 bad record id, 7 other store error. Writes return that code; reads return
 * null instead, and recordCount returns 0 and only prints.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore
{
    private String storeName;
    /**
     * Starts at 0 and is only overwritten by a failure, never cleared, so a returned code reflects
     * the most recent failure on this instance.
     */
    private byte errorCode;

    public SaveStore( String storeName )
    {
        errorCode = 0;
        this.storeName = storeName;
    }

    public final byte[][] readAll()
    {
        byte records[][] = null;
        RecordStore recordStore = null;
        try
        {
            // The second argument creates the store when missing, so a first run reads an empty
            // store rather than failing.
            recordStore = RecordStore.openRecordStore( storeName, true );
            int nRecords = recordStore.getNumRecords();
            // An empty store yields null, not an empty array, so callers must check for null.
            if( nRecords == 0 )
            {
                records = null;
            }
            else
            {
                records = new byte[ nRecords ][];
                // Assumes record ids run 1 to n; if one is missing, getRecord throws, code 5 is
                // set, and the partly filled array with null slots is returned.
                for( int i = 0; i < nRecords; i++ )
                {
                    records[ i ] = recordStore.getRecord( i + 1 );
                }
            }
        }
        catch( InvalidRecordIDException invalidrecordidexception )
        {
            invalidrecordidexception.printStackTrace();
            errorCode = 5;
        }
        catch( RecordStoreNotOpenException recordstorenotopenexception )
        {
            recordstorenotopenexception.printStackTrace();
            errorCode = 2;
        }
        catch( RecordStoreNotFoundException recordstorenotfoundexception )
        {
            recordstorenotfoundexception.printStackTrace();
            errorCode = 1;
        }
        catch( RecordStoreException recordstoreexception )
        {
            recordstoreexception.printStackTrace();
            errorCode = 7;
        }
        finally
        {
	        try
	        {
	            // Null when opening failed, in which case there is nothing to close.
	            if( recordStore != null ) recordStore.closeRecordStore();
	        }
	        catch( RecordStoreException recordstoreexception1 )
	        {
	            recordstoreexception1.printStackTrace();
	        }
        }
        return records;
    }

    /**
     * Adds data as a new record at the end; data must be non-null since its length is read.
     * Returns errorCode, which is 0 only if no failure has happened on this instance.
     */
    public final byte appendRecord( byte data[] )
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore( storeName, true );
            recordstore.addRecord( data, 0, data.length );
        }
        catch( RecordStoreFullException recordstorefullexception )
        {
            errorCode = 3;
            recordstorefullexception.printStackTrace();
        }
        catch( RecordStoreNotFoundException recordstorenotfoundexception )
        {
            errorCode = 1;
            recordstorenotfoundexception.printStackTrace();
        }
        catch( RecordStoreException recordstoreexception )
        {
            errorCode = 7;
            recordstoreexception.printStackTrace();
        }
        catch( Throwable throwable )
        {
            // any other failure is ignored
        }
        finally
        {
	        try
	        {
	            if( recordstore != null ) recordstore.closeRecordStore();
	        }
	        catch( RecordStoreNotOpenException recordstorenotopenexception )
	        {
	            recordstorenotopenexception.printStackTrace();
	        }
	        catch( RecordStoreException recordstoreexception1 )
	        {
	            recordstoreexception1.printStackTrace();
	        }
        }
        return errorCode;
    }

    /**
     * Replaces the contents of record id i; an id that is not present raises a
     * RecordStoreException subclass, which is recorded here as code 7.
     */
    public final byte updateRecord( int i, byte data[] )
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore( storeName, true );
            recordstore.setRecord( i, data, 0, data.length );
        }
        catch( RecordStoreFullException recordstorefullexception )
        {
            errorCode = 3;
            recordstorefullexception.printStackTrace();
        }
        catch( RecordStoreNotFoundException recordstorenotfoundexception )
        {
            errorCode = 1;
            recordstorenotfoundexception.printStackTrace();
        }
        catch( RecordStoreException recordstoreexception )
        {
            errorCode = 7;
            recordstoreexception.printStackTrace();
        }
        finally
        {
	        try
	        {
	            if( recordstore != null ) recordstore.closeRecordStore();
	        }
	        catch( RecordStoreNotOpenException recordstorenotopenexception )
	        {
	            recordstorenotopenexception.printStackTrace();
	        }
	        catch( RecordStoreException recordstoreexception1 )
	        {
	            recordstoreexception1.printStackTrace();
	        }
        }
        return errorCode;
    }

    /**
     * Returns the bytes of record id i, or null when reading fails, with the cause kept in
     * errorCode.
     */
    public final byte[] readRecord( int i )
    {
        byte data[] = null;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore( storeName, true );
            data = recordstore.getRecord( i );
        }
        catch( InvalidRecordIDException invalidrecordidexception )
        {
            invalidrecordidexception.printStackTrace();
            errorCode = 5;
        }
        catch( RecordStoreNotOpenException recordstorenotopenexception )
        {
            recordstorenotopenexception.printStackTrace();
            errorCode = 2;
        }
        catch( RecordStoreNotFoundException recordstorenotfoundexception )
        {
            recordstorenotfoundexception.printStackTrace();
            errorCode = 1;
        }
        catch( RecordStoreException recordstoreexception )
        {
            recordstoreexception.printStackTrace();
            errorCode = 7;
        }
        catch( Throwable throwable )
        {
            // any other failure is ignored
        }
        finally
        {
	        try
	        {
	            if( recordstore != null ) recordstore.closeRecordStore();
	        }
	        catch( RecordStoreException recordstoreexception1 )
	        {
	            recordstoreexception1.printStackTrace();
	        }
        }
        return data;
    }

    /**
     * Reports how many records the store holds, or 0 if opening or counting fails; failures are
     * printed but leave errorCode unchanged.
     */
    public final int recordCount()
    {
        int count = 0;
        try
        {
            // Opening creates the store if absent, so a new store reports 0.
            RecordStore recordstore = RecordStore.openRecordStore( storeName, true );
            count = recordstore.getNumRecords();
            recordstore.closeRecordStore();
        }
        catch( RecordStoreFullException recordstorefullexception )
        {
            recordstorefullexception.printStackTrace();
        }
        catch( RecordStoreNotFoundException recordstorenotfoundexception )
        {
            recordstorenotfoundexception.printStackTrace();
        }
        catch( RecordStoreException recordstoreexception )
        {
            recordstoreexception.printStackTrace();
        }
        return count;
    }
}
