/*
 * Asymmetric key parameters that pair the base class's private or public flag with optional domain
 * parameters. Two holders are equal when their domain parameters are both null or equal.
 */
package app.core;

public class KeyHolderParams
        extends AsymmetricKeyBase
{
    private KeyDomainParams key;

    protected KeyHolderParams(boolean isPrivate, KeyDomainParams key)
    {
        super(isPrivate);
        this.key = key;
    }

    public KeyDomainParams getKey()
    {
        return key;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof KeyHolderParams))
        {
            return false;
        }

        KeyHolderParams p = (KeyHolderParams)o;

        if (this.key == null)
        {
            return p.getKey() == null;
        }


        return this.key.equals(p.getKey());
    }

    public int hashCode()
    {
        // The hash starts at 0 for a private key or 1 for a public key, then XORs in the domain
        // hash; a null key leaves 0 or 1.
        int hc = isPrivate() ? 0 : 1;

        if (key != null)
        {
            hc ^= key.hashCode();
        }

        return hc;
    }
}
