/*
 * Reads and writes public and private keys as raw encoded bytes in files whose path joins a
 * directory and a file name with the platform separator. The saveKey overloads write a key's
 * encoded bytes. LoadKey and LoadPrivKey read a whole file into a byte array and rebuild keys
 * through a KeyFactory for the given algorithm, treating public bytes as X.509 and private bytes
 * as PKCS#8. LoadPubKey instead reads either a text file with a Base64 body or an X.509
 * certificate. Every method is static and they share no state.
 */
package com.zenvonor.x3.crypto;

import com.ixvodex.util.encoder.CBase64Decoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class CKeyPairSerializer {

	/**
	 * Both keys go through one KeyFactory, so they must belong to the same algorithm, for example
	 * "RSA". A path of "keys" and a name of "pub.der" give "keys/pub.der" on Unix-like systems.
	 */
	public static KeyPair LoadKey(final String path, final String aFilePubKey, final String aFilePrivKey,
			final String algorithm) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		// Read Public Key.
		final File filePublicKey = new File(new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePubKey).toString());
		FileInputStream fis = new FileInputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePubKey).toString());
		// The buffer is sized from the file length on disk, cast to int, so its size matches the
		// whole key file.
		final byte[] encodedPublicKey = new byte[(int) filePublicKey.length()];
		fis.read(encodedPublicKey);
		fis.close();

		// Read Private Key.
		final File filePrivateKey = new File(new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePrivKey).toString());
		fis = new FileInputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePrivKey).toString());
		final byte[] encodedPrivateKey = new byte[(int) filePrivateKey.length()];
		fis.read(encodedPrivateKey);
		fis.close();

		// Generate KeyPair.
		final KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		// The public bytes must hold an X.509 SubjectPublicKeyInfo structure; content the factory
		// cannot parse raises InvalidKeySpecException.
		final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
		final PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

		// The private bytes must be PKCS#8 for the same algorithm as the public key.
		final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
		final PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

		return new KeyPair(publicKey, privateKey);
	}

	/**
	 * Does the same file reading and PKCS#8 decoding as the private half of LoadKey, but without
	 * needing a public key file.
	 */
	public static PrivateKey LoadPrivKey(final String path, final String aFilePrivKey, final String algorithm)
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		// Read Private Key.
		final File filePrivateKey = new File(new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePrivKey).toString());
		final FileInputStream fis = new FileInputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePrivKey).toString());
		final byte[] encodedPrivateKey = new byte[(int) filePrivateKey.length()];
		fis.read(encodedPrivateKey);
		fis.close();

		// Generate PrivateKey.
		final KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		

		final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
		return keyFactory.generatePrivate(privateKeySpec);
	}

	/**
	 * The type argument picks the source, compared case-insensitively: "file" for a text key file
	 * and "cert" for a certificate. A null or any other value returns null without opening a file.
	 */
	public static PublicKey LoadPubKey(final String path, final String aFilePubKey, final String algorithm, String type)
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		PublicKey publicKey = null; 
		if (type!=null &&  type.equalsIgnoreCase("file")) {
			
			BufferedReader reader = new BufferedReader(new FileReader(new File(new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePubKey).toString())));
			String line = null;
			StringBuilder builder = new StringBuilder();
			
			// Skip the "-----BEGIN/END" delimiter lines.
			do{
				line = reader.readLine();
				// Lines that start with '-' are dropped, and the body lines are joined without
				// line breaks so the Base64 text is continuous before decoding.
				if(line!=null && !line.startsWith("-")) builder.append(line);
			}while(line!=null);
			reader.close();
			
			// Read Public Key.
			final KeyFactory factory = KeyFactory.getInstance(algorithm);

			final CBase64Decoder decoder = new CBase64Decoder(builder.toString());
			
			// The decoded bytes must be an X.509-encoded public key for the given algorithm.
			final X509EncodedKeySpec keyspec = new X509EncodedKeySpec(decoder.getBytes());
			return factory.generatePublic(keyspec);
		}
		else if (type!=null && type.equalsIgnoreCase("cert")){
			try {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
			    
			    // Try-with-resources closes the certificate stream even when parsing throws.
			    try (FileInputStream certStream = new FileInputStream(new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aFilePubKey).toString())) {
			        Certificate certificate = factory.generateCertificate(certStream);
			        publicKey = certificate.getPublicKey();
			    }
			} catch (Exception e) {
				// In the certificate branch any exception, including a missing file, becomes a
				// null result, while the file branch throws its exceptions to the caller.
				return null;
			} 

					
		}
		
		return publicKey;
		
		
	    
	}
	

	/**
	 * FileOutputStream replaces an existing file of the same name. The spec only wraps
	 * key.getEncoded(), so the bytes are written without any format check.
	 */
	public static void saveKey(final String path, final String aPrivFileName, final PrivateKey key)
			throws IOException {
		final PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(key.getEncoded());
		
		final FileOutputStream fos = new FileOutputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aPrivFileName).toString());
		fos.write(pkcs8EncodedKeySpec.getEncoded());
		fos.close();
	}

	/**
	 * Which overload runs depends on the static type of the key argument: PrivateKey, PublicKey or
	 * KeyPair.
	 */
	public static void saveKey(final String path, final String aPubFileName, final PublicKey key)
			throws IOException {
		// Store Public Key.
		final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(key.getEncoded());
		FileOutputStream fos = new FileOutputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aPubFileName).toString());
		fos.write(x509EncodedKeySpec.getEncoded());
		fos.close();

	}
	
	/**
	 * The public file is written before the private one. If writing the private file fails, the
	 * public file has already been replaced.
	 */
	public static void saveKey(final String path, final String aPubFileName, final String aPrivFileName, final KeyPair keyPair)
			throws IOException {
		final PrivateKey privateKey = keyPair.getPrivate();
		final PublicKey publicKey = keyPair.getPublic();

		// Store Public Key.
		final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
		FileOutputStream fos = new FileOutputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aPubFileName).toString());
		fos.write(x509EncodedKeySpec.getEncoded());
		fos.close();

		// Store Private Key.
		final PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
		fos = new FileOutputStream(
				new StringBuilder(String.valueOf(path)).append(File.separatorChar).append(aPrivFileName).toString());
		fos.write(pkcs8EncodedKeySpec.getEncoded());
		fos.close();

	}

}
