/*
 * Block transform that expands the key into round keys once and runs each block through CipherCore
 * with them.
 */
package EvriRen;

class KeyScheduleCipher extends BlockTransformBase
{			
	private int[] roundKeys;
	
	KeyScheduleCipher(byte[] pKey, byte[] pIv, int pMode, int pPaddingMode)
	{
		super(pIv, 8, 8, pMode, pPaddingMode);
		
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
