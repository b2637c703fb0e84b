/*
 * Record handler built from a header part and a body part. encode writes both into a fresh buffer,
 * tags it with type 48 and appends its bytes to the output. readRecord chains the parts by index,
 * with each read starting where the previous one ended.
 */
package EvriRen;

class CompositeRecordWriter
    extends RecordHandler
{
    RecordHeader headerWriter;
    RecordBody bodyWriter;

    public CompositeRecordWriter()
    {
        headerWriter = new RecordHeader();
        bodyWriter = new RecordBody();
        handlerType = 48;
    }

    @Override
    public void encode(RecordBuffer output)
        throws ProtocolException
    {
        RecordBuffer content = new RecordBuffer();
        headerWriter.write(content);
        bodyWriter.write(content);
        content.setType(handlerType);

        output.append(content.toByteArray());
    }

    // reads header, body and the rest in turn, stopping at the first incomplete part
    @Override
    protected int readRecord(byte buffer[], int index)
    {
        // Each read returns the index just past what it consumed, and the body read begins at that
        // index.
        int fence = headerWriter.read(buffer, index);
        if(headerWriter.complete)
        {
            fence = bodyWriter.read(buffer, fence);
            if(bodyWriter.complete)
                fence = readTrailer(buffer, fence);
        }
        // If the header or body is incomplete, this returns where that part stopped.
        return fence;
    }
}
