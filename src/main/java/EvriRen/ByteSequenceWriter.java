/*
 * Configures a fixed bit range on construction and describes each stored byte by its hash
 * algorithm name.
 */
package EvriRen;

class ByteSequenceWriter extends BitSequence
{
    public ByteSequenceWriter() { 
        super();
        setRange(21, 4, false);
        selected = 3;
    }
    @Override
    public String toString() {
        super.toString();
        byte[] byteArray = values();
        // Appends ", name" for each of the first valueCount() bytes to the description that the
        // base class builds.
        for (int i = 0; i < valueCount(); i++) {
            description.append(", ");
            description.append(ByteFormatter.hashAlgorithmName(byteArray[i])); 
        }       
        return description.toString();
    }   
   
    
}
