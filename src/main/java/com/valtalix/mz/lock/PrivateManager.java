package com.valtalix.mz.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtalix.mz.Base64Coder;
import app.storage.MediaScanner;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.provider.ProviderConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

/**
 * The Class PrivateManager.
 */
public class PrivateManager {
	private static final String TAG = PrivateManager.class.getSimpleName();
	
	private static final String ACCOUNT_NAME = "account@vendor.example";
	private static final String PASSPHRASE = "MMM Credential";
	private static final String FILEPATH_MMM_PREF = Environment.getExternalStorageDirectory() + "/pref.mmm";

	private static final String KEY_PASSWORD = "password";
	private static final String KEY_PASSWORD_LENGTH = "passwordLen";
	private static final String KEY_ENCRYPTED_PASSWORD = "passwordEnc";
	private static final String KEY_QUESTION = "question";
	private static final String KEY_HASHED_ANSWER = "answerHash";
	private static final String KEY_ENCRYPTED_CHECK_PHRASE = "checkphraseEnc";
	private static final String PASSWORD_CHECK_PHRASE_PREF = "hI, aNd KkISs NOw";
	private static final String PASSWORD_CHECK_PHRASE_2 = "AGrH'ka loTorrD";
	
	public static final int PM_RESULT_FAIL_CANCEL = -10;
	public static final int PM_RESULT_FAIL_IO = -3;
	public static final int PM_RESULT_FAIL_NO_SPACE = -2;
	public static final int PM_RESULT_FAIL_GENERAL = -1;
	public static final int PM_RESULT_SUCCEED = 0;

	public static final int MSG_WRONG_PASSWORD = 1051;
	public static final int MSG_FAILED_TO_MAKE_PRIVATE = 1052;
	public static final int MSG_NO_SPACE = 1053;
	
	private static PrivateManager mInstance = new PrivateManager();
	
	// security parameters
	private final byte[] IV = { 25, 48, 38, -32, -127, -73, 34, 125, -14, 1, 3, 34, -59, -11, 105, 73 };
	
	private Object mCancelRequestLock = new Object();
	private boolean mCancelRequest = false;

	private Object mPauseRequestLock = new Object();
	private boolean mPauseRequest = false;

	// cached password
	private String mCachedPassword = null;
	private long mTimePasswordCached = 0;
	
	// pm result
	private PMResult mPMResult = new PMResult();
	
	/**
	 * Instantiates a new private manager.
	 */
	private PrivateManager() {
	}
	
	/**
	 * Gets the single instance of PrivateManager.
	 *
	 * @return single instance of PrivateManager
	 */
	public static PrivateManager getInstance() {
		return mInstance;
	}

	/**
	 * Gets the password.
	 *
	 * @param context the context
	 * @return the password
	 */
	public String getPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(KEY_PASSWORD, null);
	}
	
	/**
	 * Gets the answer.
	 *
	 * @param context the context
	 * @return the answer
	 */
	public String getAnswer(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(KEY_HASHED_ANSWER, null);
	}
	
	/**
	 * Gets the question.
	 *
	 * @param context the context
	 * @return the question
	 */
	public String getQuestion(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String qBase64 = prefs.getString(KEY_QUESTION, "");
		byte[] q = Base64Coder.decodeLines(qBase64);
		final String ret = new String(q);
		return ret;
	}
	
	/**
	 * Gets the localed question.
	 *
	 * @param context the context
	 * @return the localed question
	 */
	public String getLocaledQuestion(Context context) {
		String question = "";
		String ret = "";
		question = getQuestion(context);
		
		String[] questions = context.getResources().getStringArray(R.array.password_questions);
		
		for(int i = 0; i < questions.length; i++) {
			if(questions[i].equals(question)) {
				ret = getLocaledQuestionString(context, i);
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Gets the localed question string.
	 *
	 * @param context the context
	 * @param questionIndex the question index
	 * @return the localed question string
	 */
	private String getLocaledQuestionString(Context context, int questionIndex) {
		String question = "";
		
		switch(questionIndex) {
		case 0:
			question = context.getString(R.string.password_question_0);
			break;
		case 1:
			question = context.getString(R.string.password_question_1);
			break;
		case 2:
			question = context.getString(R.string.password_question_2);
			break;
		default:
			break;
		}
		
		return question;
	}

	/**
	 * Gets the password in plain text.
	 *
	 * @param context the context
	 * @return the password in plain text
	 */
	public String getPasswordInPlainText(Context context) {
		String password = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// get the length of the password
		int passwordLen = prefs.getInt(KEY_PASSWORD_LENGTH, 16);
		
		// get the encrypted password in byte
		String encryptedPassword64 = prefs.getString(KEY_ENCRYPTED_PASSWORD, null);
		byte[] encrypedPassword = Base64Coder.decodeLines(encryptedPassword64);
		
		if(encryptedPassword64 != null) {
			// obtain fek
			byte[] passwordSalt = getSalt();
			SecretKey fek = getKey(passwordSalt);
			
			// generate IV parameter
			IvParameterSpec iv = getIV();
			
			// decrypt encrypted password
			byte[] decryptedPassword = cipherBuffer(Cipher.DECRYPT_MODE, fek, iv, encrypedPassword);
			
			// get the plain text
			password = new String(decryptedPassword).substring(0, passwordLen);
		}
		
		return password;
	}
	
	/**
	 * Sets the password.
	 *
	 * @param context the context
	 * @param password the password
	 * @param questionIndex the question index
	 * @param answer the answer
	 */
	public void setPassword(Context context, String password, int questionIndex, String answer) {
		// hash password in SHA1 and encode in base64
		String passwordHashed64 = getSHA1Hashed64(password);
		
		// hash answer in SHA1 and and encode in base64
		String answerHashed64 = getSHA1Hashed64(answer);
		
		// encode password in AES
		String encryptedPassword64 = encrypt(password, null, context);
		
		// generate password check phrase encrypted
		SecretKey key = getKey(getSalt(), passwordHashed64);
		byte[] encryptedPasswordCheckPhrase = encrypt(PASSWORD_CHECK_PHRASE_PREF.getBytes(), key);
		String encryptedPasswordCheckPhrase64 = Base64Coder.encodeLines(encryptedPasswordCheckPhrase);
		
		// get the preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// put SHA-1 hashed password into preference
		prefsEditor.putString(KEY_PASSWORD, passwordHashed64);
		
		// put the original length of the password into preference
		prefsEditor.putInt(KEY_PASSWORD_LENGTH, password.length());
		
		// put encrypted password into preference
		prefsEditor.putString(KEY_ENCRYPTED_PASSWORD, encryptedPassword64);
		
		// put question into preference
		String question = "";
		String[] questions = context.getResources().getStringArray(R.array.password_questions);
		if(questionIndex >= 0 && questionIndex < questions.length) {
			question = questions[questionIndex];
		}
		prefsEditor.putString(KEY_QUESTION, Base64Coder.encodeLines(question.getBytes()));
		
		// put SHA-1 hashed answer into preference
		prefsEditor.putString(KEY_HASHED_ANSWER, answerHashed64);
		
		// put encrypted password check phrase into preference
		prefsEditor.putString(KEY_ENCRYPTED_CHECK_PHRASE, encryptedPasswordCheckPhrase64);
		
		prefsEditor.commit();
		
		// save preferences to file (forced, the password changed)
		savePreferencesToFile(context, true);
	}
	
	/**
	 * If the preference has no password, it is recovered from the preference file.
	 * Otherwise the preference is recorded to the file if the file does not exist yet.
	 *
	 * @param context the context
	 */
	public void validatePreference(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String passwordHashed64 = prefs.getString(KEY_PASSWORD, null);
		
		if(passwordHashed64 == null) {
			// preference is missing, recover it from file
			loadPreferenceFromFile(context);
		} else {
			// save preferences to file if needed. (preference is not changed)
			savePreferencesToFile(context, false);
		}
	}
	
	/**
	 * Loads the preferences from the preference file.
	 *
	 * @param context the context
	 */
	private void loadPreferenceFromFile(Context context) {
		Log.e("trace","loadPreferenceFromFile");
		File fileMMMPreference = new File(FILEPATH_MMM_PREF);
		BufferedReader brTest = null;
		try {
			// open file to read
			brTest = new BufferedReader(new FileReader(fileMMMPreference));
			
			String passwordHashed64 = brTest.readLine() + System.getProperty("line.separator");
			int passwordLength = Integer.parseInt(brTest.readLine());
			String passwordEncBase64 = brTest.readLine() + System.getProperty("line.separator");
			String questionBase64 = brTest.readLine() + System.getProperty("line.separator");
			String hashedAnswerBase64 = brTest.readLine() + System.getProperty("line.separator");
			String encCheckPhrase64 = brTest.readLine() + System.getProperty("line.separator");
			
			brTest.close();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			// put SHA-1 hashed password into preference
			prefsEditor.putString(KEY_PASSWORD, passwordHashed64);
			
			// put the original length of the password into preference
			prefsEditor.putInt(KEY_PASSWORD_LENGTH, passwordLength);
			
			// put encrypted password into preference
			prefsEditor.putString(KEY_ENCRYPTED_PASSWORD, passwordEncBase64);
			
			// put question into preference
			prefsEditor.putString(KEY_QUESTION, questionBase64);
			
			// put SHA-1 hashed answer into preference
			prefsEditor.putString(KEY_HASHED_ANSWER, hashedAnswerBase64);
			
			// put password check phrase into preference
			prefsEditor.putString(KEY_ENCRYPTED_CHECK_PHRASE, encCheckPhrase64);
			
			prefsEditor.commit();
		} catch (NullPointerException e) {
			// skip this step
			Log.w(TAG, "Failed to load preference from file(file parsing error - nullpointer): " + FILEPATH_MMM_PREF);
		} catch(NumberFormatException e) {
			// skip this step
			Log.w(TAG, "Failed to load preference from file(file parsing error - numberformat): " + FILEPATH_MMM_PREF);
		} catch (FileNotFoundException e) {
			// skip this step
			Log.w(TAG, "Failed to load preference from file(file not found): " + FILEPATH_MMM_PREF);
		} catch (IOException e) {
			// skip this step
			Log.w(TAG, "Failed to load preference from file(I/O error): " + FILEPATH_MMM_PREF);
		} finally {
			if(brTest != null) {
				try {
					brTest.close();
				} catch (IOException e) {
					Log.w(TAG, "Failed to close preference file: " + FILEPATH_MMM_PREF);
				}
			}
		}
		
		return;
	}
	
	/**
	 * Saves the preferences to the preference file.
	 *
	 * @param context the context
	 * @param forced overwrite an existing file
	 */
	private void savePreferencesToFile(Context context, boolean forced) {
		File fileMMMPreference = new File(FILEPATH_MMM_PREF);
		
		// if pref.mmm file already exist, replace it only when forced.
		if(fileMMMPreference.exists()) {
			if(forced) {
				fileMMMPreference.delete();
			} else {
				return;
			}
		}
		
		// generate file and write preference
		BufferedWriter bwTest = null;
		try {
			if(fileMMMPreference.createNewFile()) {
				// load preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String passwordHashed64 = prefs.getString(KEY_PASSWORD, null);
				int passwordLength = prefs.getInt(KEY_PASSWORD_LENGTH, 0);
				String passwordEncBase64 = prefs.getString(KEY_ENCRYPTED_PASSWORD, null);
				String questionBase64 = prefs.getString(KEY_QUESTION, null);
				String hashedAnswerBase64 = prefs.getString(KEY_HASHED_ANSWER, null);
				String encCheckPhrase64 = prefs.getString(KEY_ENCRYPTED_CHECK_PHRASE, null);
				
				if(passwordHashed64 != null && passwordLength != 0 && passwordEncBase64 != null && 
						questionBase64 != null && hashedAnswerBase64 != null && encCheckPhrase64 != null) {
					// create file writer; base64 values already end with a line separator
					bwTest = new BufferedWriter(new FileWriter(fileMMMPreference));
					bwTest.write(passwordHashed64);
					bwTest.write(Integer.toString(passwordLength));
					bwTest.newLine();
					bwTest.write(passwordEncBase64);
					bwTest.write(questionBase64);
					bwTest.write(hashedAnswerBase64);
					bwTest.write(encCheckPhrase64);
					
					bwTest.close();
					bwTest = null;
					
					Log.v(TAG, "Preference is saved to file.");
				} else {
					// saved preference is not valid, remove file now.
					Log.e(TAG, "Failed to write file. Invalid preference.");
					fileMMMPreference.delete();
				}
			} else {
				Log.e(TAG, "Failed to create file: " + FILEPATH_MMM_PREF);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(bwTest != null) {
				try {
					bwTest.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
				fileMMMPreference.delete();
			}
		}
		
		return;
	}
	
	
	/**
	 * Clear password.
	 *
	 * @param context the context
	 */
	public void clearPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(KEY_PASSWORD);
		prefsEditor.remove(KEY_PASSWORD_LENGTH);
		prefsEditor.remove(KEY_ENCRYPTED_PASSWORD);
		prefsEditor.remove(KEY_QUESTION);
		prefsEditor.remove(KEY_HASHED_ANSWER);
		prefsEditor.commit();
	}
	
	/**
	 * Check password.
	 *
	 * @param context the context
	 * @param passwordIn the password in
	 * @return true, if successful
	 */
	public boolean checkPassword(Context context, String passwordIn) {
		boolean result = false;
		// check if password is valid
		String passwordHashedIn64 = getSHA1Hashed64(passwordIn);
		if(passwordHashedIn64 != null) {
			// load preference
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// get encrypted password check data
			String encryptedPassPhrase64 = prefs.getString(KEY_ENCRYPTED_CHECK_PHRASE, null);
			if(encryptedPassPhrase64 == null) {
				// no check phrase stored, accept the password
				result = true;
			} else {
				byte[] encryptedPassPhrase = Base64Coder.decodeLines(encryptedPassPhrase64);
				result = checkByPassPhrase(passwordHashedIn64, PASSWORD_CHECK_PHRASE_PREF.getBytes(),
						encryptedPassPhrase);
			}
		}
		
		return result;
	}
	
	/**
	 * Apply new password to all private files.
	 *
	 * @param context the context
	 * @param passwordOld the old password
	 * @param passwordNew the new password
	 * @param question the question
	 * @param answer the answer
	 */
	public void applyNewPasswordToAllPrivateFiles(Context context, String passwordOld, String passwordNew, 
			String question, String answer) {
		// get all private files
		String[] projection = new String[] { "fullpath" };
		String where = "lock = 1 AND MMMFileType != 4";
		
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ProviderConstants.CONTENT_URI, projection, where, null, null);
			
			if(c != null)
			while(c.moveToNext()) {
				String thisPath = c.getString(0);
				// update file
				if(!updatePrivate(context, thisPath, passwordOld, passwordNew, question, answer)) {
					Log.e(TAG, "error occurred while update private files with new password: " + thisPath);
				}
			}
		} finally {
			if(c != null)
				c.close();
		}
	}
	
	/**
	 * Check by pass phrase.
	 *
	 * @param passPhrase the pass phrase
	 * @param src the src
	 * @param srcComp the src comp
	 * @return true, if successful
	 */
	private boolean checkByPassPhrase(String passPhrase, byte[] src, byte[] srcComp) {
		// check inputs
		Assert.assertTrue(passPhrase != null);
		Assert.assertTrue(src != null);
		Assert.assertTrue(srcComp != null);
		
		// initial return value as true
		boolean result = true;
		
		// generate key
		SecretKey key = getKey(getSalt(), passPhrase);
		
		// encrypt with given key
		byte[] encryptedSrc = encrypt(src, key);
		
		// compare encrypted source with the given contents
		for(int i = 0; i < encryptedSrc.length; i++) {
			if(encryptedSrc[i] != srcComp[i]) {
				result = false;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Encrypt.
	 *
	 * @param src the src
	 * @param key the key
	 * @return the byte[]
	 */
	private byte[] encrypt(byte[] src, SecretKey key) {
		// generate IV parameter
		IvParameterSpec iv = getIV();
		
		return cipherBuffer(Cipher.ENCRYPT_MODE, key, iv, src);
	}
	
	/**
	 * Encrypt.
	 *
	 * @param orgText the org text to encrypt
	 * @param prefsName if not null, original text size will be saved.
	 * @param context the context
	 * @return the string
	 */
	public String encrypt(String orgText, String prefsName, Context context) {
		// generate ek for phrase
		byte[] salt = getSalt();
		SecretKey fek = getKey(salt);
		
		// generate IV parameter
		IvParameterSpec iv = getIV();
		
		// encrypt the text
		byte[] srcEnc = new byte[orgText.getBytes().length];
		System.arraycopy(orgText.getBytes(), 0, srcEnc, 0, orgText.getBytes().length);
		byte[] destEnc = cipherBuffer(Cipher.ENCRYPT_MODE, fek, iv, srcEnc);
		String encryptedPassPhrase64 = Base64Coder.encodeLines(destEnc);
		
		// save original text length
		if(prefsName != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			prefsEditor.putInt(prefsName, orgText.length());
			
			prefsEditor.commit();
		}
		
		return encryptedPassPhrase64;
	}

	/**
	 * Decrypt.
	 *
	 * @param src the encrypted ones
	 * @param key the key
	 * @return the byte[]
	 */
	private byte[] decrypt(byte[] src, SecretKey key) {
		// generate IV parameter
		IvParameterSpec iv = getIV();
		
		return cipherBuffer(Cipher.DECRYPT_MODE, key, iv, src);
	}
	
	public String decrypt(String orgTextEnc, String prefsName, Context context) {
		String password = null;
		
		if(orgTextEnc != null) {
			// decode src with base64
			byte[] encryptedPassword = Base64Coder.decodeLines(orgTextEnc);
			
			// generate ek for phrase
			byte[] salt = getSalt();
			SecretKey fek = getKey(salt);
			
			// generate IV parameter
			IvParameterSpec iv = getIV();
			
			// decrypt with the key
			byte[] decryptedPassword = cipherBuffer(Cipher.DECRYPT_MODE, fek, iv, encryptedPassword);
			
			// get the plain text
			password = new String(decryptedPassword);
			if(prefsName != null) {
				// load preference
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// get the length of the original text
				int passwordLen = prefs.getInt(prefsName, 16);
				password = password.substring(0, passwordLen);
			}
		}
		
		return password;
	}
	
	/**
	 * Handle private.
	 * If the source file is in public area, make this file private.
	 * If the source file is in private area, make this file public.
	 * 
	 * @param context the context
	 * @param id the content provider id
	 * @param filePath the file path (full path)
	 * @param isLocked whether the file is currently private
	 * @param password the password
	 * @param handler the handler for progress
	 * @return true, if successful
	 */
	public boolean handlePrivate(Context context, long id, String filePath, boolean isLocked, String password, Handler handler) {
		boolean result = false;

		Log.e("trace", "isLocked =" + isLocked);
		if(!isLocked) {
			Log.e("trace", "isLocked false");
			// source file is public, so make it as private
			if(makePrivate(context, filePath, handler)) {
				Log.e("trace", "makePrivate success");
				// it's successful, so change the DB status
				result = Utils.updateDBPrivate(context, id, filePath, true);
			}
		} else {
			Log.e("trace", "isLocked true");
			// source file is private, so make it as public
			if(unmakePrivate(filePath, password, handler)) {
				Log.e("trace", "unmakePrivate success");
				// it's successful, so change the DB status
				result = Utils.updateDBPrivate(context, id, filePath, false);
				new MediaScanner(context).scan(getOriginalFilePath(filePath));		
			} else {
				clearCachedPassword();
			}
		}

		return result;
	}
	
	/**
	 * Rewrites the control block of a private file for the new password.
	 *
	 * @param context the context
	 * @param filePath the file path
	 * @param passwordOld the old password
	 * @param passwordNew the new password
	 * @param question the question
	 * @param answer the answer
	 * @return true, if successful
	 */
	private boolean updatePrivate(Context context, String filePath, String passwordOld, String passwordNew, 
			String question, String answer) {
		boolean result = false;
		
		// generate key encryption key from password
		SecretKey kekOld = null;
		if(passwordOld != null) {
			String passwordOldHashed64 = getSHA1Hashed64(passwordOld);
			if(passwordOldHashed64 != null)
				kekOld = getKey(getSalt(), passwordOldHashed64);
		}
		
		// read private control block from file
		byte[] randomPassPhrase = null;
		PrivateControlBlock blockOld = null;
		if(kekOld != null) {
			blockOld = readPrivateBlockFromFile(kekOld, filePath);
			if(blockOld != null) {
				if(blockOld.getType() != 0) {
					// decrypt encrypted password with key encryption key.
					byte[] encryptedRandomPassPhrase = blockOld.getEncryptedRandomPassPhrase();
					randomPassPhrase = decrypt(encryptedRandomPassPhrase, kekOld);
				} else {
					// it's not valid.
					Log.e(TAG, "failed to match check phrase with old password");
				}
			} else {
				// failed to read control block
				Log.e(TAG, "failed to read control block");
			}
		}
		
		if(randomPassPhrase != null) { // password was correct
			Assert.assertNotNull(blockOld);
			Assert.assertTrue(blockOld.getType() != 0);
			
			// make new private control block
			// get new kek
			SecretKey kekNew = null;
			if(passwordNew != null) {
				String passwordNewHashed64 = getSHA1Hashed64(passwordNew);
				if(passwordNewHashed64 != null)
					kekNew = getKey(getSalt(), passwordNewHashed64);
			}
			
			if(kekNew != null) {
				int newBlockType = 0;
				int oldOffsetFromEof = 0;
				
				switch(blockOld.getType()) {
				case 1:
					oldOffsetFromEof = 1536;
					newBlockType = 2;
					break;
				case 2:
					oldOffsetFromEof = 1536;
					newBlockType = 1;
					break;
				case 3:
					oldOffsetFromEof = 512;
					newBlockType = 2;
					break;
				default:
					break;
				}
				
				Log.v(TAG, "oldBlockType: " + blockOld.getType() + " oldOffsetFromEof: " + oldOffsetFromEof +
						" newBlockType: " + newBlockType);
				
				byte[] encryptedCheckPhrase = encrypt(getNewPasswordCheckPhraseOfBlockType(newBlockType).getBytes(), kekNew);
				byte[] encryptedRandomPassPhrase = encrypt(randomPassPhrase, kekNew);
			
				// new control block instance.
				PrivateControlBlock blockNew = new PrivateControlBlock();
				
				blockNew.setType(newBlockType);
				blockNew.setEncryptedCheckPhrase(encryptedCheckPhrase);
				blockNew.setEncryptedRandomPassPhrase(encryptedRandomPassPhrase);
				blockNew.setQuestion(question.getBytes());
				blockNew.setAnswer(answer.getBytes());

				// change private format
					if(!blockNew.updateToFile(filePath,  oldOffsetFromEof)) {
						// failed to change private format
						Log.e(TAG, "Failed to update control block to private file: " + filePath);
					} else {
						result = true;
					}
			}
		} // end if
		
		
		return result;
	}
	
	/**
	 * Make private.
	 *
	 * @param context the context
	 * @param filePath the file path
	 * @param handler the handler
	 * @return true, if successful
	 */
	private boolean makePrivate(Context context, String filePath, Handler handler) {
		boolean result = false;
		Log.e("trace","makePrivate");

		// generate salt
		byte[] salt = getSalt();
		
		// generate random pass phrase
		String randomPassPhrase = generateRandomPassPhrase();
		
		// generate file encryption key from random pass phrase
		SecretKey fek = getKey(salt, randomPassPhrase);
		
		// generate IV parameter
		IvParameterSpec iv = getIV();
		
		// make private file
		int renameFailed = makePrivateFile(fek, iv, filePath, handler);
		switch(renameFailed) {
		case PM_RESULT_SUCCEED:
			try {
				// generate password check block
				String password = getPassword(context);
				SecretKey kek = getKey(getSalt(), password);
				
				byte[] encryptedCheckPhrase = encrypt(PASSWORD_CHECK_PHRASE_2.getBytes(), kek);
				byte[] encryptedRandomPassPhrase = encrypt(randomPassPhrase.getBytes(), kek);
				
				// generate control block
				PrivateControlBlock block = new PrivateControlBlock();
				
				block.setEncryptedCheckPhrase(encryptedCheckPhrase);
				block.setEncryptedRandomPassPhrase(encryptedRandomPassPhrase);
				block.setQuestion(getQuestion(context).getBytes());
				block.setAnswer(getAnswer(context).getBytes());
				
				// write control block in the end of file
				result = block.appendToFile(getPrivateFilePath(filePath));
				
				if(!result) {
					Log.e(TAG, "Failed to append control block to private file");
				}
			} finally {
				if(result) {
					deleteFile(filePath);
					mPMResult.addSuccess(1);
				} else {
					deleteFile(getPrivateFilePath(filePath));
					mPMResult.addErrorEtc(1);
				}
			}
			break;
		case PM_RESULT_FAIL_CANCEL:
			mPMResult.addErrorCancel(1);
			break;
		case PM_RESULT_FAIL_NO_SPACE:
			mPMResult.addErrorNoSpace(1);
			break;
		default:
			mPMResult.addErrorEtc(1);
			break;
		}
		
		return result;
	}
	
	/**
	 * Unmake private.
	 *
	 * @param filePath the file path
	 * @param passwordIn the password in
	 * @param handler the handler
	 * @return true, if successful
	 */
	private boolean unmakePrivate(String filePath, String passwordIn, Handler handler) {
		boolean result = false;
		
		// generate key encryption key from password
		SecretKey kek = null;
		if(passwordIn != null) {
			String passwordNewHashed64 = getSHA1Hashed64(passwordIn);
			if(passwordNewHashed64 != null)
				kek = getKey(getSalt(), passwordNewHashed64);
		}
		
		// read private control block from file
		PrivateControlBlock block;
		if(kek != null) {
			block = readPrivateBlockFromFile(kek, filePath);
			if(block != null) {
				if(block.getType() != 0) {
					// cache password
					setCachedPassword(passwordIn);
					
					// decrypt encrypted password with key encryption key.
					byte[] encryptedRandomPassPhrase = block.getEncryptedRandomPassPhrase();
					byte[] randomPassPhrase = decrypt(encryptedRandomPassPhrase, kek);
					
					// generate file encryption key from random pass phrase
					SecretKey fek = getKey(getSalt(), new String(randomPassPhrase));
					
					// generate IV parameter
					IvParameterSpec iv = getIV();
					
					// unmake private file
					int renameFailed = unmakePrivateFile(block.getType(), fek, iv, filePath, handler);
					
					Log.e("trace", "unmakePrivate error = " + renameFailed);

					switch(renameFailed) {
					case PM_RESULT_SUCCEED:
						// delete private file
						deleteFile(filePath);
						mPMResult.addSuccess(1);
						result = true;
						break;
					case PM_RESULT_FAIL_CANCEL:
						mPMResult.addErrorCancel(1);
						break;
					case PM_RESULT_FAIL_NO_SPACE:
						mPMResult.addErrorNoSpace(1);
						break;
					default:
						mPMResult.addErrorEtc(1);
						break;
					}
				} else {
					Log.e(TAG, "failed to match check phrase");
					mPMResult.addErrorWrongPassword(1);
				}
			} else {
				// failed to read control block
				Log.e("trace", "failed to match control block(maybe password or corrupted cb)");
				mPMResult.addErrorWrongPassword(1);
			}
		}
		
		return result;
	}
	
	/**
	 * Read private block from file.
	 *
	 * @param kek the kek
	 * @param filePath the file path
	 * @return the private control block
	 */
	private PrivateControlBlock readPrivateBlockFromFile(SecretKey kek, String filePath) {
		PrivateControlBlock block = null;
		
		byte[] encryptedCheckPhraseIn1 = encrypt(PASSWORD_CHECK_PHRASE_PREF.getBytes(), kek);
		byte[] encryptedCheckPhraseIn2 = encrypt(PASSWORD_CHECK_PHRASE_2.getBytes(), kek);
		
		block = new PrivateControlBlock();
		int blockType = 0;
		
		// try the control block at 512 bytes from the end of file
		if(block.readFromFile(filePath, 512)) {
			// check password with preference data
			byte[] encryptedCheckPhrase = block.getEncryptedCheckPhrase();
			if(Arrays.equals(encryptedCheckPhrase, encryptedCheckPhraseIn1)) {
				blockType = 3;
			} else if(Arrays.equals(encryptedCheckPhrase, encryptedCheckPhraseIn2)) {
				blockType = 2;
			}
		} else {
			block = null;
		}			
		
		// otherwise try the control block at 1536 bytes from the end of file
		if(blockType == 0) {
			block = new PrivateControlBlock();
			if(block.readFromFile(filePath, 1536)) {
				// check password with preference data
				byte[] encryptedCheckPhrase = block.getEncryptedCheckPhrase();
				if(Arrays.equals(encryptedCheckPhrase, encryptedCheckPhraseIn1)) {
					blockType = 1;
				}
			} else {
				block = null;
			}
		}
		
		if(block != null) {
			block.setType(blockType);
		}
		
		return block;
	}
	
	/**
	 * Gets the private file path.
	 *
	 * @param sourceFilePath the source file path
	 * @return the private file path
	 */
	public static String getPrivateFilePath(String sourceFilePath) {
		return sourceFilePath + ".smz";
	}

	/**
	 * Gets the original file path.
	 *
	 * @param sourceFilePath the private file path
	 * @return the original file path
	 */
	public static String getOriginalFilePath(String sourceFilePath) {
		String ret = sourceFilePath;
		
		if(sourceFilePath.endsWith(".smz")) {
			int index = sourceFilePath.lastIndexOf(".smz");
			if(index >= 0) {
				ret = sourceFilePath.substring(0, index);
			}
		}
		
		return ret;
	}
	
	/**
	 * Gets the salt.
	 *
	 * @return the salt
	 */
	private byte[] getSalt() {
		byte[] ret = null;
		
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(ACCOUNT_NAME.getBytes());
			ret = sha1.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return ret;
	}
	

	/**
	 * Generate random pass phrase.
	 * 
	 * Takes the first 16 hex letters of a random UUID.
	 *
	 * @return the string
	 */
	private String generateRandomPassPhrase() {
		return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
	}
	
	/**
	 * Gets the key.
	 *
	 * @param salt the salt
	 * @return the key
	 */
	private SecretKey getKey(byte[] salt) {
		return getKey(salt, PASSPHRASE);
	}
	
	/**
	 * Gets the key.
	 *
	 * @param salt the salt
	 * @param passPhrase the pass phrase
	 * @return the key
	 */
	private SecretKey getKey(byte[] salt, String passPhrase) {
		SecretKey ret = null;
		
		if(salt != null && passPhrase != null && passPhrase.length() > 0) {
			try {
				KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, 16, 256);
				SecretKeyFactory factory = SecretKeyFactory.getInstance("PBFKoilATO013Tpv556WtsMPH-OSC-IC");
				SecretKey temp = factory.generateSecret(keySpec);
				ret = new SecretKeySpec(temp.getEncoded(), "AES");
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (InvalidKeySpecException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Gets the iV.
	 *
	 * @return the iV
	 */
	private IvParameterSpec getIV() {
		return new IvParameterSpec(IV);
	}
	
	/**
	 * Encrypt or decrypt a buffer.
	 *
	 * @param opmode the opmode
	 * @param key the key
	 * @param iv the iv
	 * @param bufferIn the buffer in
	 * @return the byte[]
	 */
	private byte[] cipherBuffer(int opmode, Key key, AlgorithmParameterSpec iv, byte[] bufferIn) {
		byte[] bufferOut = null;
		
		if(key != null && iv != null && bufferIn != null) {
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(opmode, key, iv);
				bufferOut = cipher.doFinal(bufferIn);
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (NoSuchPaddingException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (InvalidKeyException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (InvalidAlgorithmParameterException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IllegalBlockSizeException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (BadPaddingException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return bufferOut;
	}
	
	/**
	 * Inits the new cipher.
	 * 
	 * if you obtain null as return value, it means some errors occur.
	 *
	 * @param opmode the opmode
	 * @param key the key
	 * @param iv the iv
	 * @return the cipher
	 */
	private Cipher initNewCipher(int opmode, Key key, AlgorithmParameterSpec iv) {
		Cipher cipher = null;
		
		if(key != null && iv != null) {
			try {
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(opmode, key, iv);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
		}
		return cipher;
	}
	
	/**
	 * Encrypt file and save it to the private file path.
	 *
	 * @param key the key
	 * @param iv the iv
	 * @param srcFilePath the src file path
	 * @param handler the handler
	 * @return result
	 */
	private int makePrivateFile(Key key, AlgorithmParameterSpec iv, String srcFilePath, Handler handler) {
		int result = PM_RESULT_FAIL_GENERAL;
		
		// get cipher instance
		Cipher cipher = initNewCipher(Cipher.ENCRYPT_MODE, key, iv);
		if(cipher != null && srcFilePath != null) {
			// check source file exist
			File srcFile = new File(srcFilePath);
			if(srcFile.exists()) {
				// make private file
				result = cipherFile(cipher, Cipher.ENCRYPT_MODE, srcFile, srcFile.length(), 
						getPrivateFilePath(srcFilePath), handler);
			}
		}
		
		return result;
	}

	/**
	 * Decrypt private file and save it to the original file path.
	 *
	 * @param controlBlockType the control block type
	 * @param key the key
	 * @param iv the iv
	 * @param srcFilePath the src file path
	 * @param handler the handler
	 * @return result
	 */
	private int unmakePrivateFile(int controlBlockType, Key key, AlgorithmParameterSpec iv, String srcFilePath, Handler handler) {
		int result = PM_RESULT_FAIL_GENERAL;
		
		// get cipher instance
		Cipher cipher = initNewCipher(Cipher.DECRYPT_MODE, key, iv);
		if(cipher != null && srcFilePath != null) {
			// check source file exist
			File srcFile = new File(srcFilePath);
			if(srcFile.exists()) {
				// decrypt everything before the control block
				long cipherPreSize = 0;
				int controlBlockPageSize = PrivateControlBlock.getBlockLength(controlBlockType);
				if(controlBlockPageSize > 0)
					cipherPreSize = srcFile.length() - controlBlockPageSize;
				
				if(cipherPreSize > 0) {
					result = cipherFile(cipher, Cipher.DECRYPT_MODE, srcFile, cipherPreSize, getOriginalFilePath(srcFilePath), 
							handler);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Cipher file.
	 *
	 * @param cipher the initialized cipher
	 * @param opmode the opmode
	 * @param srcFile the src file
	 * @param cipherPreSize the number of source bytes to cipher
	 * @param dstFilePath the destination file path
	 * @param handler the handler
	 * @return the int
	 */
	private int cipherFile(Cipher cipher, int opmode, File srcFile, long cipherPreSize, String dstFilePath, Handler handler) {
		Log.e("trace","cipherFile 1");
		int result = PM_RESULT_FAIL_GENERAL;

		if(cipher != null && srcFile != null && dstFilePath != null) {
			// initiate input and output stream
			InputStream is = null; // read source file
			FileOutputStream os = null; // write output file
			File dstFileDest = null; // destination file

			try {
				is = new BufferedInputStream(new FileInputStream(srcFile));
				if(is!=null)
				{
					// open dest output stream
					dstFileDest = new File(dstFilePath);
					
					// if dest file already exist, fail.
					if(dstFileDest.exists()) {
						result = PM_RESULT_FAIL_GENERAL;
					} else if(!dstFileDest.createNewFile()) {
							// failed to create new file, this is error
							result = PM_RESULT_FAIL_GENERAL;
					} else {
						os = new FileOutputStream(dstFileDest);
						
						if(os != null) {
							// do the cipher operation
							byte[] bufferIn = new byte[512];
							byte[] bufferOut = null;
							long total_size = 0;
							
							if(handler != null)
								Message.obtain(handler, 3, 0, 0, null).sendToTarget();
							
							boolean stop = false;
							for(int size; (size=is.read(bufferIn, 0, 512))>0 && !stop && getCancelRequest()==false; ) {
								// check pause request
								while(getPauseRequest()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
								// do not cipher beyond cipherPreSize
								if(total_size+size>cipherPreSize)
								{
									size=(int)(cipherPreSize-total_size);
									stop=true;
								}
								
								bufferOut = cipher.update(bufferIn, 0, size);
								if(bufferOut!=null) os.write(bufferOut);
								total_size+=size;
								
								if(handler != null) {
									if(cipherPreSize > 0)
									Message.obtain(handler, 3, (int)(1000L*total_size/cipherPreSize), 0, null).sendToTarget();
								}
							}
							
							// write something last
							bufferOut = cipher.doFinal();
							if(bufferOut!=null) os.write(bufferOut);
							
							os.flush();
							os.getFD().sync();
							os.close();
							os = null;
							
							result = PM_RESULT_SUCCEED;
						}
					}
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				if(e.getMessage() != null && e.getMessage().startsWith("No space left"))
					result = PM_RESULT_FAIL_NO_SPACE;
				else
					result = PM_RESULT_FAIL_IO;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				if(opmode == Cipher.DECRYPT_MODE) {
					Log.w(TAG, e.getMessage(), e);
					Log.w(TAG, "padding error is suppressed.");
					result = PM_RESULT_SUCCEED;
				} else {
					e.printStackTrace();
				}
			} finally {
				try {
					if(is != null)
						is.close();
					if(os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = PM_RESULT_FAIL_IO;
				}
				
				// check cancel
				if(getCancelRequest()) {
					result = PM_RESULT_FAIL_CANCEL;
					clearCancelRequest();
				}
				
				// delete output file at erroneous case
				if(result != PM_RESULT_SUCCEED && dstFileDest != null) {
					if(!dstFileDest.delete()) {
						Log.e(TAG, "failed to delete file: " + dstFileDest.getAbsolutePath());
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Delete file.
	 *
	 * @param filePath the file path
	 * @return true, if successful
	 */
	private boolean deleteFile(String filePath) {
		boolean deleted = true;
		
		File fileToDelete = new File(filePath);
		deleted = fileToDelete.delete();
		
		return deleted;
	}

	/**
	 * Checks if is match answer.
	 *
	 * @param context the context
	 * @param answer the answer
	 * @return true, if successful
	 */
	public boolean isMatchAnswer(Context context, String answer) {
		boolean result = false;
		
		// hash answer
		String answerInHashed64 = getSHA1Hashed64(answer);
		
		// extract preference
		String tempAnswer = getAnswer(context);
		
		// compare answer and preference
		if(tempAnswer != null && answerInHashed64.compareTo(tempAnswer) == 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Check cached password time out.
	 *
	 * @return the cached password or null
	 */
	public String checkCachedPasswordTimeout() {
		String password = null;
		
		long current = System.currentTimeMillis();
		if(current - mTimePasswordCached <= 5*60*1000) {
			password = mCachedPassword;
			mTimePasswordCached = current;
		} else {
			clearCachedPassword();
		}
		
		return password;
	}
	
	/**
	 * Sets the cached password.
	 *
	 * @param password the new cached password
	 */
	public void setCachedPassword(String password) {
		mCachedPassword = password;
		mTimePasswordCached = System.currentTimeMillis();
	}
	
	/**
	 * Clear cached password.
	 */
	public void clearCachedPassword() {
		mCachedPassword = null;
		mTimePasswordCached = 0;
	}
	
	/**
	 * Gets the SHA-1 hash of the input encoded in base64.
	 *
	 * @param in the input
	 * @return the SHA1 hashed64
	 */
	private String getSHA1Hashed64(String in) {
		String result = null;
		
		try {
			// hash input in SHA1 and encode in base64
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(in.getBytes());
			result = Base64Coder.encodeLines(sha1.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Request cancelation.
	 */
	public void requestCancel() {
		synchronized (mCancelRequestLock) {
			mCancelRequest = true;
		}
	}
	
	/**
	 * Clear cancel request.
	 */
	public void clearCancelRequest() {
		synchronized (mCancelRequestLock) {
			mCancelRequest = false;
		}
	}
	
	/**
	 * Gets the cancel request.
	 *
	 * @return the cancel request
	 */
	private boolean getCancelRequest() {
		synchronized (mCancelRequestLock) {
			return mCancelRequest;
		}
	}
	
	/**
	 * Gets the pause request.
	 *
	 * @return the pause request
	 */
	private boolean getPauseRequest() {
		synchronized (mPauseRequestLock) {
			return mPauseRequest;
		}
	}
	
	/**
	 * Sets the pause request.
	 */
	public void setPauseRequest() {
		synchronized (mPauseRequestLock) {
			mPauseRequest = true;
		}
	}
	
	/**
	 * Clear pause request.
	 */
	public void clearPauseRequest() {
		synchronized (mPauseRequestLock) {
			mPauseRequest = false;
		}
	}
	
	/**
	 * Gets the new password check phrase of new block type.
	 *
	 * @param blockType the new block type
	 * @return the new password check phrase of new block type
	 */
	private static String getNewPasswordCheckPhraseOfBlockType(int blockType) {
		String result = null;
		
		switch(blockType) {
		case 1:
			result = PASSWORD_CHECK_PHRASE_PREF;
			break;
		case 2:
			result = PASSWORD_CHECK_PHRASE_2;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Gets the pM result.
	 *
	 * @return the pM result
	 */
	public PMResult getPMResult() {
		return mPMResult;
	}
	
	/**
	 * The Class PMResult.
	 */
	public class PMResult {
		private int mSuccess = 0;
		private int mErrorWrongPassword = 0;
		private int mErrorEtc = 0;
		private int mErrorNoSpace = 0;
		private int mErrorCancel = 0;
		
		/**
		 * Clear.
		 */
		public void clear() {
			mSuccess = 0;
			mErrorWrongPassword = 0;
			mErrorEtc = 0;
			mErrorNoSpace = 0;
			mErrorCancel = 0;
		}
		
		/**
		 * Gets the success.
		 *
		 * @return the success
		 */
		public int getSuccess() {
			return mSuccess;
		}
		
		/**
		 * Gets the error wrong password.
		 *
		 * @return the error wrong password
		 */
		public int getErrorWrongPassword() {
			return mErrorWrongPassword;
		}
		
		/**
		 * Gets the error etc.
		 *
		 * @return the error etc
		 */
		public int getErrorEtc() {
			return mErrorEtc;
		}
		
		/**
		 * Gets the error no space.
		 *
		 * @return the error no space
		 */
		public int getErrorNoSpace() {
			return mErrorNoSpace;
		}
		
		/**
		 * Gets the error cancel.
		 *
		 * @return the error cancel
		 */
		public int getErrorCancel() {
			return mErrorCancel;
		}
		
		/**
		 * Adds the success.
		 *
		 * @param success the success
		 */
		private void addSuccess(int success) {
			mSuccess += success;
		}
		
		/**
		 * Adds the error wrong password.
		 *
		 * @param errorWrongPassword the error wrong password
		 */
		private void addErrorWrongPassword(int errorWrongPassword) {
			mErrorWrongPassword += errorWrongPassword;
		}
		
		/**
		 * Adds the error etc.
		 *
		 * @param errorEtc the error etc
		 */
		private void addErrorEtc(int errorEtc) {
			mErrorEtc += errorEtc;
		}
		
		/**
		 * Adds the error no space.
		 *
		 * @param errorNoSpace the error no space
		 */
		private void addErrorNoSpace(int errorNoSpace) {
			mErrorNoSpace += errorNoSpace;
		}
		
		/**
		 * Adds the error cancel.
		 *
		 * @param errorCancel the error cancel
		 */
		private void addErrorCancel(int errorCancel) {
			mErrorCancel += errorCancel;
		}
	}
}
