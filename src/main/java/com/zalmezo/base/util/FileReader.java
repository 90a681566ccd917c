/*
 * Opens files as DataInputStream and reads a bounded number of bytes into an array; callers pair
 * openFile with closeFile and call readBytes in between.
 */
package com.zalmezo.base.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileReader 
{
	static public DataInputStream openFile(String file_path)
	{
		File file = new File(file_path);
		// A missing or empty file yields null, as does a failed open.
		if (!file.exists() || (0 == file.length()))
			return null;
		
		DataInputStream fs = null;
    	try 
    	{
    		fs = new DataInputStream(new FileInputStream(file));
		} 
    	catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
    	
    	return fs;
	}
	
	static public void closeFile(DataInputStream fs)
	{
		if (null != fs)
	    {
			try 
			{
				fs.close();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
	    }
	}
	
    /**
     * Reads until nLen bytes, the count available() gave at entry, or end of stream. With full
     * reads, nLen 3000 and 2500 available read 1024, 1024 and then 452 bytes, returning 2500; nLen
     * 0 returns an empty array.
     */
    static public byte[] readBytes(DataInputStream fs, int nLen) throws IOException 
    {
    	int nBuffLen = 1024;
    	
    	if (nLen < nBuffLen)
    		nBuffLen = nLen;
    	
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] block = new byte[nBuffLen];

        int nAvailable = fs.available();
        int nLenRead = 0;

        int length;
        for (;;)
        {
	        length = fs.read(block, 0, nBuffLen);
	        
	        if (-1 != length)
	        {
	        	outStream.write(block, 0, length);
	        
		        nLenRead += length;
		        
		        if( nLenRead < nLen && nLenRead < nAvailable )
		        {
			        // Shrinks the last block so the reads end at nLen or at the byte count
			        // available() reported at entry.
			        if ((nLenRead + nBuffLen) >= nAvailable)
			        	nBuffLen = (nAvailable - nLenRead);
			        if ((nLenRead + nBuffLen) >= nLen)
			        	nBuffLen = (nLen - nLenRead);
			        
			        continue;
		        }
	        }
	        
	        break;
        }
    	
    	return outStream.toByteArray();
    }
}
