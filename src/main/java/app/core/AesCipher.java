package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public final String ivText = "BI-5+N13H864PxQU";
    public final String keyText = "IkxawnForuytConk";
    public IvParameterSpec iv;
    public SecretKeySpec key;
    public Cipher cipher;
    public AesCipher()
    {
        try
        {
            iv = new IvParameterSpec(AppUtils.decodeString(ivText).getBytes("utf-8"));
            key = new SecretKeySpec(AppUtils.decodeString(keyText).getBytes("utf-8"), "AES");
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public String encrypt(String text)
    {
        if(text==null || text.length()==0)//empty
        {
            return "";
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return AppUtils.encodeBytes(cipher.doFinal(pad(text.getBytes("utf-8"))));
        }
        catch (Exception ex) {
            return "";
        }

    }

    public String decrypt(String text)
    {
        if(text==null || text.length()==0)//empty
        {
            return "";
        }


        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] data = cipher.doFinal(AppUtils.decodeBytes(text));
            if(data.length>0)//remove padding
            {
                int padding = 0;
                for(int i=data.length-1;i>=0;i--)
                {
                    if(data[i]==0)
                    {
                        padding++;
                    }
                    else
                    {
                        break;
                    }
                }
                if(padding>0)
                {
                    byte[] decryptData = new byte[data.length-padding];
                    System.arraycopy(data,0,decryptData,0,data.length-padding);
                    data = decryptData;
                }
            }
            return new String(data);
        }
        catch (Exception ex) {
            return "";
        }


    }


    public final byte[] pad(byte[] input) throws IOException {
        int numPad = 16 - (input.length % 16);
        if(numPad>0)
        {
            byte[] padding = new byte[numPad];
            Arrays.fill(padding, (byte) 0);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(input);
            os.write(padding);
            os.flush();
            os.close();
            input = os.toByteArray();
        }
        return input;
    }

}
