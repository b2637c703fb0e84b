package EvriRen;

/**
 * Bit sequence preset with fixed default values.
 */
class CipherModeDefaults extends BitSequence
{
    public CipherModeDefaults()
    {
        setRange(4, 5, false);
        selected = 3;
    }
}
