package EvriRen;

/*
 * PPMd decoder implementation.
 */
class PpmdDecoder extends Decoder{
    protected static final int STATE_INIT = 0;
    protected static final int STATE_DECODING = 1;
    protected static final int STATE_DONE = 2;

    protected static final int MAX_ORDER = 16;            // max allowed value for model order
    protected static final int STATE_DATA = 1;
    protected static final int MAX_ALLOC_SIZE = 256;        // max allowed value for allocation size
    protected static final int STATE_RESTART = 14;
    
    private long inputSize = 0;
    
    /*
     * The model used for decoding the data.
     */
    private PpmdModel model;

    /*
     * Constructor that sets the size used for the model's memory allocation.
     */
    public PpmdDecoder(long size) {
        inputSize = size;
    }
    
    /*
     * Decodes the next symbol.  On the first call it reads the model order and allocation
     * size and initializes the PPMd model.
     */
    @Override
    protected boolean decodeStep() {
        try {
            switch (state) { 
                // initialization
                case STATE_INIT:        
                    int h = rangeDecoder.readBits(16);    // read model order and allocation size
                
                    int order = (h & 0xf) + 1;            // model order
                    int allocSize = ((h >> 4) & 0xff) + 1;    // allocation size
                
                    if (order < 2 || order > MAX_ORDER) { // validate order
                        throw new NtlmException(101, "Bad model order.");
                    }
                        
                    if (allocSize < 1 || allocSize > MAX_ALLOC_SIZE) {    // validate allocation size
                        throw new NtlmException(101, "Bad allocation size.");
                    }
                    
                    model = new PpmdModel(order, allocSize);    // initialize model
                                        
                    if (!model.allocate(inputSize - 2)) {        // allocate memory
                        throw new NtlmException(153, "Memory allocation for PPMd failed!");
                    }
                    
                    state = STATE_DECODING;
                    // NOTE: No "break"
                // decoding
                case STATE_DATA: 
                    switch (model.decodeSymbol(rangeDecoder, window)) {    // decode symbol
                        case 0:
                            return false;
                        // end of data                        
                        case 1:
                            state = 7;                            
                            return true;
                        default:
                    }
                    break;
                // done    
                case 7:
                    return false;
                // restart
                case STATE_RESTART:
                    model.init(0);    // prepare model for decoding
                    state = model.decodeSymbol(rangeDecoder, window) == 1 ? 7 : STATE_DECODING;
                    return true;
                default:
                    throw new NtlmException(199, "End of case statement!");  
            }
        }
        catch (NtlmException ne) {
            if (ne.getCode() == 130)
                return false;
            else
                throw ne;
        }
        catch (Exception ex) {
            throw new NtlmException(101, "Error decoding compressed data.");
        }

        return false;
    }

    /*
     * Switches to the restart state handled by decodeStep.
     */
    @Override
    public void restart() {
        state = STATE_RESTART;
    }
}
