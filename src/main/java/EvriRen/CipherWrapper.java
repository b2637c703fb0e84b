package EvriRen;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts and decrypts with selected algorithms.
 * 
 */
public class CipherWrapper
    implements
    CipherEventHandler {

    // Mode constants for setMode() and getMode()
    public static final int MODE_CBC   = 0;
    /**
     * These values are what setMode takes and getMode returns. getModeName and setModeName convert
     * them to and from names.
     */
    public static final int MODE_ECB   = 1;
    public static final int MODE_OFB   = 2;
    public static final int MODE_CFB   = 3;
    public static final int MODE_CTS   = 4;
    /**
     * Its name is "8OFB", not "OFB8", in both name methods.
     */
    public static final int MODE_OFB8  = 5;

    // Padding mode constants
    public static final int PADDING_PKCS7    = 0;
    /**
     * These values are what setPaddingMode takes and getPaddingMode returns. The name methods use
     * the text after PADDING_.
     */
    public static final int PADDING_ZEROS    = 1;
    public static final int PADDING_NONE     = 2;
    public static final int PADDING_ANSIX923 = 3;
    public static final int PADDING_ISO10126 = 4;

    /** The engine to perform the actual operation, based on the parameters */
    private CipherEngine engine = null;

    /** The Java object that implements the status listener */
    private StatusListener listener = null;

    /** Constructor */
    public CipherWrapper() {
        // With no listener, status and progress events are dropped until setListener is called.
        this(null);
    }

    /**
     * Constructor
     * 
     * @param listener The object that implements the status listener
     */
    public CipherWrapper(StatusListener listener) {
        // Each engine call below is wrapped so that a WrapperException leaves as the unchecked
        // WrappedServiceException. Only this constructor swallows it.
        super();

        this.listener = listener;

        try {
            engine = new CipherEngine(this, this);
            // Raised while the defaults are applied: mode CBC (0), padding mode PKCS7 (0), empty
            // key, IV and padding, and enabled and ready false.
            engine.initializing = true;

            engine.setOverwrite(false);
            engine.setMode(MODE_CBC);
            engine.setIvString("");
            engine.setKey(new byte[0]);
            engine.setIv(new byte[0]);
            engine.setPadding(new byte[0]);
            engine.setFeedbackString("");
            engine.setTagString("");
            engine.setEnabled(false);
            engine.setPaddingMode(PADDING_PKCS7);
            engine.setReady(false);
        }
        catch (WrapperException e) {
        }

        // Cleared after the try, so it is reset even when a default setter throws.
        engine.initializing = false;
    }

    /**
     * Set the status listener
     * 
     * @param listener The object that implements the status listener
     */
    public void setListener(StatusListener listener) {
        // A null listener stops relaying, because onStatus and onProgress check for it.
        this.listener = listener;
    }

    /**
     * Return the value of the <b>Mode</b> property
     * 
     * @return the current value of the property
     */
    public int getMode() {
        return engine.getMode();
    }

    /**
     * Return the name of the constant for the <b>Mode</b> property, MODE_CBC, MODE_ECB, etc.
     * 
     * @return the name of the constant for the current value of the property
     */
    public String getModeName() {
        try {
            int mode = getMode();
            // Any value outside 0..5 throws WrappedServiceException instead of returning a name.
            switch (mode) {
                case MODE_CBC :
                    return "CBC";
                case MODE_ECB :
                    return "ECB";
                case MODE_OFB :
                    return "OFB";
                case MODE_CFB :
                    return "CFB";
                case MODE_CTS :
                    return "CTS";
                case MODE_OFB8 :
                    return "8OFB";
                default :
                    throw new WrapperException("The Enum value '" + mode + "' is invalid.");
            }
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>Mode</b> property
     * 
     * @param value The value of the <b>Mode</b> property to set
     */
    public void setMode(int value) {
        try {
            engine.setMode(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>Mode</b> property, specifying the constant name, MODE_CBC, MODE_ECB, etc.
     * 
     * @param name The string name of the <b>Mode</b> constant to set
     */
    public void setModeName(String name) {
        try {
            if (name == null)
                throw new WrapperException("The Enum string value can't be null.");

            // Names match case-insensitively. A null or unknown name throws
            // WrappedServiceException before setMode is called, so the mode is unchanged.
            if (name.equalsIgnoreCase("CBC"))
                setMode(MODE_CBC);
            else if (name.equalsIgnoreCase("ECB"))
                setMode(MODE_ECB);
            else if (name.equalsIgnoreCase("OFB"))
                setMode(MODE_OFB);
            else if (name.equalsIgnoreCase("CFB"))
                setMode(MODE_CFB);
            else if (name.equalsIgnoreCase("CTS"))
                setMode(MODE_CTS);
            else if (name.equalsIgnoreCase("8OFB"))
                setMode(MODE_OFB8);
            else
                throw new WrapperException("The Enum string value '" + name + "' is invalid.");
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>KeyString</b> property
     * 
     * @return the current value of the property
     */
    public String getKeyString() {
        return engine.getKeyString();
    }

    /**
     * Set the value of the <b>IvString</b> property
     * 
     * @param value The value of the <b>IvString</b> property to set
     */
    public void setIvString(String value) {
        try {
            engine.setIvString(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>Key</b> property
     * 
     * @return the current value of the property
     */
    public byte[] getKey() {
        return engine.getKey();
    }

    /**
     * Set the value of the <b>Key</b> property
     * 
     * @param value The value of the <b>Key</b> property to set
     */
    public void setKey(byte[] value) {
        try {
            // Clones the caller's array so later changes to it do not reach the engine. null is
            // passed on as null.
            engine.setKey(value != null ? value.clone() : null);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>Key</b> property
     * 
     * @param value The value of the <b>Key</b> property to set
     * @param offset The zero-based index at which the copying begins within source
     * @param size The number of bytes to copy
     */
    public void setKey(byte[] value, int offset, int size) {
        try {
            engine.setKey(ByteUtils.copyRange(value, offset, size));
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>KeyString</b> property
     * 
     * @param value The value of the <b>KeyString</b> property to set
     */
    public void setKeyString(String value) {
        try {
            // getBytes uses the platform default charset, so the same string can give different
            // key bytes on different platforms. A null value throws NullPointerException, which is
            // not wrapped.
            engine.setKey(value.getBytes());
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>Iv</b> property
     * 
     * @return the current value of the property
     */
    public byte[] getIv() {
        return engine.getIv();
    }

    /**
     * Set the value of the <b>Iv</b> property
     * 
     * @param value The value of the <b>Iv</b> property to set
     */
    public void setIv(byte[] value) {
        try {
            // Cloned for the same reason as in setKey; null is passed on.
            engine.setIv(value != null ? value.clone() : null);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>Iv</b> property
     * 
     * @param value The value of the <b>Iv</b> property to set
     * @param offset The zero-based index at which the copying begins within source
     * @param size The number of bytes to copy
     */
    public void setIv(byte[] value, int offset, int size) {
        try {
            engine.setIv(ByteUtils.copyRange(value, offset, size));
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>IvStringBytes</b> property, setting the Iv with the byte[] value of the string property
     * 
     * @param value The value of the <b>IvStringBytes</b> property to set
     */
    public void setIvStringBytes(String value) {
        try {
            // Same charset and null behaviour as setKeyString.
            engine.setIv(value.getBytes());
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>Padding</b> property
     * 
     * @return the current value of the property
     */
    public byte[] getPadding() {
        return engine.getPadding();
    }

    /**
     * Set the value of the <b>Padding</b> property
     * 
     * @param value The value of the <b>Padding</b> property to set
     */
    public void setPadding(byte[] value) {
        try {
            // Cloned for the same reason as in setKey; null is passed on.
            engine.setPadding(value != null ? value.clone() : null);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>Padding</b> property
     * 
     * @param value The value of the <b>Padding</b> property to set
     * @param offset The zero-based index at which the copying begins within source
     * @param size The number of bytes to copy
     */
    public void setPadding(byte[] value, int offset, int size) {
        try {
            engine.setPadding(ByteUtils.copyRange(value, offset, size));
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>PaddingString</b> property
     * 
     * @param value The value of the <b>PaddingString</b> property to set
     */
    public void setPaddingString(String value) {
        try {
            // Same charset and null behaviour as setKeyString.
            engine.setPadding(value.getBytes());
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>PaddingName</b> property
     * 
     * @return the current value of the property
     */
    public String getPaddingName() {
        return engine.getPaddingName();
    }

    /**
     * Set the value of the <b>FeedbackString</b> property
     * 
     * @param value The value of the <b>FeedbackString</b> property to set
     */
    public void setFeedbackString(String value) {
        try {
            engine.setFeedbackString(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>FeedbackString</b> property
     * 
     * @return the current value of the property
     */
    public String getFeedbackString() {
        return engine.getFeedbackString();
    }

    /**
     * Set the value of the <b>TagString</b> property
     * 
     * @param value The value of the <b>TagString</b> property to set
     */
    public void setTagString(String value) {
        try {
            engine.setTagString(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>Tag</b> property
     * 
     * @return the current value of the property
     */
    public byte[] getTag() {
        return engine.getTag();
    }

    /**
     * Return true if <b>Enabled</b> property is set to true.
     * 
     * @return true if <b>Enabled</b> property is set to true
     */
    public boolean isEnabled() {
        return engine.isEnabled();
    }

    /**
     * Set the value of the <b>Enabled</b> property
     * 
     * @param value The value of the <b>Enabled</b> property to set
     */
    public void setEnabled(boolean value) {
        try {
            engine.setEnabled(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return the value of the <b>PaddingMode</b> property
     * 
     * @return the current value of the property
     */
    public int getPaddingMode() {
        return engine.getPaddingMode();
    }

    /**
     * Return the name of the constant for the <b>PaddingMode</b> property, PADDING_PKCS7, PADDING_ZEROS, etc.
     * 
     * @return the name of the constant for the current value of the property
     */
    public String getPaddingModeName() {
        try {
            int paddingMode = getPaddingMode();
            // Any value outside 0..4 throws WrappedServiceException instead of returning a name.
            switch (paddingMode) {
                case PADDING_PKCS7 :
                    return "PKCS7";
                case PADDING_ZEROS :
                    return "ZEROS";
                case PADDING_NONE :
                    return "NONE";
                case PADDING_ANSIX923 :
                    return "ANSIX923";
                case PADDING_ISO10126 :
                    return "ISO10126";
                default :
                    throw new WrapperException("The Enum value '" + paddingMode + "' is invalid.");
            }
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>PaddingMode</b> property
     * 
     * @param value The value of the <b>PaddingMode</b> property to set
     */
    public void setPaddingMode(int value) {
        try {
            engine.setPaddingMode(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Set the value of the <b>PaddingMode</b> property, specifying the constant name, PADDING_PKCS7, PADDING_ZEROS, etc.
     * 
     * @param name The string name of the <b>PaddingMode</b> constant to set
     */
    public void setPaddingModeName(String name) {
        try {
            if (name == null)
                throw new WrapperException("The Enum string value can't be null.");

            // Names match case-insensitively. A null or unknown name throws before setPaddingMode
            // is called, so the padding mode is unchanged.
            if (name.equalsIgnoreCase("PKCS7"))
                setPaddingMode(PADDING_PKCS7);
            else if (name.equalsIgnoreCase("ZEROS"))
                setPaddingMode(PADDING_ZEROS);
            else if (name.equalsIgnoreCase("NONE"))
                setPaddingMode(PADDING_NONE);
            else if (name.equalsIgnoreCase("ANSIX923"))
                setPaddingMode(PADDING_ANSIX923);
            else if (name.equalsIgnoreCase("ISO10126"))
                setPaddingMode(PADDING_ISO10126);
            else
                throw new WrapperException("The Enum string value '" + name + "' is invalid.");
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Return true if <b>Ready</b> property is set to true.
     * 
     * @return true if <b>Ready</b> property is set to true
     */
    public boolean isReady() {
        return engine.isReady();
    }

    /**
     * Set the value of the <b>Ready</b> property
     * 
     * @param value The value of the <b>Ready</b> property to set
     */
    public void setReady(boolean value) {
        try {
            engine.setReady(value);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Translate the code string */
    public String translate(String code) {
        try {
            return engine.translate(code);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Called at the beginning of the operation */
    public void begin() {
        try {
            engine.begin();
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Encrypts one block of data */
    public byte[] encrypt(byte[] data, boolean lastBlock) {
        try {
            return engine.encrypt(data, lastBlock);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Flushes the engine */
    public void flush() {
        try {
            engine.flush();
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Decrypts one block of data */
    public byte[] decrypt(byte[] data, boolean lastBlock) {
        try {
            return engine.decrypt(data, lastBlock);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Called at the end of the operation */
    public void finish() {
        try {
            engine.finish();
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    // ////////////////////////////////////////////////
    //
    // Stream methods
    //
    // ////////////////////////////////////////////////
    /** Set the input stream */
    public void setInput(InputStream input) {
        try {
            engine.setInput(input);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Set the output stream */
    public void setOutput(OutputStream output) {
        try {
            engine.setOutput(output);
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /** Closes the engine, if any */
    public void close() {
        try {
            if (engine != null)
                engine.close();
                
        }
        catch (WrapperException e) {
            throw new WrappedServiceException(e);
        }
    }

    /**
     * Called when the engine has a status to pass along
     * 
     * @param status The status code
     * @param message The message string
     */
    public void onStatus(int status, String message) {
        // Relayed only to the listener set at the time of the call.
        if (listener != null)
            listener.onStatus(status, message);
    }

    /**
     * Called when the engine has a percentage to pass along
     * 
     * @param bytesProcessed The number of bytes processed
     * @param percentProcessed The percentage completed
     */
    public void onProgress(long bytesProcessed, int percentProcessed) {
        // Relayed only to the listener set at the time of the call.
        if (listener != null)
            listener.onProgress(bytesProcessed, percentProcessed);
    }
}
