/*
 * Computes an Adler-32 checksum over bytes fed through update. computeValue packs the two running
 * sums into one value, and toBytes emits that value big-endian. Both sums persist across calls
 * until the object is discarded.
 */
package EvriRen;

public class Adler32Checksum implements Checksum
{
  int modulus = 65521;
  int sumLow = 1;
  int sumHigh = 0;

   public void update( byte[] bytes, int offset, int length) 
   {
      // Each byte is masked to 0..255 before it is added, so a negative Java byte such as -1
      // counts as 255.
      for (int index = offset; index < offset + length; index++) 
      {
         sumLow = ((sumLow + (bytes[index] & 0xff)) % modulus);
         sumHigh = ((sumHigh + sumLow) % modulus);
      }
   }
    
   public long computeValue() 
   {
      return ((long)sumHigh << 16) + sumLow;
   }

   public byte[] toBytes() 
   {
      int bit_offset = 4*8 - 8;
      long value = computeValue();

      byte[] result = new byte[4];

      for (int i=0; i < 4 ; i++)
      {
         // With bit_offset 24, i = 0..3 shifts by 24, 16, 8 and 0, so result[0] is the most
         // significant byte.
         result[i] = (byte)(( value >> (bit_offset-8*i) ) & 0xffl);
      }
      
      return result;
   }
}
