/*
 * Hashes strings with MD5 into Base64 text, and encrypts or decrypts with RSA keys built from
 * decimal modulus and exponent strings. Factory builds an EncryptionHelper from a public exponent
 * or a DecryptionHelper from a private exponent. Each helper creates its own Cipher once in its
 * constructor and reuses it for every call. Hashing shares one static MessageDigest, so
 * hashStringMD5 holds hashLock while it resets, feeds and reads it.
 */
package com.tortevio.aquarius.utils.crypto;

import android.util.Base64;

import com.tortevio.aquarius.utils.log.LogBase;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class CryptoHelper {
  public static final String ALGORITHM = "RSA";
  public static final String TRANSFORMATION= ALGORITHM+"/ECB/PKCS1Padding";
	/**
	 * Created lazily by getHasher and shared by every caller, so use it only while holding
	 * hashLock.
	 */
	static MessageDigest HASHER;
	private static final Object hashLock = new Object();
  private static final LogBase logger = new LogBase() {
		@Override
		public String getLogTag() {
			return "aquarius";
		}
	};

	public static String hashStringMD5(String strToHash) {
	  try {
			MessageDigest hasher;
			byte[] bytes;
			// The lock covers reset, update and digest together, because another thread using the
			// shared digest in between would mix its bytes into this result.
			synchronized (hashLock) {
				hasher = getHasher();
				hasher.update(strToHash.getBytes("UTF-8"));
				bytes = hasher.digest();
			}
      // The 16-byte MD5 digest encodes to 22 characters here, because NO_PADDING drops the
      // trailing "==".
      return Base64.encodeToString(bytes, Base64.NO_PADDING);
	  }
	  catch (NoSuchAlgorithmException nsae) {
		  logger.e("No such algorithm while hashing string.", nsae);
	  } catch (UnsupportedEncodingException uee) {
		  logger.e("Unsupported encoding while hashing string.", uee);
	  }
	  // Reached only after a checked exception was logged, so callers must handle null.
	  return null;
	}

	private static MessageDigest getHasher() throws NoSuchAlgorithmException {
		if (HASHER == null) {
		  HASHER = MessageDigest.getInstance("MD5");
		}
		HASHER.reset();
		return HASHER;
	}

	public static class Factory {
	  public static EncryptionHelper encryptionHelper(String mod, String exp) throws CryptoException {
	    return new EncryptionHelper(mod, exp);
	  }
	  
	  public static EncryptionHelper.DecryptionHelper decryptionHelper(String mod, String exp) throws CryptoException {
	    return new EncryptionHelper.DecryptionHelper(mod, exp);
	  }
	}
  public static class EncryptionHelper extends CryptoHelper {
    private Cipher cipher;
    
    public EncryptionHelper(String mod, String exp) throws CryptoException {
      initCipher(mod, exp);
    }
    
    private void initCipher(String mod, String exp) throws CryptoException {
      if (cipher != null) {
        throw new CryptoException(new IllegalStateException("Already initialized"));
      }
      try {
        Key key = initKey(mod, exp);
        cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
      } catch (Exception x) {
        throw new CryptoException("Error occured while instantiating cipher", x);
      }
    }
    
    /**
     * mod and exp are parsed as base-10 strings, and a non-numeric value throws
     * NumberFormatException, which the catch in initCipher wraps.
     */
    private Key initKey(String mod, String exp) throws CryptoException {
      KeySpec keySpec = new RSAPublicKeySpec(
            new BigInteger(mod),
            new BigInteger(exp));
      try {
        return KeyFactory.getInstance(ALGORITHM).generatePublic(keySpec);
      } catch (Exception x) {
        throw new CryptoException("Erorr while generating public key for m: "+mod+" p: "+exp, x);
      }
    }
    
    public byte[] cipher(String data, String encoding) throws CryptoException, UnsupportedEncodingException {
      return cipher(data.getBytes(encoding));
    }
    
    /**
     * doFinal resets the cipher after each call, so it can be reused. With PKCS#1 padding the
     * input is limited to the key size in bytes minus 11, for example 245 bytes for a 2048-bit
     * key.
     */
    public byte[] cipher(byte[] data) throws CryptoException {
      try {
        return cipher.doFinal(data);
      } catch(Exception x) {
        throw new CryptoException("Could not cipher: "+data.length+" bytes.");
      }
    }
    
    /**
     * Extends CryptoHelper rather than EncryptionHelper, so it has its own Cipher and its own
     * private init methods, working in decrypt mode with an RSA private key.
     */
    public static class DecryptionHelper extends CryptoHelper {
      private Cipher cipher;
      
      public DecryptionHelper(String mod, String exp) throws CryptoException {
        initCipher(mod, exp);
      }
      
      private void initCipher(String mod, String exp) throws CryptoException {
        if (cipher != null) {
          throw new CryptoException(new IllegalStateException("Already initialized"));
        }
        try {
          Key key = initKey(mod, exp);
          cipher = Cipher.getInstance(TRANSFORMATION);
          cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception x) {
          throw new CryptoException("Error occured while instantiating cipher", x);
        }
      }
      
      private Key initKey(String mod, String exp) throws CryptoException {
        KeySpec keySpec = new RSAPrivateKeySpec(
              new BigInteger(mod),
              new BigInteger(exp));
        try {
          return KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
        } catch (Exception x) {
          // the private exponent is kept out of the message
          throw new CryptoException("Erorr while generating private key for m: "+mod, x);
        }
      }
      
      /**
       * Expects ciphertext made with the matching public key. A wrong key or damaged data fails in
       * doFinal and is rethrown as a CryptoException carrying the cause.
       */
      public byte[] uncipher(byte[] data) throws CryptoException {
        try {
          return cipher.doFinal(data);
        } catch(Exception x) {
          throw new CryptoException("Could not cipher: "+data.length+" bytes.", x);
        }
      }
    }
  }
}
