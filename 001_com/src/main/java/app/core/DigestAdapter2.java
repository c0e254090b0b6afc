package app.core;

/**
 * Adds no members of its own to the implemented interface.
 */
public class DigestAdapter2 implements org.bouncycastle.crypto.d {}
