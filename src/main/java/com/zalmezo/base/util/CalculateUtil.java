/*
 * Converts between int values and 4-byte arrays and fills byte arrays. intToByte writes the low
 * byte first, while intToByteArray and byteArrayToInt use the high byte first, so 0x12345678
 * becomes 78 56 34 12 or 12 34 56 78.
 */
package com.zalmezo.base.util;

public class CalculateUtil {

	static public byte[] intToByte(int number)
	{
		int temp=number;
		byte[] b=new byte[4];  
		for(int i=0;i<b.length;i++)
		{  
			b[i]=new Integer(temp&0xff).byteValue();
			temp=temp>>8;
		}
		return b;  
	}

	static public int byteArrayToInt(byte[] b) 
	{ 		
		return   b[3] & 0xFF |
				(b[2] & 0xFF) << 8 | 	            
				(b[1] & 0xFF) << 16 | 	               
				(b[0] & 0xFF) << 24; 
	}

	
	static public byte[] intToByteArray(int a)
	{ 	    
		return new byte[] {
					(byte) ((a >> 24) & 0xFF), 	        
					(byte) ((a >> 16) & 0xFF), 	        
					(byte) ((a >> 8) & 0xFF),   	       
					(byte) (a & 0xFF)  
				};
	}

	static public void memset(byte[] a, int value, int size)
	{ 	    		    
       for (int i=0; i<size; i++)
            a[i] = (byte)value;
	}

	
    /**
     * Reads the byte as unsigned, so (byte)-1 gives 255.
     */
    static public int byteToInt(byte b)
    {
       return b & 0xFF;
    } 	
}
