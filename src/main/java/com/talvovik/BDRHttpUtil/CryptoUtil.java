/*
 * Triple-DES (DESede) in ECB mode without cipher padding, with optional Base64 wrapping. Each key
 * comes from a password that refinePwd stretches with a fixed filler string, then takes as UTF-8
 * bytes into DESedeKeySpec, which needs at least 24 bytes. Encryption zero-pads the data to a
 * multiple of 8 bytes, and decryption leaves those zeros in place, so callers strip them by
 * trimming or with RemoveCStylePaddings. EncryptDataForBDR and DecryptDataFromBDR are the string
 * entry points; they use the class constants and return null on any exception.
 */
package com.talvovik.BDRHttpUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class CryptoUtil {

    
	private static Logger logger = LoggerUtil.GetLogger();
	/**
	 * Password the BDR entry points hand to refinePwd; DES3_LENGTH is the length it is stretched
	 * to, matching the 24-byte DESede key.
	 */
	public static final String DES3_PASSWORD = "";
     public static final int DES3_LENGTH = 24;

     public CryptoUtil() {
         // Empty constructor
     }

     /**
      * Method To Encrypt the data using DES3 algorithm and send the encrypted
      * string which is base64 encoded
      * 
      * @return encoded string
      */
     public String encrypt3DesECBAndBase64Enc(byte[] data, String pwd,int nPwdBytes) throws UnsupportedEncodingException, InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException  {
    	 return (new String(encodeBase64(encrypt3DesECB(data,pwd,nPwdBytes)),"UTF-8"));
     }

     /**
      * Method to convert the base64 encoded String to Byte array and decrypt
      * that
      * 
      * @param base64EncodedStr
      *            String to decrypt and decode
      * @return decoded and decrypted byte array
      */
     public byte[] base64DecAndDecrypt3DesECB(String base64EncodedStr, String pwd,int nPwdBytes) throws UnsupportedEncodingException, InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

         return decrypt3DesECB(decodeBase64(base64EncodedStr),pwd,nPwdBytes);
     }

     public byte[] encrypt3DesECB(byte[] data, String pwd,int nPwdBytes) throws UnsupportedEncodingException,
     InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException,
     InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

           String refinedPwd = refinePwd(pwd,nPwdBytes);

           // Non-ASCII characters take several UTF-8 bytes, so the key may be longer in bytes than
           // refinePwd's character count; DESedeKeySpec uses the first 24 bytes and rejects fewer.
           byte[] keyvalue = refinedPwd.getBytes("UTF-8");

           DESedeKeySpec keyspec = new DESedeKeySpec(keyvalue);
           SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(keyspec);

           Cipher encrypter = Cipher.getInstance("DESede/ECB/NoPadding");
           // ECB takes no IV, hence the null parameter spec.
           encrypter.init(Cipher.ENCRYPT_MODE,key,(IvParameterSpec)null);
           byte[] data2BEnc = data;
           // zero-pad up to the 8-byte block size
           int plen=data.length%8;
           // Data already a multiple of 8 bytes, including empty data, is encrypted unchanged; for
           // 13 bytes, 13 % 8 = 5, so 3 zeros are added and 16 bytes are encrypted.
           if (plen>0) {
               plen=8-plen;
               data2BEnc = new byte[data.length+plen];
               System.arraycopy(data,0,data2BEnc,0,data.length);
               Arrays.fill(data2BEnc,data.length,data2BEnc.length-1, (byte)0);
           }
           return encrypter.doFinal(data2BEnc);
     }

     public byte[] decrypt3DesECB(byte[] data, String pwd, int nPwdBytes) throws UnsupportedEncodingException,
                InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException,
                InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

            String refinedPwd = refinePwd(pwd,nPwdBytes);

            byte[] keyvalue = refinedPwd.getBytes("UTF-8");

            DESedeKeySpec keyspec = new DESedeKeySpec(keyvalue);

            SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(keyspec);
            Cipher decrypter = Cipher.getInstance("DESede/ECB/NoPadding");
            decrypter.init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)null);
            // With NoPadding the input length must be a multiple of 8 or doFinal throws
            // IllegalBlockSizeException; the output still carries the zero padding added at
            // encryption.
            return decrypter.doFinal(data);
     }

     /**
      * A password no longer than bytelen gets filler characters appended from the index equal to
      * its own length up to bytelen, e.g. 10 characters with bytelen 24 gains filler characters 10
      * to 23. A longer one is padded to the next multiple of 8: 26 characters gain 6, and 32 gain
      * a full 8 because 8 - 0 = 8. substring throws StringIndexOutOfBoundsException if startPos +
      * lenToFill runs past the filler, and a null password throws NullPointerException.
      */
     private String refinePwd(String givenPwd, int bytelen) {

           String tempPwd = "aqwsxcd:rfvbgtyhn$juikw`vloiuqw#ertadfgz$xcvbp0%uylkjha:";
           int lenToFill = 0;
           if(bytelen >= givenPwd.length())
                lenToFill = (bytelen - givenPwd.length());
           else
                lenToFill = (8 - givenPwd.length() % 8);
           
           if (lenToFill == 0)
           {
                  return givenPwd;
           }
           int startPos = givenPwd.length();

           StringBuilder newPwd = new StringBuilder(givenPwd);

           newPwd.append(tempPwd.substring(startPos, startPos + lenToFill));

           return new String(newPwd);
     }

     public byte[] decodeBase64(String data) {

         return Base64.decodeBase64(data);
     }

     public byte[] encodeBase64(byte[] data) {

         return Base64.encodeBase64(data);
     }

     /**
      * Looks for the first zero byte only within the last 16 bytes (or the whole array if it is
      * shorter) and cuts there. For 40 bytes with zeros from index 35, the scan starts at 24 and
      * returns the first 35 bytes. An array with no zero in that range is returned as the same
      * object.
      */
     public byte[] RemoveCStylePaddings(byte[] data) {
             
             int index = data.length -16;
             if ( index < 0 ) index = 0;
             
             while(index <= data.length -1 && data[index] != 0)
             {
                     index ++;
             }
             
             if((index <= data.length -1) && (data[index] == 0))
             {
                     return Arrays.copyOfRange(data, 0, index);
             }
                     
             return data;

     }
     
     
     public String DecryptDataFromBDR(String data)
     {
    	     String opResult = null;
    	      
		  try{
		      byte[] decryptedBytes = base64DecAndDecrypt3DesECB(data,DES3_PASSWORD,DES3_LENGTH);
			   // trim drops leading and trailing characters up to and including space, which
			   // removes the zero padding but also any real whitespace at either end.
			   opResult = new String(decryptedBytes, "UTF-8").trim();
		  }catch(Exception ex)
		  {
			  System.out.println("Error occured while decrypting data in BDR Style : ");
			  logger.log(Level.ERROR, "Error occured while decrypting data in BDR Style : " ,ex);
		  }
		 
		  // Null when anything fails, for example Base64 input whose decoded length is not a
		  // multiple of 8.
		  return opResult;
     }
     
     public String EncryptDataForBDR(String data)
     {
 	   
 	    String opResult = null;
 	   
 	    try
	    {
		   // A null input throws NullPointerException here, which is caught, so the method returns
		   // null.
		   opResult = encrypt3DesECBAndBase64Enc(data.getBytes("UTF-8"), DES3_PASSWORD, DES3_LENGTH);
	    }
	    catch(Exception ex)
	   {
			  System.out.println("Error occured while encrypting data in BDR Style : ");
			  logger.log(Level.ERROR, "Error occured while encrypting data in BDR Style : " ,ex);
	   }
		  
	    return opResult;
    }
     
}
