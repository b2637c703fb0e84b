package EvriRen;

class KeyScheduleCipher extends BlockTransformBase
{			
	private int[] roundKeys;
	
	KeyScheduleCipher(byte[] pKey, byte[] pBuffer, int pOffset, int pLength)
	{
		super(pBuffer, 8, 8, pOffset, pLength);
		
		roundKeys = CipherCore.expandKey(pKey);
		
		initialized = true;
		keyed = true;
	}
	
	@Override
	protected void transform()
		throws Exception
	{
		CipherCore.processBlock(block, roundKeys);
	}			
}
