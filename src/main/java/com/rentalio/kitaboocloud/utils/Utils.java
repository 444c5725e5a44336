/*
 * Static helpers for network and permission checks, profile-picture files, theme settings from
 * assets, and first-launch setup of books bundled in the app's assets. On first launch,
 * islaunchedfirst starts a background thread. For each archive under the assets folder
 * "prepackedbooks", the thread copies it to external storage, unpacks it with doUnzip, deletes the
 * archive and caches a first-page thumbnail with copyImageInCache. It then registers a placeholder
 * user and the unpacked books in the app database. The book scan only finds folders that contain
 * assets/xml-bin/xml.sqlite, so the database steps must run after unpacking. The profile-picture
 * methods share one naming scheme, the picture folder plus the user ID plus ".jpg" or
 * "_backup.jpg".
 */
package com.rentalio.kitaboocloud.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.utility.ServiceUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {
	/**
	 * E-Mail validation
	 */
	public static boolean emailValidator(final String email) {

		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();

	}

	/**
	 * @param conxt
	 * @return true if connected over WIFI or mobile data
	 */

	public static boolean checkInternetConnection(Context conxt)
	{
		// Both checks always run, and being connected on either network type is enough.
		boolean wifi = checkWIFI(conxt);
		boolean gprs = checkGPRS(conxt);
		if (wifi || gprs)
		{
			return true;
		}
		else
			return false;
	}

	public static String pathdata(Context context) {
		// The context argument is not used, and the path comes from the shared constants utility.
		return com.rentalio.kitaboo.constants.utils.Utils.getDirectory();
	}

	/**
	 * * When internet plan is WIFI
	 * 
	 * @param con
	 * @return true or false
	 */
	private static boolean checkWIFI(Context con) {
		WifiManager wm = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		wm.getConnectionInfo();
		boolean wstatus = false;
		final ConnectivityManager conMan = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device with no Wi-Fi network type gets null here, and a null state compares unequal to
		// CONNECTED, so the result is false. States such as CONNECTING also count as not
		// connected.
		NetworkInfo.State wifi = (wifiInfo != null) ? wifiInfo.getState() : null;

		wstatus = (wifi == NetworkInfo.State.CONNECTED) ? true : false;

		return (!wstatus) ? false : true;

	}



	public static boolean checkPermission(Activity nameofactivity) {
		// Only the external-storage write permission is checked, and the result is true just when
		// it is currently granted.
		int result = ContextCompat.checkSelfPermission(nameofactivity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED)
			return true;
		return false;
	}

	/**
	 * * When internet connection is Carrier
	 * 
	 * @param context
	 * @return true or false
	 */
	private static boolean checkGPRS(Context context) {

		boolean status = false;
		try {
			final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null on devices without that network type. The catch turns
			// that case into false, while checkWIFI checks for null instead.
			NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			status = (mobile == NetworkInfo.State.CONNECTED) ? true : false;

		} catch (final Exception e) {
		}
		return status;
	}

	 public static void hideKeyboard(Context context, View view) { 
	        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Uses the window token of the given view, so the view must be attached to a window
	        // for the keyboard to be hidden.
	        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }

	public static String bitMapToString(Bitmap bitmap){
		ByteArrayOutputStream baos = new  ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect. With Base64.DEFAULT the
		// output contains line breaks.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte [] b=baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	public static void deleteProfilePic(Context context, boolean backUp){
		String profilePicPath = com.rentalio.kitaboo.constants.utils.Utils.getProfilePicFolderPathCompat();
		File file = null;

		if(backUp){
			 // Names are built by appending the user ID and suffix straight onto the folder path
			 // with no separator. For user 42, backUp true targets "42_backup.jpg" and false
			 // targets "42.jpg".
			 file = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+"_backup.jpg");	 
		}else{
			file = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+".jpg");
		}
		
		if(file!= null && file.exists()){
			file.delete();
		}
	}

	public static void restorePreviousProfilePic(Context context){

		String profilePicPath = com.rentalio.kitaboo.constants.utils.Utils.getProfilePicFolderPathCompat();

		File previousFile = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+"_backup.jpg");
		File newFile = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+".jpg");

		if(previousFile.exists()){
			// Moves the backup back onto the current name, undoing backupPreviousProfilePic. The
			// rename result is ignored, and nothing happens when no backup exists.
			previousFile.renameTo(newFile);
		}

	}

	public static void backupPreviousProfilePic(Context context){

		String profilePicPath = com.rentalio.kitaboo.constants.utils.Utils.getProfilePicFolderPathCompat();

		File previousFile = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+"_backup.jpg");
		File newFile = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+".jpg");

		if(newFile.exists()){
			// Call before saveBitmap so the old picture survives under the backup name while the
			// new one takes the current name.
			newFile.renameTo(previousFile);
		}

	}

	public static void saveBitmap(Bitmap saveBitmap, Context context) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bytes written are PNG data, and only the file name uses the ".jpg" ending shared
		// with the other profile-picture methods.
		saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		String profilePicPath = com.rentalio.kitaboo.constants.utils.Utils.getProfilePicFolderPathCompat();

		File file = new File(profilePicPath+UserController.getInstance(context).getUserVO().getUserID()+".jpg");
		FileOutputStream fo = null;
		try
		{
			file.createNewFile();
			fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (IOException e)
		{
			// A write failure is only printed, and the caller gets no signal. The stream is closed
			// again in finally, where a second close is harmless.
			e.printStackTrace();

		} finally
		{
			closeQuietly(fo);
		}

	}
	/**
	 * Walks every folder under the book root, skipping "thumbnailcache". A directory yields a book
	 * only if it holds assets/xml-bin/xml.sqlite and its name equals, ignoring case, an asset name
	 * with its extension cut off. For example, the asset "123.zip" matches the folder "123". Two
	 * assets with the same base name, such as "123.zip" and "123.epub", add the same folder twice.
	 */
	public static ArrayList<IBook> getBookDAOsOfSdcardBooks( Context context ) throws Exception
	{
		ArrayList<IBook> bookListColl = new ArrayList<IBook>();
		File rootBookFolder = new File( Constants.ALLBOOKROOTPATH );
		File[] booksAllFolders = rootBookFolder.listFiles();

		if( booksAllFolders != null )
		{
			for( File file : booksAllFolders )
			{
				if(file.getName().equalsIgnoreCase("thumbnailcache"))
				{}
				else{
				if(file.isDirectory())
				{
					if(file.getName().equalsIgnoreCase("thumbnailcache"))
					{}
					else{
					String[] files = context.getAssets().list("prepackedbooks");

					for (int i = 0; i < files.length; i++) {

						String bookFolder = file.getPath();
						File checkValidBook = new File( bookFolder + "/assets/xml-bin/xml.sqlite");
						if(checkValidBook.exists())
						{
							// An asset name without a dot gives lastIndexOf -1, so substring
							// throws and the exception leaves the method.
							String isbn = files[i].substring( 0, files[i].lastIndexOf( "." ) );
							if( file.getName().equalsIgnoreCase(isbn))
							{
								makeBookListColl(bookListColl, file,context);

							}
						}

					}
				}
				}
			}
		}
		}
		return bookListColl;
	}

	private static void makeBookListColl( ArrayList<IBook> bookListColl, File book, Context context)
	{
		try
		{
			String bookGuidVal = book.getName();

			// The folder name is passed as the guid. If the database read fails, the method
			// returns null, the next line throws, and the catch below skips that book with only a
			// stack trace.
			UserBookVO bookVO = retrieveInformationFromDBFile( context ,book.getAbsolutePath()+File.separator+"assets/xml-bin/xml.sqlite", bookGuidVal );

			bookVO.setBookType(EBookType.DEFAULT);



			bookListColl.add(bookVO);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private static void insertBookThumbnail(UserBookVO bookVO, File bookDir)
	{
		String source = bookVO.getThumbURI();

		File destination = new File(bookDir.getParentFile().getAbsolutePath()+ File.separator + "thumbnailcache");
		try
		{
			copyImageInCache( source, destination.getAbsolutePath(), bookVO.getBookID()+".png" );
		}
		catch( Exception e )
		{ 
		}
	}


	/**
	 * Opens the book's own SQLite file through a helper at version 1 whose create and upgrade
	 * hooks do nothing. It reads every row of the Book table into one object, so the last row
	 * wins. An empty table returns an object with only default values. Any exception returns null,
	 * but finally still closes the cursor and the database.
	 */
	public static UserBookVO retrieveInformationFromDBFile(Context context, String dbPath, String bookGuid) {
		UserBookVO obj;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			SQLiteOpenHelper dbHelper = new SQLiteOpenHelper( context, dbPath, null, 1 ) {
				@Override
				public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				}

				@Override
				public void onCreate(SQLiteDatabase database) {
				}
			};

			db = dbHelper.getReadableDatabase();


			
			cursor = db.rawQuery("select *  FROM Book ;", null);
			obj = new UserBookVO();
			if (cursor.moveToFirst()) 
			{
				do 
				{
					// Columns are read by position: 0 is the numeric ID, 1 the ISBN and 2 the
					// title. Changing the table's column order changes what lands in each field.
					obj.setId(Long.parseLong(cursor.getString(0)));
					obj.setBookISBN(cursor.getString(1));
					obj.setBookTitle(cursor.getString(2));

					// The thumbnail path joins File.separator with a string that starts with "/",
					// which gives a double slash. File paths treat a double slash like a single
					// one.
					obj.setThumbURI(com.rentalio.kitaboo.constants.utils.Utils.getBookFolderPathCompat(cursor.getLong(0)+"",cursor.getString(1))
							+File.separator+"/assets/images/thumbnails/page_1.png");
					obj.setBookDownloaded(true);
					obj.setCurrentState(BookState.UNZIPPED);
					
					obj.setPrepackedBook(true);
					// The default category is looked up once per row, inside the loop.
					long defaultCategoryID = DBController.getInstance(context).getManager().getDefaultCategoryID( Constants.DEFAULT_BOOK_CATEGORY, -1L );
					obj.setCategoryID(defaultCategoryID);
				} while (cursor.moveToNext());
			}
			
			
		}
		catch( Exception e )
		{
			return null;
		}
		finally
		{
			if( cursor != null && !cursor.isClosed() )
				cursor.close();

			if( db != null )
				db.close();
		}
		return obj;
	}



	/**
	 * Starts first-launch setup at most once per install, keyed by "islaunchfirsttime" in
	 * "myPrefs". Returns true when the background setup was started, not when it finished. The
	 * handler gets message 0 when setup has completed and message 1 when setup had already been
	 * done. If setup throws, the handler gets message 0 as well and the flag stays unset, so the
	 * next call runs setup again.
	 */
	public static boolean islaunchedfirst(final AssetManager assetManager,final Context context,final Handler mHandler) {

		SharedPreferences pref = context.getSharedPreferences("myPrefs",
				Context.MODE_PRIVATE);

		boolean check = false;
		if (!checkDataAvailable(pref)) 
		{

			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {

					boolean flag = false;
					try
					{
						File file = context.getExternalFilesDir("");
						String rootDir = file+"/"+Constants.ROOTFOLDER;
						File newFile = new File(rootDir);
						if(!newFile.exists()){
							newFile.mkdirs();
						}

						// Each asset is handled in order: copy it out, clear any older unpacked
						// folder, unpack it, delete the archive and cache its thumbnail.
						String[] files = assetManager.list("prepackedbooks");
						
						File imageCachefolder = new File( newFile.getAbsolutePath()+ File.separator+"onlineImagesCache" );
						if( imageCachefolder.exists())
						{
							// File.delete removes only an empty directory, so a cache folder that
							// still holds files stays in place.
							imageCachefolder.delete();
						}
						
						
						for (int i = 0; i < files.length; i++) {

							InputStream fis =  context.getAssets().open("prepackedbooks/"+files[i]);
							File bookPackZip = new File(newFile.getPath()+File.separator+files[i]);
							if(bookPackZip.exists())
							{
								bookPackZip.delete();
							}

							String path = bookPackZip.getPath();

							// Every occurrence of the extension in the full path is removed, not
							// just the ending. For example, ".../123.zip" becomes the folder
							// ".../123". A name with neither extension leaves the folder path
							// equal to the archive path.
							if (path.contains(".zip")) 
							{
								path = path.replace(".zip", "");
							}
							else if (path.contains(".epub"))
							{
								path = path.replace(".epub", "");
							}

							File bookFolder = new File(path);

							// Removing the earlier unpacked copy lets extraction start in an empty
							// folder.
							if (bookFolder.exists()) 
							{
								deleteDir(bookFolder);
							}


							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(bookPackZip.getAbsolutePath());
								byte[] buf = new byte[1024];
								int len;
								while ((len = fis.read(buf)) > 0) {
									fos.write(buf, 0, len);
								}
								fos.close();
								fis.close();
							} finally {
								closeQuietly(fos);
								closeQuietly(fis);
							}


							// An IOException from opening the archive escapes to the outer catch.
							// That stops the remaining books and the database steps, and the
							// handler still gets message 0.
							doUnzip(bookPackZip.getPath(), bookFolder.getAbsolutePath());




							 path = path.substring(path.lastIndexOf("/") + 1, path.length());


							if(bookPackZip.exists()){
								bookPackZip.delete();
							}
							
							
							
							String source = bookFolder.getAbsolutePath().toString()+"/assets/images/thumbnails/page_1.png";
							
							File destination = new File( newFile.getAbsolutePath()+ File.separator+"thumbnailcache"  );
							try
							{
								// Thumbnail failures are ignored, and the book is still unpacked
								// and registered.
								copyImageInCache( source, destination.getAbsolutePath(), bookFolder.getName()+".png" );
							}
							catch( Exception e )
							{ }
							
							
						}

						UserVO uservo = new UserVO();
						// The flag is always false here, so insertUserInDB fills in the
						// placeholder user whose ID is -1.
						insertUserInDB(flag, context, uservo);
						// insertPrepackagBookInDBForUser catches its own exceptions, so the
						// first-launch flag below is set even if inserting the books failed.
						insertPrepackagBookInDBForUser(context, uservo);

						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("islaunchfirsttime", true);
						editor.commit();	

						// Sent from the worker thread, the message is handled on the thread that
						// owns the handler.
						mHandler.sendEmptyMessage(0);

					}
					catch(Exception e)
					{
						System.out.println(Utils.class.getSimpleName()+"   :    "+e);
						mHandler.sendEmptyMessage(0);
					}}
			});

			t.start();

			check = true;
		}
		else
		{
			mHandler.sendEmptyMessage(1);
			check = false;
		}


		return check;

	}
	private static void copyImageInCache(String source, String destination, String filename)
	{
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try
		{
			File fileout = new File( destination );
			if(!fileout.exists())
			{
				fileout.mkdirs();
			}
			File file = new File( fileout.getAbsoluteFile() + File.separator + filename );

			// The source is opened before the destination file is created, so a missing source
			// throws before any empty copy appears. All exceptions are then swallowed.
			inStream = new FileInputStream( source );

			file.createNewFile();
			
			outStream = new FileOutputStream( file );

			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// Copies the whole source in one channel transfer, starting at offset 0.
			inChannel.transferTo( 0, inChannel.size( ), outChannel );

			inStream.close( );
			outStream.close( );

		}
		catch( Exception e )
		{ }
		finally
		{
			closeQuietly( inStream );
			closeQuietly( outStream );
		}
	}
	public static void insertUserInDB(boolean isLoggedIn, Context context,
			UserVO uservo) {

		// When isLoggedIn is true, the given user is stored unchanged. When false, it is
		// overwritten with placeholder fields and ID -1, and a null profile picture becomes "".
		if (!isLoggedIn) {

			uservo.setUserID(-1L);
			uservo.setUserName("prepacked");
			uservo.setUserPassword("prepacked");
			uservo.setFirstName("prepacked");
			uservo.setLastName("");
			uservo.setEMail("prepacked@android.com");
			uservo.setDisplayName("prepacked");
			uservo.setColor("");
			uservo.setClientID("");
			uservo.setLogoUrl("");
			uservo.setProfilePic(uservo.getProfilePic() == null ? "" : uservo
					.getProfilePic());

		}

		DBController.getInstance(context).getManager().insertUser(uservo);
	}
	
	public static void insertPrepackagBookInDBForUser(Context context, UserVO uservo)
	{
		// A category is inserted for this user ID, which is -1 for the placeholder user, even when
		// no books are found.
		long categoryId = DBController.getInstance(context).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY,uservo.getUserID());
		ArrayList<IBook> prepackedbookList ;
		try 
		{
			prepackedbookList = getBookDAOsOfSdcardBooks(context);
			if( prepackedbookList.size() > 0 )
			{
				// The books are inserted before the loop below sets their category ID. The stored
				// rows therefore carry the default category chosen in
				// retrieveInformationFromDBFile, and the new category is linked only through the
				// mapping rows.
				DBController.getInstance(context).getManager().insertBooks(prepackedbookList);
				DBController.getInstance(context).getManager().insertUserBookMapping(uservo.getUserID(), prepackedbookList);
				
				for( IBook book : prepackedbookList )
				{
					book.setCategoryID( categoryId );
					DBController.getInstance(context).getManager().insertCategoryBookMapping( categoryId , book.getBookID( ) );
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static boolean checkDataAvailable(SharedPreferences pref) {
		// An absent key reads as false, so a fresh install runs setup.
		return pref.getBoolean("islaunchfirsttime", false);
	}

	private static void closeQuietly(Closeable c) {
		// Null is ignored and close errors are swallowed. This lets the finally blocks close
		// streams that the try blocks may already have closed.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}


	public static boolean deleteDir(File dir)
	{
		// Deletes depth-first and returns false at the first child that cannot be deleted, leaving
		// the remaining entries in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	private static void doUnzip(String inputZip, String destinationDirectory) throws IOException {
		int BUFFER = 2048;
		File sourceZipFile = new File(inputZip);
		File unzipDestinationDirectory = new File(destinationDirectory);
		// mkdir creates only the last level of the destination, so its parent must already exist.
		unzipDestinationDirectory.mkdir();
		ZipFile zipFile;
		zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);

		Enumeration<?> zipFileEntries = zipFile.entries();
		int val=0;
		while (zipFileEntries.hasMoreElements()) {

			ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
			String currentEntry = entry.getName();

			val += entry.getSize();

			// Parents come from each entry's own path, so a directory appears when a file inside
			// it is extracted. For example, "assets/xml-bin/xml.sqlite" creates assets/xml-bin.
			// Directory entries with no files inside are never created.
			File destFile = new File(destinationDirectory, currentEntry);


			File destinationParent = destFile.getParentFile();

			destinationParent.mkdirs();

			try {

				if (!entry.isDirectory()) {
					BufferedInputStream is = null;
					FileOutputStream fos = null;
					BufferedOutputStream dest = null;
					try {
						is = new BufferedInputStream(
								zipFile.getInputStream(entry));
						int currentByte;
						byte data[] = new byte[BUFFER];

						fos = new FileOutputStream(destFile);
						dest = new BufferedOutputStream(fos,
								BUFFER);

						while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, currentByte);
						}

						dest.flush();
						dest.close();
						is.close();
					} finally {
						closeQuietly(dest);
						closeQuietly(fos);
						closeQuietly(is);
					}
				}

			} catch (IOException ioe) {
				// A failed entry is logged only in debug mode, and extraction continues with the
				// next entry.
				if(Constants.IS_DEBUG_ENABLED)
				{
					System.out.println(Utils.class.getSimpleName()+"   :    "+ioe);
				}
			}
		}

		zipFile.close();
	}

	public static UserSettingVO getSettingVOFromAssets(Context context,int type)
	{
		UserSettingVO settingvo = new UserSettingVO();
		// Type 2 and type 3 each load a theme file from assets. Any other type returns a new,
		// empty settings object.
		if(type==2){
			settingvo = ServiceUtility.getUserSettingFromResponse(context, getTheamFileFromAssets(context,"anaya/anaya.ktb"));
		}else if(type==3){
			settingvo = ServiceUtility.getUserSettingFromResponse(context, getTheamFileFromAssets(context,"porto/porto.ktb"));
		}

		
		return settingvo;

	}

	private static String getTheamFileFromAssets(Context context,String filename) {

		StringBuilder buf=new StringBuilder();
		try {
			InputStream json = context.getAssets().open(filename);
			BufferedReader in =
					new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;

			// readLine drops line breaks, so the lines are joined into one string. A missing asset
			// or read error leaves an empty or partial string for the parser.
			while ((str=in.readLine()) != null) {
				buf.append(str);
			}

			in.close();
		} catch (Exception e) {
		}

		return buf.toString();
	}


}
