package EvriRen;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a symmetric cipher engine.
 */
public class SymmetricCipher implements ExchangeMarker
{
	/** Mode value for symmetric cipher. */
	public static final int MODE_CBC = 0;
	/** Mode value for symmetric cipher. */
	public static final int MODE_ECB = 1;
	/** Mode value for symmetric cipher. */
	public static final int MODE_OFB = 2;
	/** Mode value for symmetric cipher. */
	public static final int MODE_CFB = 3;
	/** Mode value for symmetric cipher. */
	public static final int MODE_CTS = 4;
	/** Mode value for symmetric cipher. */
	public static final int MODE_OFB8 = 5;	
	
	/** Padding value for symmetric cipher. */
	public static final int PADDING_PKCS7 = 0;
	/** Padding value for symmetric cipher. */
	public static final int PADDING_ZEROS = 1;
	/** Padding value for symmetric cipher. */
	public static final int PADDING_NONE = 2;
	/** Padding value for symmetric cipher. */
	public static final int PADDING_ANSIX923 = 3;
	/** Padding value for symmetric cipher. */
	public static final int PADDING_ISO10126 = 4;
	
	private CipherEngine engine = null;
	private CipherListener listener = null;
	
	/**
	 * Creates a new, empty SymmetricCipher without a listener.
	 */
	public SymmetricCipher()
	{
		this(null);
	}
	
	/**
	 * Creates a new, empty SymmetricCipher.
	 * @param listener The listener for events. Can be null.
	 */
	public SymmetricCipher(CipherListener listener)
	{
		this.listener = listener;		
		try
		{
			engine = new CipherEngine(this, this);
			engine.initializing = true;
			engine.setOverwrite(false);
			
			engine.setMode(MODE_CBC);
			engine.setEncoding("");
			engine.setKey(new byte[0]);
			engine.setIv(new byte[0]);
			engine.setSalt(new byte[0]);
			engine.setHashName("");
			engine.setPassword("");
			
			engine.setEnabled(false);
			engine.setPaddingMode(PADDING_PKCS7);
			engine.setFlagged(false);
			
		}
		catch (ApiException ex) { }
		engine.initializing = false;
	}	
	
	public void setListener(CipherListener pListener)
		{listener = pListener; }
	
	/**
	 * Mode for symmetric encryption.
	 */
	public int getMode()
		{return engine.getMode(); }	
	/**
	 * Mode for symmetric encryption.
	 */
	public String getModeName()
	{
		try { int mode = getMode(); switch(mode)
		{
			case MODE_CBC:
				return "CBC";				
			case MODE_ECB:
				return "ECB";				
			case MODE_OFB:
				return "OFB";
			case MODE_CFB:
				return "CFB";
			case MODE_CTS:
				return "CTS";
			case MODE_OFB8:
				return "8OFB";				
			default:
				throw new ApiException("The Enum value '"+mode+"' is invalid.");
		}} catch (ApiException ex) {throw new WrappedServiceException(ex);} 		
	}	
	/**
	 * Mode for symmetric encryption.
	 */
	public void setMode(int pMode)
	{
		try {engine.setMode(pMode); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}
	/**
	 * Mode for symmetric encryption.
	 */
	public void setModeName(String pMode)
	{
		try 
		{
			if (pMode == null)
				throw new ApiException("The Enum string value can't be null.");
			else if(pMode.equalsIgnoreCase("CBC"))
				{setMode(MODE_CBC); } //$NON-NLS-1$
			else if(pMode.equalsIgnoreCase("ECB"))
				{setMode(MODE_ECB); } //$NON-NLS-1$
			else if(pMode.equalsIgnoreCase("OFB"))
				{setMode(MODE_OFB); } //$NON-NLS-1$
			else if(pMode.equalsIgnoreCase("CFB"))
				{setMode(MODE_CFB); } //$NON-NLS-1$
			else if(pMode.equalsIgnoreCase("CTS"))
				{setMode(MODE_CTS); } //$NON-NLS-1$
			else if(pMode.equalsIgnoreCase("8OFB"))
				{setMode(MODE_OFB8); } //$NON-NLS-1$
			else
				throw new ApiException("The Enum string value '"+pMode+"' is invalid.");
		} catch (ApiException ex) {throw new WrappedServiceException(ex);} 		
	}	
	
	/**
	 * The name of the encoding for the conversion.
	 */
	public String getEncodingName()
		{return engine.getEncoding(); }	
	/**
	 * The name of the encoding for the conversion.
	 */
	public void setEncodingName(String pCodePageName)
	{
		try {engine.setEncoding(pCodePageName); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	
	
	/**
	 * Key for symmetric encryption.
	 */
	public byte[] getKey()
		{return engine.getKey(); }	
	/**
	 * Key for symmetric encryption.
	 */
	public void setKey(byte[] pKey)
	{
		try {engine.setKey(pKey==null?null:pKey.clone()); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	public void setKeyRange(byte[] pKey, int pOffset, int pLength)
	{
		try {engine.setKey(ArrayUtil.copyRange(pKey, pOffset, pLength)); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	public void setKeyText(String pKey)
	{
		try {engine.setKey(pKey.getBytes()); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	
	/**
	 * The IV for symmetric encryption.
	 */
	public byte[] getIv()
		{return engine.getIv(); }	
	/**
	 * The IV for symmetric encryption.
	 */
	public void setIv(byte[] pIv)
	{
		try {engine.setIv(pIv==null?null:pIv.clone()); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}
	public void setIvRange(byte[] pIv, int pOffset, int pLength)
	{
		try {engine.setIv(ArrayUtil.copyRange(pIv, pOffset, pLength)); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	
	public void setIvText(String pIv)
	{
		try {engine.setIv(pIv.getBytes()); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	

	/**
	 * Salt used to build the Key (optional).
	 */
	public byte[] getSalt()
		{return engine.getSalt(); }	
	/**
	 * Salt used to build the Key (optional).
	 */
	public void setSalt(byte[] pSalt)
	{
		try {engine.setSalt(pSalt==null?null:pSalt.clone()); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	public void setSaltRange(byte[] pSalt, int pOffset, int pLength)
	{
		try {engine.setSalt(ArrayUtil.copyRange(pSalt, pOffset, pLength)); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	public void setSaltText(String pSalt)
	{
		try {engine.setSalt(pSalt.getBytes()); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	
	/**
	 * Hash name used with password (and optionaly salt) to create the Key (optional).
	 */
	public String getHashName()
		{return engine.getHashName(); }	
	/**
	 * Hash name used with password (and optionaly salt) to create the Key (optional).
	 */
	public void setHashName(String pHashName)
	{
		try {engine.setHashName(pHashName); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	
	
	/**
	 * Password used with salt and hashName to build the Key (optional).
	 */
	public String getPassword()
		{return engine.getPassword(); }	
	/**
	 * Password used with salt and hashName to build the Key (optional).
	 */
	public void setPassword(String pPassword)
	{
		try {engine.setPassword(pPassword); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	
	
	/**
	 * The raw representation of the transformed data.
	 */
	public byte[] getRawData()
		{return engine.getRawData(); }	
	
	/**
	 * Enabled toggle.
	 */
	public boolean isEnabled()
		{return engine.isEnabled(); }	
	/**
	 * Enabled toggle.
	 */
	public void setEnabled(boolean pIsEnabled)
	{
		try {engine.setEnabled(pIsEnabled); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	
	
	/**
	 * Padding mode for encryption.
	 */
	public int getPaddingMode()
		{return engine.getPaddingMode(); }	
	/**
	 * Padding mode for encryption.
	 */
	public String getPaddingName()
	{
		try { int padding = getPaddingMode(); switch(padding)
		{
			case PADDING_PKCS7:
				return "PKCS7";				
			case PADDING_ZEROS:
				return "ZEROS";				
			case PADDING_NONE:
				return "NONE";				
			case PADDING_ANSIX923:
				return "ANSIX923";				
			case PADDING_ISO10126:
				return "ISO10126";			
			default:
				throw new ApiException("The Enum value '"+padding+"' is invalid.");
		}} catch (ApiException ex) {throw new WrappedServiceException(ex);} 		
	}	
	/**
	 * Padding mode for encryption.
	 */
	public void setPaddingMode(int pPaddingMode)
	{
		try {engine.setPaddingMode(pPaddingMode); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}
	/**
	 * Padding mode for encryption.
	 */
	public void setPaddingName(String pPadding)
	{
		try 
		{
			if (pPadding == null)
				throw new ApiException("The Enum string value can't be null.");
			else if(pPadding.equalsIgnoreCase("PKCS7"))
				{setPaddingMode(PADDING_PKCS7); } //$NON-NLS-1$
			else if(pPadding.equalsIgnoreCase("ZEROS"))
				{setPaddingMode(PADDING_ZEROS); } //$NON-NLS-1$
			else if(pPadding.equalsIgnoreCase("NONE"))
				{setPaddingMode(PADDING_NONE); } //$NON-NLS-1$
			else if(pPadding.equalsIgnoreCase("ANSIX923"))
				{setPaddingMode(PADDING_ANSIX923); } //$NON-NLS-1$
			else if(pPadding.equalsIgnoreCase("ISO10126"))
				{setPaddingMode(PADDING_ISO10126); } //$NON-NLS-1$
			else
				throw new ApiException("The Enum string value '"+pPadding+"' is invalid.");
		} catch (ApiException ex) {throw new WrappedServiceException(ex);} 		
	}
	
	/**
	 * Flag passed through to the engine.
	 */
	public boolean isFlagged()
		{return engine.isFlagged(); }	
	/**
	 * Flag passed through to the engine.
	 */
	public void setFlagged(boolean pIsFlagged)
	{
		try {engine.setFlagged(pIsFlagged); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	
	/**
	 * Transforms a single block of data at once.
	 */
	public String transform(String pData)
	{
		try {return engine.transform(pData); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	
	/**
	 * Reset the engine.
	 */
	public void reset()
	{
		try {engine.reset(); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}
	
	/**
	 * Encrypts the given binary.
	 */
	public byte[] encrypt(byte[] pSource, boolean pConsume)
	{
		try {return engine.encrypt(pSource, pConsume); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	/**
	 * Finishes the encryption.
	 */
	public void finish()
	{
		try {engine.finish(); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}
	
	/**
	 * Decrypts the given binary.
	 */
	public byte[] decrypt(byte[] pSource, boolean pConsume)
	{
		try {return engine.decrypt(pSource, pConsume); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	/**
	 * Flushes the decryption.
	 */
	public void flush()
	{
		try {engine.flush(); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}	
	
	/**
	 * Provides the engine with a stream for input.
	 */
	public void setInput(InputStream pSource)
	{
		try {engine.setInput(pSource); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		

	/**
	 * Provides the engine with a stream for output.
	 */
	public void setOutput(OutputStream pSink)
	{
		try {engine.setOutput(pSink); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}		
	
	/**
	 * Releases this object.
	 */
	public void release()
	{
		try {if (engine != null) engine.close(); } catch (ApiException ex) {throw new WrappedServiceException(ex);} 
	}
	
	/**
	 * Used by the engine.
	 * @param pLevel The level of the event.
	 * @param pCode The event code.
	 */
	public void notifyEvent(int pLevel, String pCode)
	{
		if (listener != null)
			listener.onEvent(pLevel, pCode);
	}
	/**
	 * Used by the engine.
	 * @param pTotal The total number of bytes processed.
	 * @param pNew The amount of new bytes processed.
	 */
	public void notifyData(long pTotal, int pNew)
	{
		if (listener != null)
			listener.onProgress(pTotal, pNew);
	}
}
