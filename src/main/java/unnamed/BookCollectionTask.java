/*
 * Keeps a user's bookshelf as a JSON map from book id to BookItem in files under userDir, one for
 * favourites and one for cached books. It runs shelf actions in the background, chosen by an
 * integer mode. readBooks and updateBooks pick their file from storageMode, so deleteAll and
 * deleteSingle set that field before each call. Local files are always changed before the server
 * is told. Progress reaches the Handler, when one was given, as messages 3, 1005 and 1013.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookCollectionTask extends BaseTask
{
    private static final String TAG = "arr";
	
	private Context context;
	
	private Handler handler;
	
	private final String fileSuffix = ".dat";
	/**
	 * Shelf files are named category_fileName inside this directory, where the category is a ggid
	 * or "tourist".
	 */
	public static String userDir = PathConfig.ROOT + "/user/";	
	public static String bookFileName = StoragePath.BOOK_FILE_NAME;
	private static CacheManager cache = CacheManager.getInstance();
	/**
	 * 0: 收藏书库
	 * 1: 缓存书库
	 */
	private int storageMode = 0;
	private String userCategory;
	/**
	 * This is static, so a ggid read by one instance is seen by all. saveBooks, deleteSingle and
	 * deleteAll each reload it from preferences before using it.
	 */
	private static String userGgid;

	
	private List<BookItem> books;
	
	/**
	 * Imported local books whose converted .dat files deleteAll removes.
	 */
	private List<BookItem> nativeBooks;
	
	/**
	 * Entries that deleteAll drops from the cached-books file.
	 */
	private List<BookItem> tempBooks;
	
	/**
	 * The book whose server cache deleteBookCache clears. Only the constructor that takes a single
	 * BookItem sets it.
	 */
	private BookItem currentBook;
	
	private boolean syncing;

	
	public BookCollectionTask(Context context, String user) {
		this.context=context;
		this.userCategory = user;
	}
	
	public BookCollectionTask(Context context, String user, BookItem currentBook, List<BookItem> books) {
		this.context=context;
		this.userCategory = user;
		this.currentBook=currentBook;
		this.books=books;
	}
	
	public BookCollectionTask(Context context,String user, Handler handler) {
		this.context=context;
		this.userCategory = user;
		this.handler = handler;
	}

	public BookCollectionTask(Context context,List<BookItem> books,String user, Handler handler) {
		this.context=context;
		this.books=books;
		this.userCategory = user;
		this.handler = handler;
	}
	
	public BookCollectionTask(Context context,List<BookItem> books, List<BookItem> nativeBooks,List<BookItem> tempBooks,String user) {
		this.context=context;
		this.books=books;
		this.nativeBooks=nativeBooks;
		this.tempBooks=tempBooks;
		this.userCategory = user;
	}
	
	public void setSyncing(boolean syncing){
		this.syncing=syncing;
	}
	
	/**
	 * 同步更新书籍
	 * @param books
	 */
	public void saveBooks(List<BookItem> books) {
		// Merges the given books into the favourites file. Incoming books come first in their
		// given order, followed by stored books that are not among them. For stored {5, 7} and
		// incoming [7, 9] the result is {7, 9, 5}, with book 7 taken from the incoming list. The
		// file is read under userCategory but written under the stored ggid, or "tourist" when
		// none is stored.
		userGgid =PrefsUtil.getString(context,"ggid");
		LinkedHashMap<String, BookItem> storeBooks = readBooks();
		// A shelf file that cannot be read is kept as it is, not overwritten.
		if(storeBooks == null) {
			return;
		}
		
		LinkedHashMap<String, BookItem> mixBooks = new LinkedHashMap<String, BookItem>();
		Gson gson = new GsonBuilder().create();
		
		LinkedHashMap<String, ChapterInfo> parsedRecords = MenuCache.read();
		for (BookItem book : books) {
			// A nameless book is skipped before its stored copy is removed, so that stored copy
			// stays in the merge.
			if (StringUtil.isEmpty(book.BookName))
				continue;
			String bookID = Integer.toString(book.BookId);
			if (storeBooks.containsKey(bookID)) {
				storeBooks.remove(bookID);
			} 
			// 删除更新时删除标识
			book.isDelete = false;
			ChapterInfo recObject = null;
			if (parsedRecords != null && parsedRecords.containsKey(bookID))
				recObject =  parsedRecords.get(bookID);
			// The unread count is MaxMenuId minus the last recorded menu_id: 120 - 100 gives "20"
			// plus the unread label. Zero or less shows the no-unread label, and a book with no
			// record counts all MaxMenuId chapters as unread.
			if (recObject != null) {
				book.currentMenu = context.getResources().getString(R.string.label) +recObject.menu_name;
				int noRead = book.MaxMenuId - recObject.menu_id;
				if (noRead <= 0)
					book.unReadInfo =  context.getResources().getString(R.string.no_unread);
				else
					book.unReadInfo = noRead + context.getResources().getString(R.string.unread);
			} else {
				book.unReadInfo = book.MaxMenuId + context.getResources().getString(R.string.unread);
			}
			if (StringUtil.isEmpty(book.addTime))
				book.addTime = DateUtil.format(new Date());
			LogUtil.d(TAG, "addTime4  "+book.BookName);
			mixBooks.put(bookID, book);
		}

		// putAll only adds stored ids that are not already in the merge, because every incoming id
		// was removed from storeBooks above.
		mixBooks.putAll(storeBooks);

		Type typeOfBooks = new TypeToken<LinkedHashMap<String, BookItem>>(){}.getType();
		String jsonString = gson.toJson(mixBooks, typeOfBooks);
		if(userGgid!=null && !userGgid.equals("")) {
			FileStorage.write(userDir, userGgid+"_"+bookFileName, jsonString, false);
		} else {
			FileStorage.write(userDir, "tourist"+"_"+bookFileName, jsonString, false);
		}
		if (handler != null){
			handler.sendEmptyMessage(1005);
		}
	
	    boolean isTrue = PrefsUtil.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        LogUtil.d(TAG,"isTrue:"+isTrue);
	}
	
	private LinkedHashMap<String, BookItem> readBooks() {
		try {
			LinkedHashMap<String, BookItem> storeBooks = new LinkedHashMap<String, BookItem>();
			String books = "";
			// storageMode selects the favourites file (0) or the cached file (1). Any other value
			// leaves books empty, so an empty map is returned.
			if(storageMode == 0) {
				// 收藏书籍
				books = FileStorage.read(userDir + userCategory+ "_"+ bookFileName);
			} else if(storageMode == 1) {
				// 缓存书籍
				books = FileStorage.read(userDir + userCategory + "_" + StoragePath.TEMP_FILE_NAME);
			}
			Log.i("collection", books);
			// An empty file gives an empty map. Any exception, including malformed JSON, gives
			// null, so callers leave the file untouched.
			if(!StringUtil.isEmpty(books)) {
				Type mapType = new TypeToken<LinkedHashMap<String, BookItem>>() {}.getType();
				storeBooks = new Gson().fromJson(books, mapType);
			}
			return storeBooks;
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return null;
	}
	
	@Override
	protected Object doInBackground(Object[] modes) {
		return runAction((Integer[]) modes);
	}
	
	protected Boolean runAction(Integer... modes) {
		// modes[0] selects the action: 1 syncs, 2 deletes all, 3 deletes the given books, and 4
		// clears one book's server cache. Other values do nothing, and null is always returned.
		if(modes[0] == 1) {
			//同步
			Log.i("collection", "选择了同步");
			syncBooks(books);
		} else if(modes[0] == 2) {
			//删除
			Log.i("collection","选择了删除");
			deleteAll();
		} else if(modes[0] == 3) {
			LogUtil.i("collection","删除单本书");
			deleteSingle();
		} else if (modes[0] == 4) {
			LogUtil.w("collection", "3g----更新单本书");
			deleteBookCache();
		}
		return null;
	}

	/**
	 * 清除缓存获取最新数据
	 * */
	private void deleteBookCache() {
		// The local shelf is saved before the server is asked to drop its cache for currentBook.
		// The reply does not change what happens afterwards.
		saveBooks(books);// 保存本地
		Map<String, Object> data = ApiClient.newParams();
		data.put("delcache", 1);
		data.put("ggid", userCategory);
		data.put("book_id", currentBook.BookId);
		ApiResponse res;
		try {
			res = HttpApiClient.getJson(ApiPath.DELETE_CACHE, data, true,false);
			if (res != null && !res.equals("")) {
				if (res.Success)
					return;
			}
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}

		return;
	}
	
	private void deleteSingle() {
		try {
			// The category is derived again from the stored ggid, falling back to "tourist", which
			// replaces the user value given to the constructor.
			userGgid = PrefsUtil.getString(context, "ggid");
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		if(userGgid!=null && !userGgid.equals("")) {
			userCategory = userGgid;
		} else {
			userCategory = "tourist";
		}
		Log.i("collection", "用户类别"+userCategory);
		//收藏书库内删除
		storageMode =0;
		// Entries are removed from the favourites file, and message 3 is sent, before any server
		// call.
		updateBooks(userCategory,books,true);
		if(handler!=null){
			handler.sendEmptyMessage(3);
		}
		
	    boolean isTrue = PrefsUtil.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        LogUtil.d("collection","isTrue:"+isTrue);
		
		Map<String, Object> data = ApiClient.newParams();
		data.put("delcache", 1);
		data.put("ggid", userCategory);
		//服务器删除
		try {
			// Sends one request per book, reusing data with book_id replaced each time. An
			// ApiException stops the remaining requests.
			for(BookItem book:books){
				data.put("book_id",book.BookId);
				ApiResponse res = HttpApiClient.getJson(ApiPath.DELETE_FAVORITE, data, true,false);
				// A null response is logged as null and the next book is still deleted.
				LogUtil.d(TAG, "删除收藏到服务器--->"+(res != null ? res.Content : null));
			}
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}
		
		
	}
	
	/**
	 * 删除本地导入书本文件
	 */
	private void deleteNativeFiles() {
		if(nativeBooks==null || nativeBooks.isEmpty())
			return;
		
		for(BookItem book:nativeBooks) {
			String filePath = book.nativeFilePath;
			// Maps a source path to its converted file, e.g. /sdcard/a/b.txt becomes
			// _sdcard_a_b.dat under StoragePath.getDir. Each path must contain a dot.
			String targetPath = filePath.substring(0, filePath.lastIndexOf("."));
			targetPath += fileSuffix;
			
			targetPath = targetPath.replace("/", "_");
			File file = new File(StoragePath.getDir(context) + targetPath);
			file.delete();
		}
	}
	
	private boolean deleteAll() {
		deleteNativeFiles();
		
		try {
			userGgid =PrefsUtil.getString(context,"ggid");
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		if(userGgid!=null && !userGgid.equals("")) {
			userCategory = userGgid;
		} else {
			userCategory = "tourist";
		}
		Log.i("collection", "用户类别"+userCategory);
		//缓存书库内删除
		storageMode =1;
		// updateBooks picks its file from storageMode, so the mode is set before each call. The
		// cached file is pruned first, then the favourites file, which leaves storageMode at 0.
		updateBooks(userCategory,tempBooks,true);
		//收藏书库内删除
		storageMode =0;
		updateBooks(userCategory,books,true);
		
		//服务器删除
		Map<String, Object> data = ApiClient.newParams();
		data.put("delcache", 1);
		data.put("ggid", userCategory);
		StringBuffer buffer=new StringBuffer();
		try {
			// Joins the ids with commas and no trailing comma, e.g. [3, 8, 12] gives "3,8,12", all
			// sent in one request.
			for(int k=0;k<books.size();k++){
				if(k==books.size()-1){
					buffer.append(books.get(k).BookId);
				}else{
					buffer.append(books.get(k).BookId+",");
				}
			}
			data.put("book_id",buffer.toString());
			ApiResponse res = ApiClient.get(ApiPath.DELETE_FAVORITE, data, false,null);
			LogUtil.d(TAG, "删除收藏到服务器--->"+res.Content);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		return false;
	}
	
	/**
	 * 更新书籍信息
	 * @return true | false
	 */
	public boolean updateBooks(String user,List<BookItem> updatedBooks, boolean remove) {
		// Reads the file chosen by storageMode under userCategory but writes it under the user
		// argument. With remove set, matching ids are dropped; otherwise they stay with isDelete
		// set to true. Ids not in the file are ignored. The method returns false when the file is
		// unreadable or any step throws.
		try {
			LinkedHashMap<String, BookItem> storeBooks = readBooks();
			if(storeBooks == null) {
				return false;
			}
			
			for(BookItem book : updatedBooks) {
				String bookID = Integer.toString(book.BookId);
				if (storeBooks.containsKey(bookID)) {
					Log.i("collection", "包含-->"+bookID);
					if(remove) {
						storeBooks.remove(bookID);
					} else {
						BookItem storeBook = storeBooks.get(bookID);
						storeBook.isDelete = true;
						Log.i("collection", "修改状态-->");
					}
				} 
			}
			
			Type typeOfBooks = new TypeToken<LinkedHashMap<String, BookItem>>(){}.getType();
			Gson gson = new GsonBuilder().create();
			String jsonString = gson.toJson(storeBooks, typeOfBooks);
			
			if(storageMode == 0) {
				// 收藏书籍
				FileStorage.write(userDir, user+ "_"+ bookFileName, jsonString, false);
			} else if(storageMode == 1) {
				// 缓存书籍
				FileStorage.write(userDir,user+ "_"+ StoragePath.TEMP_FILE_NAME, jsonString, false);
			}
			

		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
		return true;
	}
	
	public ArrayList<BookItem> getBooks() {
		try {
			LinkedHashMap<String, BookItem> storeBooks = readBooks();
			if(storeBooks == null) {
				return null;
			}
			
			// Books are copied in file order and then sorted with BookComparator.
			ArrayList<BookItem> books = new ArrayList<BookItem>();
			for (Map.Entry<String, BookItem> entry : storeBooks.entrySet()) {
				String bookID = entry.getKey();
				BookItem book = storeBooks.get(bookID);
				books.add(book);
			}
			Collections.sort(books,new BookComparator());
			return books;
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	public boolean syncBooks(List<BookItem> updatedBooks) {
		// A null or empty list does nothing.
		if (updatedBooks == null || updatedBooks.size() <= 0)
			return false;

		// Saves locally and sends 1013 before the server call, so the shelf is updated even if the
		// request fails.
		saveBooks(updatedBooks);
		if(handler!=null)
			handler.sendEmptyMessage(1013);
		ApiResponse res;
		Map<String, Object> data = ApiClient.newParams();
		
		String books = "";
		// Only books that are not deleted and are of type 1 go to the server, each id followed by
		// a comma, e.g. "3,8,". When there are none, the request is skipped.
		for (BookItem book : updatedBooks) {
			if (!book.isDelete && book.type == 1) 
				books += String.valueOf(book.BookId) + ",";
		}

		if (StringUtil.isEmpty(books))
			return false;
		
		data.put("book_id", books);
		data.put("ggid", PrefsUtil.getString(context,"ggid"));
		
		// The reply is not inspected, and false is returned in every case.
		if((res = ApiClient.get(ApiPath.ADD_FAVORITE, data, false, null)) == null)
    		return false;
		
		return false;
	}
   
}
