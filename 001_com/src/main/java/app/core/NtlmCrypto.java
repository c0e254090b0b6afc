/*
 * Computes NTLM hash and response values with algorithms looked up by name ("RC4", "MD4",
 * "HmacMD5") from the injected provider, turning each SecurityException into NtlmException.
 * md4Hash hashes the password. ntowfHash keys an HMAC-MD5 with that hash over the upper-cased
 * username and the domain. computeResponse keys another HMAC with that key over the server
 * challenge and a createBlob result, then puts the MAC in front of the blob. Strings become bytes
 * through toBytes with CHARSET.
 */
package app.core;

import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.security.Cipher;
import com.hierynomus.security.SecurityException;

import java.nio.charset.Charset;
import java.util.Random;

public class NtlmCrypto {

    public static final Charset CHARSET = SmbStrings.DEFAULT_CHARSET;
    private final Random random;
    private final com.hierynomus.security.e cryptoProvider;

    public NtlmCrypto(Random random, com.hierynomus.security.e cryptoProvider) {
        this.random = random;
        this.cryptoProvider = cryptoProvider;
    }

    private Cipher createRc4Cipher(byte[] sessionBaseKey) {
        try {
            Cipher rc4 = cryptoProvider.a("RC4");
            rc4.e(Cipher.CryptMode.ENCRYPT, sessionBaseKey);
            return rc4;
        } catch (SecurityException e) {
            throw new NtlmException(e);
        }
    }

    /**
     * Null becomes an empty array, so a null password or domain adds no bytes instead of throwing.
     */
    public static byte[] toBytes(String x) {
        return x == null ? new byte[0] : x.getBytes(CHARSET);
    }

    public byte[] md4Hash(String password, String username, String domain) {
        byte[] passwordBytes = toBytes(password);
        try {
            com.hierynomus.security.d md4Digest = cryptoProvider.b("MD4");
            md4Digest.f(passwordBytes);
            return md4Digest.e();
        } catch (SecurityException e) {
            throw new NtlmException(e);
        }
    }

    public byte[] ntowfHash(String password, String username, String domain) {
        byte[] responseKeyNT = md4Hash(password, username, domain);
        // The username is upper-cased before conversion, and a null username throws
        // NullPointerException here, unlike a null domain.
        return hmacMd5(responseKeyNT, toBytes(username.toUpperCase()), toBytes(domain));
    }

    /**
     * The nonce is used as the RC4 key, and the output is exactly as long as the input. A new
     * cipher is made on each call, so the keystream restarts every time.
     */
    public byte[] rc4Encrypt(byte[] nonce, byte[] secretToRC4) throws NtlmException {
        Cipher rc4 = createRc4Cipher(nonce);
        byte[] outbuf = new byte[secretToRC4.length];
        try {
            rc4.b(outbuf, rc4.d(secretToRC4, 0, secretToRC4.length, outbuf, 0));
            return outbuf;
        } catch (SecurityException e) {
            throw new NtlmException(e);
        }
    }

    public byte[] createBlob(byte[] targetInfo) {
        // Eight fresh bytes come from the shared Random on each call, so two blobs for the same
        // target info differ.
        byte[] clientChallenge = new byte[8];
        random.nextBytes(clientChallenge);
        long timestamp = com.hierynomus.msdtyp.b.a();
        if (targetInfo == null) {
            targetInfo = new byte[0];
        }
        // The order of the writes below fixes the byte layout of the returned blob, so reordering
        // them changes what the peer parses.
        Buffer<Buffer.b> blob = new Buffer.b(com.hierynomus.protocol.commons.buffer.a_2.b);
        blob.j((byte) 0x01);
        blob.j((byte) 0x01);
        blob.s(0);
        blob.u(0L);
        blob.k(timestamp);
        blob.o(clientChallenge);
        blob.u(0L);
        blob.o(targetInfo);
        blob.u(0L);
        return blob.f();
    }

    public byte[] computeResponse(byte[] responseKeyNT, byte[] serverChallenge, byte[] blob) {
        byte[] hmac = hmacMd5(responseKeyNT, serverChallenge, blob);
        // The result is the MAC followed by the blob: a 16-byte HMAC-MD5 and a 28-byte blob give
        // 44 bytes, with the blob starting at offset 16.
        byte[] ntChallengeResponse = new byte[hmac.length + blob.length];
        System.arraycopy(hmac, 0, ntChallengeResponse, 0, hmac.length);
        System.arraycopy(blob, 0, ntChallengeResponse, hmac.length, blob.length);
        return ntChallengeResponse;
    }

    public byte[] hmacMd5(byte[] key, byte[]... data) {
        try {
            com.hierynomus.security.c hmacMD5 = cryptoProvider.c("HmacMD5");
            hmacMD5.d(key);
            // Arrays are fed in argument order, so hmacMd5(k, a, b) is the MAC of a followed by b.
            for (byte[] x : data) {
                hmacMD5.f(x);
            }
            return hmacMD5.g();
        } catch (SecurityException e) {
            throw new NtlmException(e);
        }
    }
}
