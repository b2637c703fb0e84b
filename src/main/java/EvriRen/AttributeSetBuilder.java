/*
 * Encodes a set of attribute values as one BER element with tag 49. Each child is encoded in order
 * into a shared content buffer, then the buffer is wrapped with the tag and written out.
 */
package EvriRen;

class AttributeSetBuilder extends ChainedBlockDecoder
{
    public AttributeSetBuilder() {
        tag = 49;
    }
    
    @Override
    public void encode(final BerBuffer out) throws ProtocolException {
        final BerBuffer content = new BerBuffer();
        for (int i = 0; i < children.size(); ++i) {
            // A child of any other type aborts the encoding with error 222 before anything reaches
            // out.
            if (!(children.get(i) instanceof AttributeValue)) {
                throw new ProtocolException(222, "Type validation error in SetOfAttributeValues.");
            }
            ((AttributeValue)children.get(i)).encode(content);
        }
        content.wrap(tag);
        out.write(content.toByteArray());
    }
    
    @Override
    protected AttributeValue createChild() {
        return new AttributeValue();
    }
}
