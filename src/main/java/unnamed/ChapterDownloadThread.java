/*
 * Downloads a range of chapters of one book on its own thread, writes each chapter reply to a
 * file, and reports progress through broadcasts and handler messages. run hands the constructor's
 * string array to downloadChapters, which reads it by position. In mode "1", a fetchDownloadInfo
 * request must succeed before the book is stored or any chapter is fetched. The stopped flag is
 * set through setStopped or by a failed mode "1" reply. It is checked before each chapter and
 * decides whether the completion steps run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.common.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChapterDownloadThread extends Thread {
	private String[] params;
	/**
	 * Once true, the chapter loop exits, and the completion message, the finishing broadcast and
	 * the cache clearing are skipped.
	 */
	private boolean stopped = false;
	private Context context;
	private Handler handler;
	private String mode = "1";
	/**
	 * Chapter files are written to cacheDir + bookId + "/" + index + ".t"; for example, book 12,
	 * chapter 3 becomes bookcon/12/3.t under PathConfig.BASE_DIR.
	 */
	public static final String cacheDir = PathConfig.BASE_DIR + "bookcon/";
	private String channel;
	private int appVersion;
	private AppInfo settings;
	private BookItem book;

	public ChapterDownloadThread(Context context, Handler handler, String[] params) {
		this.params = params;
		settings = AppInfo.getInstance();
		channel = settings.getChannel(0);
		appVersion = settings.getAppVersion();
		this.handler = handler;
		this.context = context;
	}

	public void setBook(BookItem book) {
		this.book = book;
	}

	@Override
	public void run() {
		super.run();
		downloadChapters(params);
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public boolean isStopped() {
		return stopped;
	}

	protected void downloadChapters(String... params) {
		// Positions: [0] and [1] are the first and last chapter, both inclusive; [3] is the book
		// id; [5] is echoed as the message obj; [8] is sent as ticketid. Integer.parseInt throws
		// NumberFormatException on a non-numeric entry, which ends the thread.
		int oful = Integer.parseInt(params[0]);
		int olen = Integer.parseInt(params[1]);
		String ggid = params[2];
		int bookId = Integer.parseInt(params[3]);
		String sname = params[4];
		mode = params[6];
		int unum = 0;
		if (params[7] != null)
			unum = Integer.parseInt(params[7]);

		ResponseBean rb = null;
		if (mode.equals("1")) {
			rb = fetchDownloadInfo(params[2], bookId, oful, sname, params[8]);
			// A null reply ends the thread without any handler message or broadcast.
			if (rb == null) {
				return;
			} else {
				// On failure the handler receives what -2 with params[5] as obj, and nothing is
				// stored or downloaded.
				if (rb.Success == false) {
					stopped = true;
					Message msg = new Message();
					msg.obj = params[5];
					msg.what = -2;
					handler.sendMessage(msg);
					return;
				} else {
					// For type "all" with a positive count, the "task" preference ggid + "_33" is
					// set once and left true afterwards.
					if ("all".equals(sname) && unum > 0) {
						if (!PrefsUtil.getBoolean(context, "task", ggid + "_33") && ggid != null) {
							PrefsUtil.putBoolean(context, "task", ggid + "_33", true);
						}
					}
					handler.sendEmptyMessage(10033);
				}
			}
		}

		// 下载之前先储存在bookshelf里
		if (!StoragePath.isBookStored(context, bookId)) {
			saveBookToShelf();
		}

		// Same once-only pattern with suffix "_17". It is set on every run that gets past the mode
		// "1" checks.
		if (!PrefsUtil.getBoolean(context, "task", ggid + "_17") && ggid != null) {
			PrefsUtil.putBoolean(context, "task", ggid + "_17", true);
		}

		// Example: oful 5, olen 7 fetches chapters 5, 6 and 7. Only chapter 5 sends olen as
		// menunum; the later calls pass 0, so menunum is left out.
		for (int i = oful; i <= olen; i++) {
			if (stopped)
				break;
			ResponseBean resp = null;
			if (i == oful)
				resp = fetchChapter(ggid, bookId, i, olen);
			else
				resp = fetchChapter(ggid, bookId, i, 0);

			// Receivers listen per book on "download" + bookId, such as "download12". A progress
			// broadcast goes out even when that chapter's request failed.
			Intent intent = new Intent("download" + bookId);
			intent.putExtra("index", i);
			intent.putExtra("bookid", bookId);
			intent.putExtra("downFinish", false);
			ReaderApplication.getInstance().sendBroadcast(intent);
		}
		if (!stopped) {
			// Runs only after the loop finished without a stop; the handler then gets what -1 with
			// params[5].
			BookDownloader bookDownloader = new BookDownloader(context, bookId, handler, true);
			bookDownloader.download();
			Message msg = new Message();
			msg.obj = params[5];
			msg.what = -1;
			handler.sendMessage(msg);

			Intent intent = new Intent("download" + bookId);
			intent.putExtra("bookid", bookId);
			intent.putExtra("downFinish", true);
			ReaderApplication.getInstance().sendBroadcast(intent);
			// params[3] is the book id as a string, used both to leave the downloading set and as
			// the cache key to clear.
			ReaderApplication.getInstance().getDownloadingBooks().remove(params[3]);
			PathConfig.get(context).clearCache(params[3] + "");
		}
		// From here on, every step runs whether the download was stopped or not.
		ReaderApplication.getInstance().sendBroadcast(new Intent("download_action"));
		// "first_3_2" lets refresh_lead_tips be set only on the first run that reaches this point.
		if (!PrefsUtil.getBoolean(ReaderApplication.getInstance(), "bookrack", "first_3_2")) {
			PrefsUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "first_3_2", true);
			PrefsUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", true);
		}
		PrefsUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
	}

	/**
	 * 保存该本书放置到书架.
	 * 
	 */
	private void saveBookToShelf() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Without a prior setBook call, nothing is added to the shelf.
		if (book != null) {
			book.addTime = format.format(new Date());
			book.isDelete = false;
			List<BookItem> bookList = new ArrayList<BookItem>();
			bookList.add(book);
			String ggid = PrefsUtil.getString(context, "ggid");
			// A missing or empty ggid is stored under "tourist".
			if (ggid == null || ggid.equals("")) {
				ggid = "tourist";
			}
			BookCollectionTask bookStorage = new BookCollectionTask(context, ggid, handler);
			bookStorage.setSyncing(true);
			bookStorage.syncBooks(bookList);
		}
	}

	// 获取下载章节内容
	public ResponseBean fetchChapter(String ggid, int bookId, int ful, int pchapter) {
		ResponseBean bean = null;
		// The digest input joins bookId, chapter index, channel, appVersion and a fixed suffix
		// with no separators; changing any piece or their order changes the sign.
		String sign = new DigestUtil().sign(bookId + "" + ful + channel + appVersion + "3gbook");
		Map<String, Object> params = ApiClient.newParams();
		params.put("ggid", ggid);
		params.put("bookid", bookId);
		params.put("menuid", ful);
		if (pchapter != 0) {
			params.put("menunum", pchapter);
		}
		params.put(ApiConfig.KEY_SIGN, sign);

		try {
			bean = HttpApiClient.getJson(ApiConfig.CHAPTER_URL, params, true, false);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}

		if (bean != null) {
			// Only successful, non-empty content is written to disk; the bean is returned either
			// way.
			if (bean.Success && !StringUtil.isEmpty(bean.Content)) {
				FileStorage.write(cacheDir + bookId + "/", ful + ".t", bean.Content, false);
			}
		}
		return bean;
	}

	/**
	 * isDown and doudou are always sent as 1. The method returns null if HttpApiClient throws
	 * ApiException.
	 */
	public ResponseBean fetchDownloadInfo(String ggid, int bookId, int ful, String sname, String ticketid) {
		ResponseBean bean = null;
		Map<String, Object> params = ApiClient.newParams();
		params.put("ggid", ggid);
		params.put("book_id", bookId);
		params.put("menu_id", ful);
		params.put("type", sname);
		params.put("isDown", 1);
		params.put("doudou", 1);
		params.put("ticketid", ticketid);
		try {
			bean = HttpApiClient.getJson(ApiConfig.TICKET_URL, params, true, false);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}
		return bean;
	}
}
