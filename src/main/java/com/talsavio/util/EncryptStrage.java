/*
 * Wraps one private SharedPreferences file with batched writes and string values encrypted with
 * AES in CBC mode and stored as Base64. The key string is split in two: its first 16 characters
 * become the AES key and the next 16 the IV. Between StartEdit and FinishEdit writes go to one
 * shared editor and are committed together; otherwise each write commits at once. Without a file
 * name, reads return their defaults and writes are dropped.
 */
package com.talsavio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptStrage
{
	protected Context m_pContext;

	protected byte[] m_pSrc1;
	protected byte[] m_pSrc2;

	protected SharedPreferences m_pSharedPref;
	protected SharedPreferences.Editor m_pSharedEditor;


	/**
	 * pKey needs at least 32 characters or substring throws; characters past 32 are ignored.
	 */
	public EncryptStrage(Context pContext, String pName, String pKey)
	{
		String pKey1, pKey2;

		m_pContext = pContext;

		pKey1 = pKey.substring(0,16);
		pKey2 = pKey.substring(16,32);
		if ((pName != null) && (pName.length() > 0))
			m_pSharedPref = m_pContext.getSharedPreferences(pName, Context.MODE_PRIVATE);
		if ((pKey1 != null) && (pKey1.length() > 0) && (pKey2 != null) && (pKey2.length() > 0))
		{
			m_pSrc1 = pKey1.getBytes();
			m_pSrc2 = pKey2.getBytes();
		}
	}

	/**
	 * Writes made after this call are not seen by the get methods until FinishEdit commits them.
	 */
	public void StartEdit()
	{
		if (m_pSharedPref != null)
			m_pSharedEditor = m_pSharedPref.edit();
	}

	public void FinishEdit()
	{
		if (m_pSharedEditor != null)
		{
			m_pSharedEditor.commit();
			// Dropping the editor makes later writes commit one by one again.
			m_pSharedEditor = null;
		}
	}

	public boolean contains(String pKey)
	{
		if (m_pSharedPref != null)
			return ( m_pSharedPref.contains(pKey) );
		else
			return false;
	}

	public String getString(String pKey)
	{
		if (m_pSharedPref != null)
			return m_pSharedPref.getString(pKey, "");
		else
			return "";
	}

	public String getString(String pKey, String pDefault)
	{
		if (m_pSharedPref != null)
			return m_pSharedPref.getString(pKey, pDefault);
		else
			return pDefault;
	}

	public int getInt(String pKey)
	{
		if (m_pSharedPref != null)
			return m_pSharedPref.getInt(pKey, 0);
		else
			return 0;
	}

	public int getInt(String pKey, int iDefault)
	{
		if (m_pSharedPref != null)
			return m_pSharedPref.getInt(pKey, iDefault);
		else
			return iDefault;
	}
	public void putInt(String pKey, int iVal)
	{
		if (m_pSharedEditor != null)
		{
			m_pSharedEditor.putInt(pKey, iVal);
		}
		else if (m_pSharedPref != null)
		{
			SharedPreferences.Editor pEdit = m_pSharedPref.edit();
			pEdit.putInt(pKey, iVal);
			pEdit.commit();
		}
	}

	public void putString(String pKey, String pVal)
	{
		if (m_pSharedEditor != null)
		{
			m_pSharedEditor.putString(pKey, pVal);
		}
		else if (m_pSharedPref != null)
		{
			SharedPreferences.Editor pEdit = m_pSharedPref.edit();
			pEdit.putString(pKey, pVal);
			pEdit.commit();
		}
	}
	public void clear()
	{
		if (m_pSharedEditor != null)
		{
			m_pSharedEditor.clear();
		}
		else if (m_pSharedPref != null)
		{
			SharedPreferences.Editor pEdit = m_pSharedPref.edit();
			pEdit.clear();
			pEdit.commit();
		}
	}

	public void remove(String pKey)
	{
		if (m_pSharedEditor != null)
		{
			m_pSharedEditor.remove(pKey);
		}
		else if (m_pSharedPref != null)
		{
			SharedPreferences.Editor pEdit = m_pSharedPref.edit();
			pEdit.remove(pKey);
			pEdit.commit();
		}
	}

	public Map<String,?> getAll()
	{
		if (m_pSharedPref != null)
			return m_pSharedPref.getAll();
		else
			return null;
	}

	/**
	 * Encrypt returns null for an empty value or on failure, and putString with null acts as
	 * remove, so the key then reads back as empty.
	 */
	public void EncryptString(String pKey, String pVal)
	{
		String pEnc = Encrypt(pVal);
		if (m_pSharedEditor != null)
		{
			m_pSharedEditor.putString(pKey, pEnc);
		}
		else if (m_pSharedPref != null)
		{
			SharedPreferences.Editor pEdit = m_pSharedPref.edit();
			pEdit.putString(pKey, pEnc);
			pEdit.commit();
		}
	}

	public String DecryptString(String pKey)
	{
		String pDec, pVal;

		pVal = null;
		if (m_pSharedPref != null)
			pVal = m_pSharedPref.getString(pKey, null);
		// A missing key and a value that fails to decrypt both give an empty string.
		if (pVal == null)
			pDec = "";
		else
		{
			pDec = Decrypt(pVal);
			if (pDec == null)
				pDec = "";
		}

		return pDec;
	}


	public String Encrypt(String pSrc)
	{
		String sOut;
		SecretKeySpec pKey;
		IvParameterSpec pIv;
		Cipher pCipher;
		byte[] pRes;

		// Without key bytes the value passes through unencrypted, here and in Decrypt.
		if ( (m_pSrc1 == null) || (m_pSrc2 == null) )
			return pSrc;

		sOut = null;
		if ( (pSrc != null) && (pSrc.length() > 0) )
		{
			pKey = new SecretKeySpec(m_pSrc1, "AES");
			pIv = new IvParameterSpec(m_pSrc2);

			pRes =  null;
			try
			{
				pCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				pCipher.init(Cipher.ENCRYPT_MODE, pKey, pIv);
				// PKCS5 padding fills whole 16-byte blocks: a 5-byte value becomes 16 bytes and 24
				// Base64 characters, and a 16-byte value gains a full padding block, giving 32
				// bytes and 44 characters.
				pRes = pCipher.doFinal(pSrc.getBytes());
			}
			catch (Exception e)
			{
				// A cipher failure is only logged; pRes stays null and the method returns null.
				LogWrapper.logDebug(e.getMessage());
			}

			if (pRes != null)
			{
				try
				{
					sOut = Base64.encodeToString(pRes, Base64.NO_WRAP);
				}
				catch (Exception ex)
				{
					LogWrapper.logError(ex.getMessage());
				}
			}
		}

		return sOut;
	}

	public String Decrypt(String pSrc)
	{
		String pOut;
		SecretKeySpec pKey;
		IvParameterSpec pIv;
		Cipher pCipher;

		if ( (m_pSrc1 == null) || (m_pSrc2 == null) )
			return pSrc;

		pOut = null;
		if ( (pSrc != null) && (pSrc.length() > 0) )
		{
			byte[] pInp;
			byte[] pRes;

			// Reverses Encrypt: Base64 without line breaks, then AES with the same key and IV,
			// then UTF-8 text; a wrong key or corrupt data ends in a logged exception and a null
			// result.
			pInp = Base64.decode(pSrc.getBytes(), Base64.NO_WRAP);
			if ( (pInp != null) && (pInp.length > 0))
			{
				pKey = new SecretKeySpec(m_pSrc1, "AES");
				pIv = new IvParameterSpec(m_pSrc2);

				pRes = null;
				try
				{
					pCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					pCipher.init(Cipher.DECRYPT_MODE, pKey, pIv);
					pRes = pCipher.doFinal(pInp);
				}
				catch (Exception e)
				{
					LogWrapper.logDebug(e.getMessage());
				}

				if (pRes != null)
				{
					try
					{
						pOut = new String(pRes, "UTF-8");
					}
					catch (Exception ex)
					{
						LogWrapper.logError(ex.getMessage());
					}
				}
			}
		}

		return pOut;
	}
}
