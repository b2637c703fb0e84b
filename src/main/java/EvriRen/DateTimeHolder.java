/*
 * Holds label, timestamps, prefix, suffix, flags and an eight-byte buffer, seeded in the
 * constructor from three ASCII digit bytes.
 */
package EvriRen;

class DateTimeHolder{
    public String label ;
    
    public long createdTime;
    public long modifiedTime;

    public long startTime;
    public long endTime;   
    
    public byte[] buffer;
    
    public String prefix = "";
    public String suffix = "";
    public boolean enabled = false;
    public boolean active = false;
    
    public DateTimeHolder(){
    	buffer = new byte[8];
		loadBuffer(new byte[]{'6','4','4',});
    }
    
    void loadBuffer(byte[] pBuffer){
	   ByteUtil.copy(pBuffer, buffer);
	}
    
    /**
     * Each of bytes 4 to 6 that holds a character above '0' gets its low bit set, so '6' becomes
     * '7' and '4' becomes '5'; bytes at or below '0', such as zero, stay unchanged.
     */
    void normalizeBuffer(){
    	
    	if(buffer[4]-48>0)
    		buffer[4]= (byte)(48+(buffer[4]-48|1));
    	
    	if(buffer[5]-48>0)
    		buffer[5]= (byte)(48+(buffer[5]-48|1));
    	
    	if(buffer[6]-48>0)
    		buffer[6]= (byte)(48+(buffer[6]-48|1));
    	
    }
}
