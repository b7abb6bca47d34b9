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
    private byte errorCode;

    public SaveStore( String storeName )
    {
        errorCode = 0;
        this.storeName = storeName;
    }

    public final byte[][] readAll()
    {
        byte arrayOfByte[][] = null;
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore( storeName, true );
            int nRecords = recordStore.getNumRecords();
            if( nRecords == 0 )
            {
                arrayOfByte = null;
            }
            else
            {
                arrayOfByte = new byte[ nRecords ][];
                for( int i = 0; i < nRecords; i++ )
                {
                    arrayOfByte[ i ] = recordStore.getRecord( i + 1 );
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
	            if( recordStore != null ) recordStore.closeRecordStore();
	        }
	        catch( RecordStoreException recordstoreexception1 )
	        {
	            recordstoreexception1.printStackTrace();
	        }
        }
        return arrayOfByte;
    }

    public final byte appendRecord( byte abyte0[] )
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore( storeName, true );
            recordstore.addRecord( abyte0, 0, abyte0.length );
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

    public final byte updateRecord( int i, byte abyte0[] )
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore( storeName, true );
            recordstore.setRecord( i, abyte0, 0, abyte0.length );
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

    public final byte[] readRecord( int i )
    {
        byte abyte0[] = null;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore( storeName, true );
            abyte0 = recordstore.getRecord( i );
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
        return abyte0;
    }

    public final int recordCount()
    {
        int count = 0;
        try
        {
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
