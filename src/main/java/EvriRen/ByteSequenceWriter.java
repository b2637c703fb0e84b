package EvriRen;

class ByteSequenceWriter extends BitSequence
{
    public ByteSequenceWriter() { 
        super();
        a(21, 4, false);
        a = 3;
    }
    @Override
    public String toString() {
        super.toString();
        byte[] byteArray = e();
        for (int i = 0; i < f(); i++) {
            b.a(", ");
            b.a(ByteFormatter.l(byteArray[i])); 
        }       
        return b.a();
    }   
   
    
}
