/*
 * Helpers for the service layer: converting org.json trees into plain Java maps and lists,
 * deriving a hex key string by repeated SHA-256 hashing, and turning a user-settings reply into a
 * UserSettingVO. The settings parse walks a fixed nesting: the top-level URLs, then clientSetting,
 * then instituteSetting (read from the top level), then the readerSetting inside it. Each reader
 * flag is looked up by "name" within a named list. Absent keys fall back to defaults rather than
 * failing, and the re-login time is also saved to shared preferences.
 */
package com.rentalio.services.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.services.exception.ServiceException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class contains only utility methods need by services and parsing.
 */

public class ServiceUtility {

	/*
	 * Method To help convert JSONObject to MAP Object
	 */
	public static Map jsontoMap(JSONObject object) throws JSONException {
		// Recursively converts a JSONObject into a HashMap: nested JSONArrays become Lists through
		// toList, nested JSONObjects become Maps, and other leaf values are stored as get returns
		// them. For {"a":[1,{"b":2}]}, the result maps "a" to the list [1, {b=2}].
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = jsontoMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/*
	 * Method To help convert JSONArray to LIST
	 */
	public static List toList(JSONArray array) throws JSONException {
		// Does for arrays what jsontoMap does for objects. Element order is kept, and an empty
		// array yields an empty list. The two methods call each other, so the recursion depth
		// follows the JSON nesting.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = jsontoMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	public static ServiceException getExceptionFromResponse(String responce) {
		return null;
	}
	
	
	/**
	 * Hashes the license followed by the device ID ten times in a chain, each round feeding the
	 * previous 64-character hex digest into hash. If SHA-256 is unavailable, the result is ""
	 * rather than null.
	 */
	public static String generateCryptString(String license, String device_id){
		 
		String cryptKey = null;
		String loginString = license + device_id;
		
		try {
			cryptKey = loginString;
			for(int i=0; i<10; i++){
				cryptKey = hash(cryptKey);
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			cryptKey = "";
		}
		
		return cryptKey;
	}
	
	/**
	 * Digests a fixed prefix joined with the input, encoded in the platform default charset, then
	 * writes each of the 32 digest bytes as two lowercase hex digits. Adding 0x100 forces three
	 * digits, so substring(1) keeps any leading zero: byte 0x0a gives 266, "10a", then "0a", and
	 * byte -1 masks to 255, giving "1ff", then "ff".
	 */
	private static String hash(String input) throws NoSuchAlgorithmException {
        String pvKey = "PRIVATE_KEY_PLACEHOLDER";
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update((pvKey + input).getBytes());

        StringBuffer sb = new StringBuffer();
        byte[] mdbytes = md.digest();
        for (int i = 0; i < mdbytes.length; i++) {
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

	public static UserSettingVO getUserSettingFromResponse(Context context, String data){
		
		// Always returns a VO, never null. If parsing throws partway, the fields already set stay
		// and the rest keep their defaults.
		UserSettingVO vo = new UserSettingVO();
		
		try {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.d("TEST", " userSetting: " + data);
			}
			
			JSONObject jObject = new JSONObject(data);

			// Each URL or checksum missing from the reply is stored as "" rather than left unset.
			vo.setThemeJsonUrl(jObject.has("themeJsonURL") ? jObject.getString("themeJsonURL") : "");
			vo.setThemeJsonCheckSum(jObject.has("themeJsonCheckSum") ? jObject.getString("themeJsonCheckSum") : "");
			
			vo.setFontJsonUrl(jObject.has("fontURL") ? jObject.getString("fontURL") : "");
			vo.setFontJsonCheckSum(jObject.has("fontURLCheckSum") ? jObject.getString("fontURLCheckSum") : "");
			
			
			//clientSetting
			if(jObject.has("clientSetting")) {
				JSONObject clientObj = jObject.getJSONObject("clientSetting");
			
				vo.setBookshelfClientLogoUrl(clientObj.has("logoURL") ? clientObj.getString("logoURL") : "");
			
				fillInstituteSettings(context, jObject, vo);
			
			} else { 
				if (Constants.IS_DEBUG_ENABLED) {
					Log.i("Kitaboo info", "Service remove 'clientSetting' object");	
				}
			}
			
			vo.setPrivacyPolicyLinkUrl(jObject.has("privacyPolicyUrl") ? jObject.getString("privacyPolicyUrl") : "");
			vo.setTermsAndConditionsLinkUrl(jObject.has("termsAndConditionsUrl") ? jObject.getString("termsAndConditionsUrl") : "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vo;
	}
	
	//instituteSetting
	private static void fillInstituteSettings(Context context, JSONObject jObject, UserSettingVO vo) throws JSONException { 
		
		// readerSetting is expected inside instituteSetting, so a reply without instituteSetting
		// leaves every reader flag at the VO's defaults.
		if(jObject.has("instituteSetting")) {
			JSONObject instituteObj = jObject.getJSONObject("instituteSetting");
		
			vo.setBookshelfInstituteLogoUrl(instituteObj.has("logoURL") ? instituteObj.getString("logoURL") : "");
			
			fillReaderSetting(context, instituteObj, vo);
		
		} else { 
			if (Constants.IS_DEBUG_ENABLED) {
				Log.i("Kitaboo info", "Service remove 'instituteSetting' object");	
			}
		}

	}
	
	//readerSetting
	private static void fillReaderSetting(Context _context, JSONObject jObject, UserSettingVO vo) throws JSONException { 
		if(jObject.has("readerSetting")) {
			JSONObject readerSettingObj = jObject.getJSONObject("readerSetting");
		
			// This one-argument lookup returns the first "colors" array found in toolList, or
			// null.
			vo.setPenColors(readSettingValue(_context, readerSettingObj, "toolList"));
			vo.setIsNoteEnabled(readSettingValue(_context, readerSettingObj, "userDataList", "NOTES"));
			vo.setIsHighlightEnabled(readSettingValue(_context, readerSettingObj, "userDataList", "HIGHLIGHT"));
			vo.setIsUgcShareEnabled(readSettingValue(_context, readerSettingObj, "userDataList", "ENABLE SHARING"));
			vo.setHighlightStudentStudentEnable(readSharingValue(readerSettingObj, "userDataList", "HIGHLIGHT", "STUDENT-STUDENT"));
			vo.setHighlightTeacherStudentEnable(readSharingValue(readerSettingObj, "userDataList", "HIGHLIGHT", "TEACHER-STUDENT"));
			vo.setNoteStudentStudentEnable(readSharingValue(readerSettingObj, "userDataList", "NOTES", "STUDENT-STUDENT"));
			vo.setNoteTeacherStudentEnable(readSharingValue(readerSettingObj, "userDataList", "NOTES", "TEACHER-STUDENT"));
			vo.setIsPenEnabled(readSettingValue(_context, readerSettingObj, "toolList", "PEN"));
			vo.setIsSearchEnabled(readSettingValue(_context, readerSettingObj, "toolList", "SEARCH"));
			vo.setIsTeacherPenToolReviewEnabled(readSettingValue(_context, readerSettingObj, "annotationList", "PEN TOOL"));
			vo.setIsStudentReviewEnabled(readSettingValue(_context, readerSettingObj, "annotationList", "ENABLE REVIEW"));
			vo.setIsAnalyticsEnabled(readSettingValue(_context, readerSettingObj, "miscList", "ANALYTICS"));
			vo.setIsAutoLogOffEnabled(readSettingValue(_context, readerSettingObj, "miscList", "AUTO LOG OFF"));
			vo.setmNewBookShelfEnable(readSettingValue(_context, readerSettingObj, "miscList", "NEW BOOKSHELF"));
			vo.setmOldBookShelfEnable(readSettingValue(_context, readerSettingObj, "miscList", "OLD BOOKSHELF"));
			// Bookmarks use a variant whose default is true, so they stay enabled when the entry
			// or its "enable" key is missing; the other flags default to false.
			vo.setmBookmarkEnable(readBookmarkSettingValue(_context, readerSettingObj, "userDataList", "BOOKMARK"));
			vo.setmBookDownloadSizePopup(readSettingValue(_context, readerSettingObj, "miscList", "Prompt book size for download"));
			// Re-login time
			int time = readSettingValue(_context, readerSettingObj, "miscList", "AUTO LOG OFF", "re-login_Time");
			vo.setReLoginTime(time);
			
			// The same time is stored under "RELOGIN_TIME" in the private "myPrefs" file. commit
			// writes synchronously, so the value is saved before this method returns.
			SharedPreferences pref = _context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			editor.putLong("RELOGIN_TIME", time);
			editor.commit();
		} else { 
			if (Constants.IS_DEBUG_ENABLED) {
				Log.i("Kitaboo info", "Service remove 'readerSetting' object");	
			}
		}
	}
	
	/**
	 * Finds the entry whose "name" matches category, ignoring case, then the entry in its
	 * "shareList" whose "name" matches sharingCategory, and returns that entry's "enable". It
	 * returns false when the category has no shareList, when an entry scanned before a match lacks
	 * "name", or on any JSON error.
	 */
	private static boolean readSharingValue(JSONObject readSharing, String dataList, String category, String sharingCategory) {
		boolean isSharing = false;
		
		try {
			JSONArray userDataListObj = readSharing.getJSONArray(dataList);; //userDataList
			for(int index = 0; index < userDataListObj.length(); index++) {
	            JSONObject objJSon = userDataListObj.getJSONObject(index);
	            if(objJSon.has("name")) {
	            	if(objJSon.getString("name").equalsIgnoreCase(category)) {
	            		if (objJSon.has("shareList")) {
	            		} else {
	            			return isSharing;
	            		}
	            		
	            		
	            		JSONArray shareListObject = objJSon.getJSONArray("shareList");
	            		for (int j = 0; j < shareListObject.length(); j++) {
	            			JSONObject shareObject = shareListObject.getJSONObject(j);
	            			if (shareObject.has("name")) {
	            			} else {
	            				return isSharing;
	            			}
	            			
	            			if (shareObject.getString("name").equalsIgnoreCase(sharingCategory)) {
	            				isSharing = shareObject.getBoolean("enable");
	            				return isSharing;
	            			}
	            		}
	            		
	            	}
	            } else {
	            	if (Constants.IS_DEBUG_ENABLED) {
	            		Log.i("Kitaboo info", "Service remove 'name' object");	
	            	}
	            	return isSharing;
	            }
	        }
		} catch (Exception e) {
		}
		return isSharing;
	}
	
	/**
	 * Returns the first "colors" array in the list, skipping entries that lack it. A missing list
	 * or any error gives null.
	 */
	private static JSONArray readSettingValue(Context context, JSONObject readerSettingObj, String dataList) {
		try {
			JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
			for(int i = 0; i < userDataListObj.length(); i++) {
	            JSONObject objJSon = userDataListObj.getJSONObject(i);
	            
	            if(objJSon.has("colors")) {
	            	return objJSon.getJSONArray("colors");
	            } else {
	    			if (Constants.IS_DEBUG_ENABLED) {
	    				Log.i("Kitaboo info", "Service remove 'name' object");	
	    			}

	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * Returns the "enable" of the first entry whose name matches, ignoring case. An entry without
	 * "name" ends the scan early with false, even if a later entry would match. A matching entry
	 * without "enable" is passed over and the scan continues.
	 */
	private static boolean readSettingValue(Context context, JSONObject readerSettingObj, String dataList, String name) {
		boolean isEnabled = false;
		try {
			JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
			for(int index = 0; index < userDataListObj.length(); index++) {
	            JSONObject objJSon = userDataListObj.getJSONObject(index);
	            
	            if(objJSon.has("name")) {
	            	if(objJSon.getString("name").equalsIgnoreCase(name)) {
	            		if(objJSon.has("enable")) {
	            			isEnabled = objJSon.getBoolean("enable");
	            			break;
	            		} else {
	            			if (Constants.IS_DEBUG_ENABLED) {
	            				Log.i("Kitaboo info", "Service remove 'enable' object");	
	            			}
	            		}
	            	}
	            } else {
	            	if (Constants.IS_DEBUG_ENABLED) {
	            		Log.i("Kitaboo info", "Service remove 'name' object");	
	            	}
	            	return isEnabled;
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return isEnabled;
	}

	/**
	 * Runs the same scan as the boolean readSettingValue but starts from true, so a missing list,
	 * entry or key leaves the feature enabled. An explicit "enable": false still turns it off.
	 */
	private static boolean readBookmarkSettingValue(Context context, JSONObject readerSettingObj, String dataList, String name) {
		boolean isEnabled = true;
		try {
			JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
			for(int index = 0; index < userDataListObj.length(); index++) {
	            JSONObject objJSon = userDataListObj.getJSONObject(index);
	            
	            if(objJSon.has("name")) {
	            	if(objJSon.getString("name").equalsIgnoreCase(name)) {
	            		if(objJSon.has("enable")) {
	            			isEnabled = objJSon.getBoolean("enable");
	            			break;
	            		} else {
	            			if (Constants.IS_DEBUG_ENABLED) {
	            				Log.i("Kitaboo info", "Service remove 'enable' object");	
	            			}
	            		}
	            	}
	            } else {
	            	if (Constants.IS_DEBUG_ENABLED) {
	            		Log.i("Kitaboo info", "Service remove 'name' object");	
	            	}
	            	return isEnabled;
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return isEnabled;
	}

	/**
	 * Runs the same scan but returns the int under the key val from the first matching entry. A
	 * nameless entry, no match or any exception yields 0.
	 */
	private static int readSettingValue(Context _context, JSONObject readerSettingObj, String dataList, String name, String val) {
		int time = 0;
		try {
			JSONArray userDataListObj = readerSettingObj.getJSONArray(dataList);
			for(int index = 0; index < userDataListObj.length(); index++) {
	            JSONObject objJSon = userDataListObj.getJSONObject(index);
	            
	            if(objJSon.has("name")) {
	            	if(objJSon.getString("name").equalsIgnoreCase(name)) {
	            		if(objJSon.has(val)) {
	            			time = objJSon.getInt(val);
	            			break;
	            		} else {
	            			if (Constants.IS_DEBUG_ENABLED) {
	            				Log.i("Kitaboo info", "Service remove 'enable' object");	
	            			}
	            		}
	            	}
	            } else {
	            	if (Constants.IS_DEBUG_ENABLED) {
	            		Log.i("Kitaboo info", "Service remove 'name' object");	
	            	}
	            	return time;
	            }
	        }
		} catch (Exception e) {
		} 
		return time;
	}

}
